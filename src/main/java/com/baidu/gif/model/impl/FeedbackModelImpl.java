/*
 * Submits user feedback text to the server and tells a listener whether it was accepted. The text
 * goes in a JSON body rather than as parameters, and only a reply code of 0 counts as success;
 * cancelAll drops pending requests.
 */
package com.baidu.gif.model.impl;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.model.FeedbackModel;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModelImpl implements FeedbackModel {

    private APIRequester mAPIRequester;

    public FeedbackModelImpl() {
        mAPIRequester = new APIRequester();
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    @Override
    public void feedback(String content, final OnFeedbackListener l) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        // Produces a body such as {"content":"text"}; the params argument below is null because
        // everything travels in this body.
        JSONObject json = new JSONObject(map);
        mAPIRequester.request(Request.Method.POST, "http://api.example/app/feedback", null, json, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean success = false;
                // A missing or non-integer code counts as failure and is reported with a null
                // error, unlike the network-error path.
                try {
                    final int code = response.getInt("code");

                    // 如果code是0，表示"提交成功"，其他状态表示失败
                    if (code == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.onFeedback(success, null);
            }

            @Override
            public void onError(NetroidError error) {
                l.onFeedback(false, error);
            }
        });
    }

    @Override
    public void cancelAll() {
        mAPIRequester.cancelAll();
    }

}
