/*
 * Drives one feed list: it asks a FeedsDataSource for new or more feeds, turns each returned bean
 * into a per-feed presenter wired back to itself, and hands them to a FeedsView to replace,
 * prepend or append. Each kind of load runs one at a time, guarded by a flag that its callback,
 * onDestroyView or cancelAllLoadFeeds clears. Extra feeds from the data source are mixed in by
 * their display config, either pinned at view row 0 or inserted at a configured position under
 * repeat and interval limits, and a banner presenter is kept in step with the source's banner ads.
 * setActive only takes effect after onCreateView and moves through INITIAL, ACTIVE and INACTIVE,
 * reporting each change. Registered listeners hear each load's start, a callback before the view
 * is changed and a callback after.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseContentFeedBean;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.FeedDisplayConfigBean;
import com.baidu.gif.bean.FeedDisplayRecordBean;
import com.baidu.gif.bean.ImageAdBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.view.FeedsView;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedsPresenter implements BaseFeedPresenter.OnExclusiveActiveListener, BaseFeedPresenter.OnFeedEventListener {

    /**
     * INITIAL lasts until the first activation after the view exists; after that, setActive only
     * switches between ACTIVE and INACTIVE and never returns to INITIAL.
     */
    private enum State {
        INITIAL, ACTIVE, INACTIVE
    }

    public interface OnFeedEventListener {
        void onFeedEvent(FeedsPresenter feedsPresenter, BaseFeedPresenter feedPresenter, BaseFeedPresenter.FeedEvent feedEvent);
    }

    public interface OnLoadFeedsListener {
        void onLoadNewFeedsStart(FeedsPresenter feedsPresenter);

        void onPreLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Bundle extras, Throwable error);

        void onLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Bundle extras, Throwable error);

        void onLoadMoreFeedsStart(FeedsPresenter feedsPresenter);

        void onPreLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Throwable error);

        void onLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Throwable error);
    }

    private static final String TAG = "FeedsPresenter";

    /**
     * When the feed at view position size minus this value attaches, a load-more starts. For
     * example, with 20 feeds, attaching position 15 triggers it.
     */
    private static final int LOAD_MORE_WHEN_LEFT_SIZE = 5;

    private int mChannelId;

    private FeedsScene mScene;

    private Bundle mConfig;

    private FeedsDataSource mDataSource;

    /**
     * Changed only by setActive once the view has been created.
     */
    private State mState = State.INITIAL;

    /**
     * Set by onCreateView. Until then, setActive only records the requested state in mActive.
     */
    private boolean mCreated;

    /**
     * Activation requested before the view existed. onCreateView replays it.
     */
    private boolean mActive;

    /**
     * Keeps new-feeds loads to one at a time. The load callback, onDestroyView or
     * cancelAllLoadFeeds clears it.
     */
    private boolean mLoadingNew;

    /**
     * Keeps load-more requests to one at a time. It is cleared the same way as mLoadingNew.
     */
    private boolean mLoadingMore;

    private FeedsView mView;

    private BannerPresenter mBannerPresenter;

    /**
     * The pinned extra feed currently shown at view row 0, or null. loadNewFeeds removes that row
     * before it places the next pinned feed.
     */
    private BaseFeedBean mTopFeed;

    private List<OnLoadFeedsListener> mOnLoadFeedsListeners = new ArrayList<OnLoadFeedsListener>();

    private OnFeedEventListener mOnFeedEventListener;

    // Tips
    private int loadErrorMessageId = R.string.no_network_toast;

    /**
     * Like loadErrorMessageId, each of these ids can be set to 0 to turn its toast off.
     */
    private int loadNoNewMessageId = R.string.no_new_data_toast;

    private int loadNoMoreMessageId = R.string.no_more_data_toast;

    /**
     * Time of the latest activation. Deactivation uses it to report how many seconds the list was
     * active.
     */
    private long mStartTime;

    public FeedsPresenter(FeedsScene scene, int channelId, FeedsDataSource dataSource, Bundle config) {
        mScene = scene;
        mChannelId = channelId;
        mDataSource = dataSource;
        mConfig = config;
    }

    public FeedsPresenter(FeedsScene scene, int channelId, FeedsDataSource dataSource) {
        this(scene, channelId, dataSource, null);
    }

    public void setView(FeedsView view) {
        mView = view;
    }

    /**
     * Replays any activation requested before the view existed, so a pending activation can now
     * leave INITIAL.
     */
    public void onCreateView() {
        mCreated = true;
        setActive(mActive);
    }

    /**
     * Clears the loading flags so a recreated view can load again. mTopFeed is dropped because it
     * stood for row 0 of this view.
     */
    public void onDestroyView() {
        // stop loading
        mDataSource.cancelAllLoadFeeds();
        mLoadingNew = false;
        mLoadingMore = false;

        mTopFeed = null;
    }

    /**
     * Stops this list's loads. A cancelled load never calls back, so its loading flag and
     * refreshing view are reset here; otherwise the next refresh would be ignored.
     */
    public void cancelAllLoadFeeds() {
        mDataSource.cancelAllLoadFeeds();
        mLoadingNew = false;
        mLoadingMore = false;
        mView.endHeaderRefreshing();
        mView.endFooterRefreshing();
    }

    /**
     * Only the presenters the view reports as visible are told; off-screen feeds get no scroll
     * events.
     */
    public void onScrollStart() {
        List<BaseFeedPresenter> feeds = mView.getVisibleFeeds();
        for (BaseFeedPresenter feed : feeds) {
            feed.onScrollStart();
        }
    }

    public void onScrollEnd() {
        List<BaseFeedPresenter> feeds = mView.getVisibleFeeds();
        for (BaseFeedPresenter feed : feeds) {
            feed.onScrollEnd();
        }
    }

    /**
     * Starts a background load-more (visible is false, so no toasts) when the attached row sits
     * exactly LOAD_MORE_WHEN_LEFT_SIZE rows before the end of the data source's list. It then
     * tells the feed whether the list is scrolling.
     */
    public void onFeedAttach(BaseFeedPresenter feed) {
        // the end
        int position = mView.getFeedPosition(feed);
        // The test is for equality, so a load-more starts only when that one row attaches, not
        // when any later row does.
        if (mDataSource.getFeeds().size() - LOAD_MORE_WHEN_LEFT_SIZE == position) {
            loadMoreFeeds(false);
        }
        feed.onAttach(mView.isScrolling());
    }

    public void onFeedDetach(BaseFeedPresenter feed) {
        feed.onDetach();
    }

    /**
     * Header attach and detach only concern the banner, and nothing happens while no banner
     * exists.
     */
    public void onHeaderAttach() {
        if (mBannerPresenter != null) {
            mBannerPresenter.onAttach(mView.isScrolling());
        }
    }

    public void onHeaderDetach() {
        if (mBannerPresenter != null) {
            mBannerPresenter.onDetach();
        }
    }

    public void onFooterAttach(){

    }

    public void onFooterDetach() {

    }

    /**
     * Does nothing while a new-feeds load is running. visible decides whether the error and
     * no-new-data toasts may be shown when the result arrives.
     */
    public void loadNewFeeds(final boolean visible) {
        if (!mLoadingNew) {
            mLoadingNew = true;

            notifyOnLoadNewFeedsStart();
            mDataSource.loadNewFeeds(new FeedsDataSource.OnLoadNewFeedsListener() {
                @Override
                public void onLoadNewFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Bundle extras, Throwable error) {
                    // Listeners see the raw result before the banner or any rows change.
                    notifyOnPreLoadNewFeeds(feeds, loadMethod, extras, error);
                    // The banner is re-synced on every new-feeds result, including failed ones.
                    updateBanner();
                    List<BaseFeedBean> displayFeeds = new ArrayList<BaseFeedBean>();
                    // Only REPLACE and PREPEND carry rows to show, and extras are inserted among
                    // them. Any other method leaves displayFeeds empty, though a pinned feed may
                    // still be added below.
                    if (FeedsDataSource.LoadMethod.REPLACE == loadMethod || FeedsDataSource.LoadMethod.PREPEND == loadMethod) {
                        displayFeeds.addAll(feeds);
                        insertExtraFeed(displayFeeds);
                    }
                    // Unless REPLACE drops every row, the previous pinned feed still sits at view
                    // row 0, and a fresh one may be added below. It is removed first so the pinned
                    // feed never appears twice, also when nothing new came.
                    if (FeedsDataSource.LoadMethod.REPLACE != loadMethod && mTopFeed != null)
                        mView.removeFeed(0);

                    // Chosen again on every result, so a pinned feed whose window has closed
                    // disappears and a newly valid one takes row 0.
                    mTopFeed = getTopFeed();
                    if (mTopFeed != null)
                        displayFeeds.add(0, mTopFeed);
                    // Skipped when there is nothing to show, because newFeedPresenters returns
                    // null for an empty list. After a NONE or failed result, a lone pinned feed is
                    // prepended back to row 0.
                    if (!displayFeeds.isEmpty()) {
                        List<BaseFeedPresenter> feedPresenters = newFeedPresenters(displayFeeds);
                        if (FeedsDataSource.LoadMethod.REPLACE == loadMethod) {
                            mView.replaceFeeds(feedPresenters);
                        } else {
                            mView.prependFeeds(feedPresenters);
                        }
                    }
                    // Runs even when nothing changed, so every completed refresh leaves the list
                    // at the top.
                    mView.scrollToTop(false);
                    if (visible) {
                        if (error != null) {
                            // no network
                            if (loadErrorMessageId != 0)
                                mView.toastMessage(loadErrorMessageId, false);
                        } else if (FeedsDataSource.LoadMethod.NONE == loadMethod) {
                            // no new data
                            if (loadNoNewMessageId != 0)
                                mView.toastMessage(loadNoNewMessageId, false);
                        }
                    }
                    // The header spinner stops and listeners are told before mLoadingNew is
                    // cleared. A listener that calls loadNewFeeds from onLoadNewFeeds is therefore
                    // ignored.
                    mView.endHeaderRefreshing();
                    notifyOnLoadNewFeeds(feeds, loadMethod, extras, error);
                    // The empty view is enabled once any result has been handled, even a failed
                    // one.
                    mView.setEmptyViewEnabled(true);
                    mLoadingNew = false;

                    // The last value is -1 on error; otherwise it is the returned count, or 0 when
                    // the list is null.
                    Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20, mScene.value(), 200,
                            error != null ? -1 : (feeds != null ? feeds.size() : 0));
                }
            });
        }
    }

    /**
     * Does nothing while a load-more is running. visible controls the error and no-more-data
     * toasts, as in loadNewFeeds.
     */
    public void loadMoreFeeds(final boolean visible) {
        if (!mLoadingMore) {
            mLoadingMore = true;

            notifyOnLoadMoreFeedsStart();
            mDataSource.loadMoreFeeds(new FeedsDataSource.OnLoadMoreFeedsListener() {
                @Override
                public void onLoadMoreFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Throwable error) {
                    notifyOnPreLoadMoreFeeds(feeds, loadMethod, error);
                    // Only APPEND adds rows. Its list must not be null, because it is copied
                    // directly. At most one extra feed is inserted into the page before presenters
                    // are made.
                    if (FeedsDataSource.LoadMethod.APPEND == loadMethod) {
                        List<BaseFeedBean> displayFeeds = new ArrayList<BaseFeedBean>(feeds);
                        insertExtraFeed(displayFeeds);
                        mView.appendFeeds(newFeedPresenters(displayFeeds));
                    }
                    if (visible) {
                        if (error != null) {
                            // no network
                            if (loadErrorMessageId != 0)
                                mView.toastMessage(loadErrorMessageId, false);
                        } else if (FeedsDataSource.LoadMethod.NONE == loadMethod) {
                            // no more data
                            if (loadNoMoreMessageId != 0)
                                mView.toastMessage(loadNoMoreMessageId, false);
                        }
                    }
                    mView.endFooterRefreshing();
                    notifyOnLoadMoreFeeds(feeds, loadMethod, error);
                    // Cleared after listeners are told, so a load-more requested from inside
                    // onLoadMoreFeeds is ignored.
                    mLoadingMore = false;
                    // As for new feeds, the last value is -1 on error, else the count or 0.
                    Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20, mScene.value(), 201,
                            error != null ? -1 : (feeds != null ? feeds.size() : 0));
                }
            });
        }
    }

    public FeedsDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Repeating the current state does nothing. Calls made before onCreateView only store the
     * request, and only the latest one counts.
     */
    public void setActive(boolean active) {
        if (!mCreated) {
            mActive = active;
        } else {
            switch (mState) {
                case INITIAL:
                    if (active) {
                        // The first activation starts header refreshing but does not activate any
                        // feed presenters.
                        mView.startHeaderRefreshing();
                        mState = State.ACTIVE;
                        mStartTime = System.currentTimeMillis();
                        LogUtils.i(TAG, "activate: " + mScene.value() + " - " + mChannelId);
                        Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20, mScene.value(), 39, 1);
                    }
                    break;
                case ACTIVE:
                    if (!active) {
                        deactivateAllFeeds();
                        mState = State.INACTIVE;
                        LogUtils.i(TAG, "inactivate: " + mScene.value() + " - " + mChannelId);
                        // Active time is reported in whole seconds: for example, 12 500 ms since
                        // mStartTime gives 12.
                        Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 10, (System.currentTimeMillis() - mStartTime) / 1000, 12, 10, 20, mScene.value());
                    }
                    break;
                case INACTIVE:
                    if (active) {
                        // On return, only an empty list shows the header refresh. Existing feeds
                        // are kept and reactivated.
                        if (mDataSource.getFeeds().size() == 0)
                            mView.startHeaderRefreshing();
                        activateAllFeeds();
                        mState = State.ACTIVE;
                        mStartTime = System.currentTimeMillis();
                        LogUtils.i(TAG, "activate: " + mScene.value() + " - " + mChannelId);
                        Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20, mScene.value(), 39, 1);
                    }
                    break;
            }
        }
    }

    /**
     * Removes the feed from both the view and the data source, so later size checks in
     * onFeedAttach count one feed fewer.
     */
    public void removeFeed(BaseFeedPresenter presenter) {
        mView.removeFeed(presenter);
        mDataSource.removeFeed(presenter.getFeed());
    }

    public void removeAllFeeds() {
        mView.removeAllFeeds();
        mDataSource.removeAllFeeds();
    }

    public void setLoadErrorMessageId(int loadErrorMessageId) {
        this.loadErrorMessageId = loadErrorMessageId;
    }

    public void setLoadNoNewMessageId(int loadNoNewMessageId) {
        this.loadNoNewMessageId = loadNoNewMessageId;
    }

    public void setLoadNoMoreMessageId(int loadNoMoreMessageId) {
        this.loadNoMoreMessageId = loadNoMoreMessageId;
    }

    public void setEmptyViewEnabled(boolean enabled) {
        mView.setEmptyViewEnabled(enabled);
    }

    public void startHeaderRefreshing() {
        mView.startHeaderRefreshing();
    }

    public void endHeaderRefreshing() {
        mView.endHeaderRefreshing();
    }

    public void startFooterRefreshing() {
        mView.startFooterRefreshing();
    }

    public void endFooterRefreshing() {
        mView.endFooterRefreshing();
    }

    public boolean isHeaderRefreshing() {
        return mView.isHeaderRefreshing();
    }

    public boolean isFooterRefreshing() {
        return mView.isFooterRefreshing();
    }

    public void setHeaderRefreshingEnabled(boolean enabled) {
        mView.setHeaderRefreshingEnabled(enabled);
    }

    public void setFooterRefreshingEnabled(boolean enabled) {
        mView.setFooterRefreshingEnabled(enabled);
    }

    public void scrollToTop() {
        mView.scrollToTop(true);
    }

    public void addOnLoadFeedsListener(OnLoadFeedsListener l) {
        mOnLoadFeedsListeners.add(l);
    }

    public void removeOnLoadFeedsListener(OnLoadFeedsListener l) {
        mOnLoadFeedsListeners.remove(l);
    }

    public void setFeedEventListener(OnFeedEventListener l) {
        mOnFeedEventListener = l;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public List<BaseFeedBean> getFeeds() {
        return mDataSource.getFeeds();
    }

    /**
     * CLOSE removes the feed, and SHARE opens a share dialog with report data about the feed.
     * Every event, including these two, is then passed to the outer listener after local handling.
     */
    @Override
    public void onFeedEvent(BaseFeedPresenter feedPresenter, BaseFeedPresenter.FeedEvent feedEvent) {
        switch (feedEvent) {
            case CLOSE:
                removeFeed(feedPresenter);
                break;
            case SHARE:
                BaseFeedBean feed = feedPresenter.getFeed();
                Map<String, Object> reportData = new HashMap<String, Object>();
                reportData.put("1", feed.getId());
                reportData.put("2", mChannelId);
                reportData.put("20", mScene.value());
                reportData.put("50", feed.getType());
                if (feed instanceof BaseContentFeedBean) {
                    BaseContentFeedBean contentFeed = (BaseContentFeedBean)feed;
                    reportData.put("35", contentFeed.getTags());
                    // The uploader entry is null when the feed has no uploader.
                    reportData.put("36", contentFeed.getUploader() != null ? contentFeed.getUploader().getId() : null);
                }
                mView.showShareDialog(new SharePresenter(feed, reportData));
                break;
        }
        if (mOnFeedEventListener != null) {
            mOnFeedEventListener.onFeedEvent(this, feedPresenter, feedEvent);
        }
    }

    /**
     * The feed that claimed exclusive activity is skipped; every other visible feed is told about
     * it.
     */
    @Override
    public void onExclusiveActive(BaseFeedPresenter feedPresenter) {
        List<BaseFeedPresenter> feeds = mView.getVisibleFeeds();
        for (BaseFeedPresenter feed : feeds) {
            if (feed != feedPresenter) {
                feed.onOtherFeedExclusiveActive(feedPresenter);
            }
        }
    }

    /**
     * Returns null, not an empty list, for null or empty input. Each presenter reports exclusive
     * activity and feed events back to this object.
     */
    private List<BaseFeedPresenter> newFeedPresenters(List<BaseFeedBean> feeds) {
        if (feeds != null && feeds.size() != 0) {
            List<BaseFeedPresenter> presenters = new ArrayList<BaseFeedPresenter>();
            for (BaseFeedBean feed : feeds) {
                BaseFeedPresenter feedPresenter = BaseFeedPresenter.newInstance(mScene, mChannelId, feed, mConfig);
                feedPresenter.setOnExclusiveActiveListener(this);
                feedPresenter.setFeedEventListener(this);
                presenters.add(feedPresenter);
            }
            return presenters;
        } else {
            return null;
        }
    }

    /**
     * Listeners are called in registration order. They must not add or remove listeners inside
     * these callbacks, since the list is iterated directly.
     */
    private void notifyOnLoadNewFeedsStart() {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onLoadNewFeedsStart(this);
        }
    }

    private void notifyOnPreLoadNewFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Bundle extras, Throwable error) {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onPreLoadNewFeeds(this, feeds, loadMethod, extras, error);
        }
    }

    private void notifyOnLoadNewFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Bundle extras, Throwable error) {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onLoadNewFeeds(this, feeds, loadMethod, extras, error);
        }
    }

    private void notifyOnLoadMoreFeedsStart() {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onLoadMoreFeedsStart(this);
        }
    }

    private void notifyOnPreLoadMoreFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Throwable error) {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onPreLoadMoreFeeds(this, feeds, loadMethod, error);
        }
    }

    private void notifyOnLoadMoreFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod loadMethod, Throwable error) {
        for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
            l.onLoadMoreFeeds(this, feeds, loadMethod, error);
        }
    }

    /**
     * Only visible feeds and the banner are reactivated; off-screen presenters are left as they
     * are.
     */
    private void activateAllFeeds() {
        List<BaseFeedPresenter> feeds = mView.getVisibleFeeds();
        for (BaseFeedPresenter feed : feeds) {
            feed.activate();
        }
        if (mBannerPresenter != null)
            mBannerPresenter.activate();
    }

    /**
     * Mirrors activateAllFeeds: only visible feeds and the banner are deactivated.
     */
    private void deactivateAllFeeds() {
        List<BaseFeedPresenter> feeds = mView.getVisibleFeeds();
        for (BaseFeedPresenter feed : feeds) {
            feed.deactivate();
        }
        if (mBannerPresenter != null)
            mBannerPresenter.deactivate();
    }

    /**
     * Returns the first extra feed marked top whose start and end times strictly enclose now, or
     * null. Both bounds are exclusive.
     */
    private BaseFeedBean getTopFeed() {
        List<BaseFeedBean> extraFeeds = mDataSource.getExtraFeeds();
        if (extraFeeds != null) {
            for (BaseFeedBean bean : extraFeeds) {
                FeedDisplayConfigBean displayConfig = bean.getDisplayConfig();
                if (displayConfig != null && displayConfig.isTop()) {
                    Date now = new Date();
                    if (now.after(displayConfig.getStartTime()) && now.before(displayConfig.getEndTime())) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the extra feeds once. It drops feeds with no config or a passed end time, and skips
     * feeds that have not started, top feeds (getTopFeed handles those) and feeds that have used
     * up their repeat count. At most one feed is inserted per call.
     */
    private void insertExtraFeed(List<BaseFeedBean> feeds) {
        List<BaseFeedBean> extraFeeds = mDataSource.getExtraFeeds();
        if (extraFeeds != null) {
            List<BaseFeedBean> removeFeeds = new ArrayList<BaseFeedBean>();
            boolean inserted = false;
            for (BaseFeedBean feed : extraFeeds) {
                FeedDisplayConfigBean displayConfig = feed.getDisplayConfig();
                if (displayConfig == null) {
                    removeFeeds.add(feed);
                    continue;
                }
                Date now = new Date();
                if (now.after(displayConfig.getEndTime())) {
                    removeFeeds.add(feed);
                    continue;
                }
                if (now.before(displayConfig.getStartTime()) || displayConfig.isTop()) {
                    continue;
                }
                FeedDisplayRecordBean displayRecord = feed.getDisplayRecord();
                if (displayRecord == null) {
                    // A feed seen for the first time gets a fresh record, starting its repeat and
                    // wait counters.
                    displayRecord = new FeedDisplayRecordBean();
                    feed.setDisplayRecord(displayRecord);
                }
                if (displayRecord.getRepeated() >= displayConfig.getRepeat()) {
                    continue;
                }
                // Worked example with interval 2: after a showing, the next two calls raise
                // intervalWaited to 1 and 2 and skip the feed. The third raises it to 3, the feed
                // is shown again and the counter resets to 0.
                if (displayRecord.getRepeated() > 0) {
                    displayRecord.setIntervalWaited(displayRecord.getIntervalWaited() + 1);
                    if (displayRecord.getIntervalWaited() <= displayConfig.getInterval())
                        continue;
                }
                // A feed whose position is past the list size waits for a longer list. A feed that
                // passed its interval but lost to an earlier insertion keeps its raised counter
                // and is tried again next call.
                if (!inserted && displayConfig.getPosition() >= 0 && displayConfig.getPosition() <= feeds.size()) {
                    displayRecord.setIntervalWaited(0);
                    displayRecord.setRepeated(displayRecord.getRepeated() + 1);
                    feeds.add(displayConfig.getPosition(), feed);
                    inserted = true;
                }
            }
            // Stale feeds are removed after the loop, because removing them while iterating
            // extraFeeds would break the iteration.
            extraFeeds.removeAll(removeFeeds);
        }
    }

    /**
     * A banner exists only while the source has ads and the presenter reports at least one
     * available. Otherwise it is removed from the view and dropped, and a later call can create it
     * again.
     */
    private void updateBanner() {
        List<ImageAdBean> bannerImageAds = mDataSource.getBannerImageAds();
        if (mBannerPresenter == null) {
            if (bannerImageAds != null && !bannerImageAds.isEmpty()) {
                mBannerPresenter = new BannerPresenter(mScene, mChannelId, bannerImageAds);
                if (mBannerPresenter.hasAvailableImageAds()) {
                    mView.addBanner(mBannerPresenter);
                } else {
                    mBannerPresenter = null;
                }
            }
        } else {
            if (bannerImageAds != null && !bannerImageAds.isEmpty()) {
                mBannerPresenter.setImageAds(bannerImageAds);
                if (!mBannerPresenter.hasAvailableImageAds()) {
                    mView.removeBanner();
                    mBannerPresenter = null;
                }
            } else {
                mView.removeBanner();
                mBannerPresenter = null;
            }
        }
    }

}
