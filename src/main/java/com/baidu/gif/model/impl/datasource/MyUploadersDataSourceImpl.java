/*
 * Pages through a channel's uploader list by offset: the first load fetches one page from position
 * 0 and replaces the held list, and load-more fetches from the count already held and appends.
 * Before a page is stored or passed on, every UploaderBean in it is flagged as subscribed; other
 * feed types pass through unchanged. Unlike the other data sources here, no follow-up status
 * request is made for the page, so that flag is the only state added after parsing.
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

import org.json.JSONObject;

public class MyUploadersDataSourceImpl extends BaseFeedsDataSourceImpl {

    public MyUploadersDataSourceImpl(ChannelBean channel) {
        super(channel);
    }

    @Override
    public void loadNewFeeds(final FeedsDataSource.OnLoadNewFeedsListener l) {
        // A refresh while any entries are held reports NONE without a request, so this list is
        // fetched once until it has been emptied.
        if (!mFeeds.isEmpty()) {
            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("n", LOAD_FEEDS_SIZE);
        params.put("p", 0);
        params.put("d", 1);

        mAPIRequester.request(Request.Method.GET, mChannel.getUrl(), params,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Object[] ret = parseResponse(response);
                        List<BaseFeedBean> feeds = null;
                        // A null parse result leaves feeds null and ends in the NONE callback.
                        if (ret != null) {
                            feeds = (List<BaseFeedBean>) ret[0];
                            updateExtraFeeds((List) ret[1],
                                    (List) ret[2], (Integer) ret[3]);
                        }

                        if (feeds != null && !feeds.isEmpty()) {
                            // The flag is set before replaceFeeds and the callback so both see it;
                            // entries that are not UploaderBean keep whatever state they were
                            // parsed with.
                            for (BaseFeedBean feed : feeds) {
                                if (feed instanceof UploaderBean) {
                                    ((UploaderBean) feed).setSubscribed(true);
                                }
                            }
                            replaceFeeds(feeds);

                            l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.REPLACE, null, null);
                        } else {
                            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, error);
                    }
                });
    }

    @Override
    public void loadMoreFeeds(final FeedsDataSource.OnLoadMoreFeedsListener l) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("n", LOAD_FEEDS_SIZE);
        // The offset is the number held: with 20 stored, this asks for n entries from position 20.
        // A failed or empty page leaves the count, and so the offset, unchanged.
        params.put("p", mFeeds.size());
        params.put("d", 2);

        mAPIRequester.request(Request.Method.GET, mChannel.getUrl(), params,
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
                            // all feeds were subscribed
                            for (BaseFeedBean feed : feeds) {
                                if (feed instanceof UploaderBean) {
                                    ((UploaderBean) feed).setSubscribed(true);
                                }
                            }
                            // Appends without any status lookup, unlike the uploader and favorite
                            // sources.
                            appendFeeds(feeds);
                            l.onLoadMoreFeeds(feeds, FeedsDataSource.LoadMethod.APPEND, null);
                        } else {
                            l.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Nothing is stored on failure; only the error is passed on.
                        l.onLoadMoreFeeds(null, FeedsDataSource.LoadMethod.NONE, error);
                    }
                });
    }
}
