/*
 * Pages through a channel's uploader list with POST requests and offset paging. It then posts each
 * page's ids to a follow-status endpoint and writes every returned boolean into the matching
 * bean's subscribed flag. Refresh fetches from position 0 only when nothing is held, and either
 * prepends a short page or replaces the list with a full one; load-more fetches from the held
 * count and appends. loadSubscribedStatus runs after the listener has been given the page, so the
 * flags on those same UploaderBean objects change only once the second request has answered.
 */
package com.baidu.gif.model.impl.datasource;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.model.FeedsDataSource;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadersDataSourceImpl extends BaseFeedsDataSourceImpl {

    public UploadersDataSourceImpl(ChannelBean channel) {
        super(channel);
    }

    @Override
    public void loadNewFeeds(final FeedsDataSource.OnLoadNewFeedsListener l) {
        // Refresh does nothing while entries are held: it answers NONE at once and sends nothing.
        if (!mFeeds.isEmpty()) {
            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // Caller params are merged first so n, p and d below take precedence over any same-named
        // entries.
        if (mParams != null) {
            params.putAll(mParams);
        }
        params.put("n", LOAD_FEEDS_SIZE);
        params.put("p", 0);
        params.put("d", 1);

        // Unlike the other sources, both page requests are POSTs carrying the parameter map.
        mAPIRequester.request(Request.Method.POST,
                mChannel.getUrl(), params,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Object[] ret = parseResponse(response);
                        List<BaseFeedBean> feeds = null;
                        if (ret != null) {
                            feeds = (List<BaseFeedBean>) ret[0];
                            updateExtraFeeds((List) ret[1],
                                    (List) ret[2], (Integer) ret[3]);
                        }

                        if (feeds != null && !feeds.isEmpty()) {
                            // Refresh only requests when the list was empty at request time. A
                            // short page (say 8 when the page size is 20) is prepended, and a full
                            // page replaces the list.
                            if (feeds.size() < LOAD_FEEDS_SIZE) {
                                prependFeeds(feeds);
                                l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.PREPEND, null, null);
                            } else {
                                replaceFeeds(feeds);
                                l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.REPLACE, null, null);
                            }
                            // Started after the callback, so beans already handed out get their
                            // subscribed flags later, in place.
                            loadSubscribedStatus(feeds);
                        } else {
                            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (mFeeds.isEmpty()) {
                            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, error);
                        } else {
                            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, error);
                        }
                    }
                });
    }

    @Override
    public void loadMoreFeeds(final FeedsDataSource.OnLoadMoreFeedsListener l) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (mParams != null) {
            params.putAll(mParams);
        }
        params.put("n", LOAD_FEEDS_SIZE);
        // The offset is the held count: with 30 entries this requests from position 30. Empty or
        // failed pages leave it unchanged.
        params.put("p", mFeeds.size());
        params.put("d", 2);

        mAPIRequester.request(Request.Method.POST,
                mChannel.getUrl(), params,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Object[] ret = parseResponse(response);
                        List<BaseFeedBean> feeds = null;
                        if (ret != null) {
                            feeds = (List<BaseFeedBean>) ret[0];
                            updateExtraFeeds((List) ret[1],
                                    (List) ret[2], (Integer) ret[3]);
                        }

                        if (feeds != null && !feeds.isEmpty()) {
                            appendFeeds(feeds);
                            l.onLoadMoreFeeds(feeds, FeedsDataSource.LoadMethod.APPEND, null);
                            loadSubscribedStatus(feeds);
                        } else {
                            l.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        l.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, error);
                    }
                });
    }

    private void loadSubscribedStatus(final List<BaseFeedBean> feeds) {
        // Every feed id in the page is sent, not only those of UploaderBean entries.
        JSONArray jsonArray = new JSONArray();
        for (BaseFeedBean feed : feeds) {
            jsonArray.put(feed.getId());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploader", jsonArray);
        } catch (JSONException e) {
            // If building the body fails, no status request is made and the flags stay as parsed.
            e.printStackTrace();
            return;
        }

        // The ids travel as the JSON body {"uploader": [ids]} with a null parameter map, and only
        // onSuccess is handled here.
        mAPIRequester.request(Request.Method.POST,
                "http://feeds.example/app/v3/user/follow_stat",
                null, jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Any non-zero code leaves every flag unchanged.
                            if (code == 0) {
                                JSONObject result = response.getJSONObject("result");
                                if (result != null) {
                                    for (BaseFeedBean feed : feeds) {
                                        if (feed instanceof UploaderBean) {
                                            // getBoolean throws JSONException for an id that is
                                            // missing from result or is not a boolean. The catch
                                            // below then ends the loop, so beans earlier in the
                                            // page keep their new flags and later ones keep their
                                            // old ones.
                                            boolean subscribed = result.getBoolean(feed.getId());
                                            ((UploaderBean) feed).setSubscribed(subscribed);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
