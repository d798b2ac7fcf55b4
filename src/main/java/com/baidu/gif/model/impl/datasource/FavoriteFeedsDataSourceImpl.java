/*
 * Serves a channel's feed list through offset paging: the first load fetches one page from the
 * channel URL and replaces the held list, and each load-more asks for the next page, starting at
 * the count already held, and appends it. Both paths parse the response with parseResponse and
 * pass its extra parts to updateExtraFeeds. Each non-empty page is then stored, given to the
 * listener, and passed to loadUserStatus. A refresh while any feeds are held makes no request, so
 * new data arrives only after the list has been emptied.
 */
package com.baidu.gif.model.impl.datasource;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.model.FeedsDataSource;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteFeedsDataSourceImpl extends BaseFeedsDataSourceImpl {

    public FavoriteFeedsDataSourceImpl(ChannelBean channel) {
        super(channel);
    }

    @Override
    public void loadNewFeeds(final FeedsDataSource.OnLoadNewFeedsListener l) {
        // Once anything is held, refresh answers NONE at once with no error, so the listener still
        // gets its single callback without a network round trip.
        if (!mFeeds.isEmpty()) {
            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("n", LOAD_FEEDS_SIZE);
        // The first page always starts at position 0; d is 1 here and 2 for load-more.
        params.put("p", 0);
        params.put("d", 1);

        mAPIRequester.request(Request.Method.GET, mChannel.getUrl(), params,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Object[] ret = parseResponse(response);
                        List<BaseFeedBean> feeds = null;
                        // A null parse result leaves feeds null, which falls to the NONE branch
                        // below instead of failing on the array.
                        if (ret != null) {
                            feeds = (List<BaseFeedBean>) ret[0];
                            updateExtraFeeds((List) ret[1],
                                    (List) ret[2], (Integer) ret[3]);
                        }

                        if (feeds != null && !feeds.isEmpty()) {
                            replaceFeeds(feeds);

                            l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.REPLACE, null, null);
                            // Runs after the listener has the page, and only for a non-empty one.
                            loadUserStatus(feeds);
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
        // Offset paging by count: with 40 feeds held, the request asks for n items from position
        // 40. An empty or failed page appends nothing, so the next call repeats the same offset.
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
                            appendFeeds(feeds);
                            l.onLoadMoreFeeds(feeds, FeedsDataSource.LoadMethod.APPEND, null);
                            loadUserStatus(feeds);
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
}
