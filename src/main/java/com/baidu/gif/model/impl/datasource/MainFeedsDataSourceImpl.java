/*
 * Serves the main feed with cursor paging instead of offsets: mPrevId and mNextId hold ids the
 * server returned, sent back as cap_id on refresh and offset_id on load-more. A refresh that
 * brings back less than a full page is prepended to what is held, while a full page replaces the
 * list; load-more appends. Both requests merge the caller's mParams with the fixed keys and the
 * current mExtraVersion. Each parsed response goes to updateExtraFeeds, and each non-empty page
 * goes to the listener and then loadUserStatus. removeAllFeeds clears both cursors so the next
 * refresh starts without either.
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

public class MainFeedsDataSourceImpl extends BaseFeedsDataSourceImpl {

    /**
     * Refresh cursor: replaced by every non-empty refresh, and seeded by load-more only while it
     * is still null.
     */
    private String mPrevId;
    /**
     * Load-more cursor: replaced by every non-empty load-more; refresh sets it only when it is
     * null or the page is full.
     */
    private String mNextId;

    public MainFeedsDataSourceImpl(ChannelBean channel) {
        super(channel);
    }

    @Override
    public void loadNewFeeds(final FeedsDataSource.OnLoadNewFeedsListener l) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (mParams != null) {
            // Caller params go in first so the fixed keys put below override any same-named entry.
            params.putAll(mParams);
        }
        params.put("n", LOAD_FEEDS_SIZE);
        // With no cursor yet, cap_id is left out entirely, e.g. on the first refresh or after
        // removeAllFeeds.
        if (mPrevId != null) {
            params.put("cap_id", mPrevId);
        }
        params.put("d", 1); // refresh request
        params.put("version", mExtraVersion);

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
                            mPrevId = getStringResult(response, "prev_id");
                            // The first refresh also seeds the load-more cursor. A later prepend
                            // leaves it alone, so paging down continues after what was already
                            // appended; a replace resets it below.
                            if (mNextId == null) {
                                mNextId = getStringResult(response, "next_id");
                            }

                            // if not enough, prepend new feeds
                            if (feeds.size() < LOAD_FEEDS_SIZE) {
                                prependFeeds(feeds);
                                l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.PREPEND, null, null);
                            } else {
                                // A full page of 20 or more replaces the list and drops what was
                                // held, so load-more continues below the new page.
                                mNextId = getStringResult(response, "next_id");
                                replaceFeeds(feeds);
                                l.onLoadNewFeeds(feeds, FeedsDataSource.LoadMethod.REPLACE, null, null);
                            }

                            loadUserStatus(feeds);
                        } else {
                            l.onLoadNewFeeds(null, FeedsDataSource.LoadMethod.NONE, null, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // A failed refresh changes neither the cursors nor the list, so a retry
                        // sends the same cap_id.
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
        // Left out while null, e.g. when load-more runs before any page has arrived.
        if (mNextId != null) {
            params.put("offset_id", mNextId);
        }
        params.put("d", 2); // load more request
        params.put("version", mExtraVersion);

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
                            // Each appended page advances the cursor; an empty or failed page
                            // leaves it, so the next call repeats the same offset_id.
                            mNextId = getStringResult(response, "next_id");
                            // Seeds the refresh cursor when load-more came first, so a later
                            // refresh has a cap_id to send.
                            if (mPrevId == null) {
                                mPrevId = getStringResult(response, "prev_id");
                            }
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

    @Override
    public void removeAllFeeds() {
        super.removeAllFeeds();

        // Cursors are cleared together with the list; otherwise the next refresh would still send
        // the old cap_id.
        mPrevId = null;
        mNextId = null;
    }
}
