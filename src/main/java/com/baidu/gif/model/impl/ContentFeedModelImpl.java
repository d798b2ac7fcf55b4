/*
 * Sends thumb-up and bookmark actions for a content feed as POST requests and reports the outcome
 * to a listener. performAction picks the endpoint by the action's position, sends the feed id as
 * the "id" parameter and turns the reply's code into a success flag; cancelAllActions drops
 * pending requests.
 */
package com.baidu.gif.model.impl;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.BaseContentFeedBean;
import com.baidu.gif.model.ContentFeedModel;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFeedModelImpl implements ContentFeedModel {

    /**
     * Indexed by Action.ordinal(), so the entries must stay in the same order as the Action
     * constants; e.g. ordinal 1 selects the bookmark URL.
     */
    private static final String[] ACTION_URL = {
            "http://api.example/app/v2/{id}/thumbup",       // THUMBUP
            "http://api.example/app/v2/{id}/bookmark",      // BOOKMARK
            "http://api.example/app/v2/{id}/delbookmark",   // DELBOOKMARK
    };

    private APIRequester mAPIRequester;

    public ContentFeedModelImpl() {
        mAPIRequester = new APIRequester();
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    @Override
    public void performAction(final BaseContentFeedBean feed, final Action action,
                              final OnPerformActionListener l) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", feed.getId());
        String url = ACTION_URL[action.ordinal()];
        mAPIRequester.request(Request.Method.POST, url, params, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean success = false;
                // A reply without an integer code leaves success false but still reports with a
                // null error, so only network failures carry an error object.
                try {
                    final int code = response.getInt("code");

                    // 如果code是0或者2，都认为是成功
                    if (code == 0 || 2 == code) {
                        success = true;
                    } else {
                        // 其他状态，表示错误
                        success = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.onPerformAction(feed, action, success, null);
            }

            @Override
            public void onError(NetroidError error) {
                // The feed and action are handed back unchanged so the caller can match the result
                // to its request.
                l.onPerformAction(feed, action, false, error);
            }
        });
    }

    @Override
    public void cancelAllActions() {
        mAPIRequester.cancelAll();
    }
}
