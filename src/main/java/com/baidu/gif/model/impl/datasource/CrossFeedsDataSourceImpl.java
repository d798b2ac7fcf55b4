/*
 * Loads a channel in two steps. loadNewFeeds first GETs the channel URL plus the cross action to
 * get a cursor (cap id, offset id, date). It then requests the first page with d=1 and replaces
 * the held list. loadMoreFeeds pages on with d=2, using the same cap id and the next_id of the
 * last page, and appends. Both send the current ad version, update the extras through the base
 * class, report to the listener and then load user statuses. removeAllFeeds resets the cursor.
 */
package com.baidu.gif.model.impl.datasource;

import android.os.Bundle;

import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.CrossBean;
import com.baidu.gif.bean.ImageAdBean;
import com.baidu.gif.model.FeedsDataSource;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossFeedsDataSourceImpl extends BaseFeedsDataSourceImpl {
    /**
     * Cap id from the cross response; it stays fixed for every page until the next loadNewFeeds.
     */
    private String mPrevId;
    /**
     * Offset for the next page: first the cross offset id, then each page's "next_id".
     */
    private String mNextId;

    public CrossFeedsDataSourceImpl(ChannelBean channel) {
        super(channel);
    }

    @Override
    public void loadNewFeeds(final FeedsDataSource.OnLoadNewFeedsListener listener) {
        mAPIRequester.request(Request.Method.GET, mChannel.getUrl() + APIRequester.URL_CROSS_ACTION, null, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                final CrossBean cross = parseCrossResponse(response);
                if (cross == null) {
                    // An unusable cross answer is reported as NONE with no error, unlike a network
                    // failure.
                    listener.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
                } else {
                    mPrevId = cross.getCapID();
                    mNextId = cross.getOffsetID();

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("n", LOAD_FEEDS_SIZE);
                    // An id the warp answer lacks is left out, as makeUrl takes no null.
                    if (mPrevId != null) {
                        params.put("cap_id", mPrevId);
                    }
                    if (mNextId != null) {
                        params.put("offset_id", mNextId);
                    }
                    params.put("d", 1);
                    // Sends the last accepted ad version, 0 before any has been accepted.
                    params.put("version", mExtraVersion);

                    mAPIRequester.request(Request.Method.GET, mChannel.getUrl(), params, null, new Listener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            List<BaseFeedBean> feeds = null;

                            Object[] ret = parseResponse(response);
                            if (ret != null) {
                                feeds = (List<BaseFeedBean>) ret[0];
                                // The extras are updated even when the page itself turns out
                                // empty.
                                updateExtraFeeds((List<BaseFeedBean>) ret[1], (List<ImageAdBean>) ret[2], (Integer) ret[3]);
                            }

                            if (feeds == null || feeds.isEmpty()) {
                                listener.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
                            } else {
                                // A missing "next_id" yields null, so the next loadMoreFeeds sends
                                // no offset_id.
                                mNextId = getStringResult(response, "next_id");

                                // The list is replaced before the listener runs, so getFeeds
                                // already returns the new feeds inside the callback.
                                replaceFeeds(feeds);

                                Bundle b = new Bundle();
                                // The cross date reaches the listener under the key "date".
                                b.putString("date", cross.getDate());

                                listener.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.REPLACE, b, null);

                                // The status request runs after the listener is told, and its
                                // results arrive later on the same feed objects.
                                loadUserStatus(feeds);
                            }
                        }

                        @Override
                        public void onError(NetroidError error) {
                            listener.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, error);
                        }
                    });
                }
            }

            @Override
            public void onError(NetroidError error) {
                listener.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, error);
            }
        });
    }

    /**
     * Continues from the cursor of the last loadNewFeeds. Before that, or after removeAllFeeds,
     * both ids are null and are not sent.
     */
    @Override
    public void loadMoreFeeds(final FeedsDataSource.OnLoadMoreFeedsListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("n", LOAD_FEEDS_SIZE);
        if (mPrevId != null) {
            params.put("cap_id", mPrevId);
        }
        if (mNextId != null) {
            params.put("offset_id", mNextId);
        }
        params.put("d", 2);
        params.put("version", mExtraVersion);

        mAPIRequester.request(Request.Method.GET, mChannel.getUrl(), params, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                List<BaseFeedBean> feeds = null;

                Object[] ret = parseResponse(response);
                if (ret != null) {
                    feeds = (List<BaseFeedBean>) ret[0];
                    updateExtraFeeds((List<BaseFeedBean>) ret[1], (List<ImageAdBean>) ret[2], (Integer) ret[3]);
                }

                if (feeds == null || feeds.isEmpty()) {
                    listener.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, null);
                } else {
                    // The cursor moves only on a non-empty page. After an empty page or an error,
                    // a retry repeats the same request.
                    mNextId = getStringResult(response, "next_id");

                    appendFeeds(feeds);
                    listener.onLoadMoreFeeds(feeds, FeedsDataSource.LoadMethod.APPEND, null);

                    loadUserStatus(feeds);
                }
            }

            @Override
            public void onError(NetroidError error) {
                listener.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, error);
            }
        });
    }

    @Override
    public void removeAllFeeds() {
        // Resets the cursor as well, while the extras and banners stay.
        super.removeAllFeeds();

        mPrevId = null;
        mNextId = null;
    }

    /**
     * Returns null when "code" is not 0 or the JSON is malformed.
     */
    private CrossBean parseCrossResponse(JSONObject response) {
        CrossBean bean = null;

        try {
            int code = response.getInt("code");
            if (code == 0) {
                JSONObject result = response.getJSONObject("result");

                Gson gson = new Gson();
                bean = gson.fromJson(result.toString(), CrossBean.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }
}
