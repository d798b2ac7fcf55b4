/*
 * Turns the channel list of one FeedsScene into one FeedsPresenter per channel, hands the names
 * and presenters to the ChannelsView, and tracks which channel page is active. The channels are
 * built in a task posted to a Handler, so index-based calls made before that task runs find an
 * empty list and do nothing. Child presenters report load events to this object, which looks up
 * each child's position and forwards the event, with that channel index, to its own listeners,
 * such as CrossPresenter. Which channel is active follows the outer setActive flag and the view's
 * selected index.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.ChannelsModel;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsDataSourceFactory;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.impl.ChannelsModelImpl;
import com.baidu.gif.view.ChannelsView;
import com.baidu.sw.library.network.Reporter;

import java.util.ArrayList;
import java.util.List;

public class ChannelsPresenter implements FeedsPresenter.OnLoadFeedsListener {
    private ChannelsView mView;
    private ChannelsModel mChannelsModel;
    private FeedsScene mScene;
    /**
     * A presenter's position in this list is the channel index used by the view and by every
     * index-taking method here; the list is filled only once the posted task in onCreateView runs.
     */
    private List<FeedsPresenter> mFeedsPresenters = new ArrayList<>();
    private List<OnLoadFeedsListener> mOnLoadFeedsListeners = new ArrayList<>();

    /** 当前显示的页面 */
    private int mActiveChannelIndex = -1;

    private Handler mHandler;
    /**
     * The outer active state is remembered so the posted channel-building task can activate the
     * selected page if setActive(true) arrived before the channels existed.
     */
    private boolean mActive;

    public ChannelsPresenter(FeedsScene scene) {
        mScene = scene;
        mChannelsModel = ChannelsModelImpl.getInstance();
        // A Handler built with no arguments binds to the looper of the constructing thread, so
        // posted work runs later on that same thread.
        mHandler = new Handler();
    }

    public void setView(ChannelsView view) {
        mView = view;
    }

    /**
     * 将频道名和对应的频道类型（FeedsPresenter） 添加到 ChannelsView 中
     */
    public void onCreateView() {
        // Posting defers channel creation until after the current call returns; until then
        // mFeedsPresenters is empty.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChannelBean> channelBeans = mChannelsModel.getChannels(mScene);
                List<String> channels = new ArrayList<>();
                for (ChannelBean channel : channelBeans) {
                    channels.add(channel.getName());
                    // Each channel gets its own data source from the factory, chosen by scene and
                    // channel.
                    FeedsPresenter presenter = new FeedsPresenter(mScene, channel.getId(),
                            FeedsDataSourceFactory.getInstance().newFeedsDataSource(mScene, channel));
                    // Registering this object lets the child's load events be translated into
                    // channel indexes below.
                    presenter.addOnLoadFeedsListener(ChannelsPresenter.this);
                    mFeedsPresenters.add(presenter);
                }
                mView.addChannels(channels, mFeedsPresenters);
                // Covers a host that resumed before this task ran: setActive(true) then found no
                // legal index and did nothing.
                if (mActive) {
                    activateChannel(mView.getSelectedChannelIndex());
                }
            }
        });
    }

    public void onDestroyView() {
        mChannelsModel.cancelAll();
    }

    /**
     * 激活当前显示的页面 title 的index
     */
    public void activateChannel(int index) {
        // Out-of-range indexes, including -1, are ignored and leave mActiveChannelIndex unchanged.
        if (isChannelIndexLegal(index)) {
            mActiveChannelIndex = index;
            mFeedsPresenters.get(mActiveChannelIndex).setActive(true);
        }
    }

    public void deactivateChannel() {
        if (isChannelIndexLegal(mActiveChannelIndex)) {
            mFeedsPresenters.get(mActiveChannelIndex).setActive(false);
            mActiveChannelIndex = -1;
        }
    }

    public void scrollToTop() {
        if (isChannelIndexLegal(mActiveChannelIndex)) {
            mFeedsPresenters.get(mActiveChannelIndex).scrollToTop();
            // Reported only inside this branch, so the channel id passed here is never -1.
            Reporter.report(ReportCmds.kReportCmdIDUse,
                    2,
                    getActiveChannelId(),
                    20,
                    mScene.value(),
                    24,
                    1);
        }
    }

    public void setActive(boolean active) {
        mActive = active;
        if (mActive) {
            // Re-reads the view's selection on each call, so the page shown when the host resumes
            // becomes the active one.
            activateChannel(mView.getSelectedChannelIndex());
        } else {
            deactivateChannel();
        }
    }

    public void addOnLoadFeedsListener(OnLoadFeedsListener l) {
        mOnLoadFeedsListeners.add(l);
    }

    public void removeOnLoadFeedsListener(OnLoadFeedsListener l) {
        mOnLoadFeedsListeners.remove(l);
    }

    public void startHeaderRefreshing() {
        // With no active channel the index is -1, and the call does nothing.
        startHeaderRefreshing(mActiveChannelIndex);
    }

    public void startHeaderRefreshing(int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            // The app bar is expanded first so the refreshing header is visible.
            mView.setAppBarExpanded(true);
            mFeedsPresenters.get(channelIndex).startHeaderRefreshing();
        }
    }

    public void endHeaderRefreshing(int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            mFeedsPresenters.get(channelIndex).endHeaderRefreshing();
        }
    }

    public void startFooterRefreshing(int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            mFeedsPresenters.get(channelIndex).startFooterRefreshing();
        }
    }

    public void endFooterRefreshing(int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            mFeedsPresenters.get(channelIndex).endFooterRefreshing();
        }
    }

    public void setHeaderRefreshingEnabled(boolean enabled, int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            mFeedsPresenters.get(channelIndex).setHeaderRefreshingEnabled(enabled);
        }
    }

    public void setFooterRefreshingEnabled(boolean enabled, int channelIndex) {
        if (isChannelIndexLegal(channelIndex)) {
            mFeedsPresenters.get(channelIndex).setFooterRefreshingEnabled(enabled);
        }
    }

    public int getActiveChannelId() {
        // Returns -1 when no channel is active, for example before the channels are built or after
        // deactivateChannel.
        return isChannelIndexLegal(mActiveChannelIndex) ?
                mFeedsPresenters.get(mActiveChannelIndex).getChannelId() : -1;
    }

    /**
     * 分发刷新事件
     */
    @Override
    public void onLoadNewFeedsStart(FeedsPresenter feedsPresenter) {
        int channelIndex = getChannelIndex(feedsPresenter);

        // -1 means the presenter is not one of this object's children, so the event is dropped.
        if (-1 != channelIndex) {
            for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
                l.onLoadNewFeedsStart(this, channelIndex);
            }
        }
    }

    /**
     * Pre-load callbacks are not forwarded; listeners see only the start and finished events.
     */
    @Override
    public void onPreLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                  FeedsDataSource.LoadMethod method, Bundle extras,
                                  Throwable throwable) {

    }

    @Override
    public void onLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                               FeedsDataSource.LoadMethod method, Bundle extras,
                               Throwable throwable) {
        int channelIndex = getChannelIndex(feedsPresenter);
        if (-1 != channelIndex) {
            for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
                l.onLoadNewFeeds(this, channelIndex, newFeeds, method, extras, throwable);
            }
        }
    }

    @Override
    public void onLoadMoreFeedsStart(FeedsPresenter feedsPresenter) {
        int channelIndex = getChannelIndex(feedsPresenter);
        if (-1 != channelIndex) {
            for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
                l.onLoadMoreFeedsStart(this, channelIndex);
            }
        }
    }

    @Override
    public void onPreLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                   FeedsDataSource.LoadMethod method, Throwable throwable) {

    }

    @Override
    public void onLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                FeedsDataSource.LoadMethod method, Throwable throwable) {
        int channelIndex = getChannelIndex(feedsPresenter);
        if (-1 != channelIndex) {
            for (OnLoadFeedsListener l : mOnLoadFeedsListeners) {
                l.onLoadMoreFeeds(this, channelIndex, newFeeds, method, throwable);
            }
        }
    }

    /**
     * 当前的 FeedsPresenter 的索引
     */
    private int getChannelIndex(FeedsPresenter feedsPresenter) {
        for (int i = 0; i < mFeedsPresenters.size(); i++) {
            // Compares references, so it matches only the exact instance created in onCreateView.
            if (mFeedsPresenters.get(i) == feedsPresenter) {
                return i;
            }
        }
        return -1;
    }

    private boolean isChannelIndexLegal(int index) {
        // The upper bound is the current list size, so every index is illegal while the list is
        // empty.
        return index >= 0 && index < mFeedsPresenters.size();
    }

    /**
     * Carries the same events as FeedsPresenter.OnLoadFeedsListener without the pre-load ones,
     * with the child presenter replaced by its channel index.
     */
    public interface OnLoadFeedsListener {
        void onLoadNewFeedsStart(ChannelsPresenter channelsPresenter, int channelIndex);
        void onLoadNewFeeds(ChannelsPresenter channelsPresenter, int channelIndex, List<BaseFeedBean> newFeeds,
                            FeedsDataSource.LoadMethod method, Bundle extras, Throwable throwable);
        void onLoadMoreFeedsStart(ChannelsPresenter channelsPresenter, int channelIndex);
        void onLoadMoreFeeds(ChannelsPresenter channelsPresenter, int channelIndex, List<BaseFeedBean> newFeeds,
                             FeedsDataSource.LoadMethod method, Throwable throwable);
    }
}
