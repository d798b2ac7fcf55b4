/*
 * Runs the favorites screen as a single feed list: it takes the first channel of
 * FeedsScene.FAVORITE, builds one FeedsPresenter for it, and listens to its events. Removing a
 * favorite deletes that item; once the list is empty, header refresh is turned back on and
 * started. A successful refresh turns header refresh off, and a load-more that reaches the end
 * turns footer loading off. The load prompts are switched off by setting their message ids to 0.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.ChannelsModel;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsDataSourceFactory;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.impl.ChannelsModelImpl;
import com.baidu.gif.view.FavoriteView;
import com.baidu.sw.library.network.Reporter;

import java.util.List;

public class FavoritePresenter implements FeedsPresenter.OnLoadFeedsListener {
    private FavoriteView mView;
    private FeedsPresenter mFeedsPresenter;
    private ChannelsModel mChannelsModel;

    public FavoritePresenter(FavoriteView favoriteView) {
        mView = favoriteView;
        mChannelsModel = ChannelsModelImpl.getInstance();

        // The FAVORITE scene must return at least one channel; with an empty list, get(0) throws
        // here.
        List<ChannelBean> channels = mChannelsModel.getChannels(FeedsScene.FAVORITE);
        FeedsDataSource dataSource = FeedsDataSourceFactory.getInstance()
                .newFeedsDataSource(FeedsScene.FAVORITE, channels.get(0));
        mFeedsPresenter = new FeedsPresenter(FeedsScene.FAVORITE, channels.get(0).getId(),
                dataSource);
        mFeedsPresenter.addOnLoadFeedsListener(this);

        // This listener and onLoadNewFeeds work together: header refresh stays off while items
        // exist and comes back on once the list is empty.
        mFeedsPresenter.setFeedEventListener(new FeedsPresenter.OnFeedEventListener() {
            @Override
            public void onFeedEvent(FeedsPresenter feedsPresenter, BaseFeedPresenter feedPresenter,
                                    BaseFeedPresenter.FeedEvent event) {
                // Only UNFAVOR events are handled; every other feed event is ignored.
                if (BaseFeedPresenter.FeedEvent.UNFAVOR == event) {
                    feedsPresenter.removeFeed(feedPresenter);
                    //没有数据-->下拉刷新
                    if (feedsPresenter.getFeeds().size() == 0) {
                        // Header refresh was disabled after the last successful load, so it must
                        // be re-enabled before it can be started.
                        feedsPresenter.setHeaderRefreshingEnabled(true);
                        feedsPresenter.startHeaderRefreshing();
                    }
                }
            }
        });
        // 关闭加载提示
        mFeedsPresenter.setLoadErrorMessageId(0);
        mFeedsPresenter.setLoadNoNewMessageId(0);
        mFeedsPresenter.setLoadNoMoreMessageId(0);
    }

    public void onCreate() {
        mView.addFeedsFragment(mFeedsPresenter);
    }

    public void onDestroy() {
        // Detaches this listener first, then calls cancelAll on the instance returned by
        // ChannelsModelImpl.getInstance().
        mFeedsPresenter.removeOnLoadFeedsListener(this);
        mChannelsModel.cancelAll();
    }

    public void onPause() {
        mFeedsPresenter.setActive(false);
    }

    public void onResume() {
        mFeedsPresenter.setActive(true);
    }

    public void goBack() {
        mView.finishActivity();
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2,
                0,
                33,
                1);
    }

    @Override
    public void onLoadNewFeedsStart(FeedsPresenter feedsPresenter) {
    }

    @Override
    public void onPreLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                  FeedsDataSource.LoadMethod method, Bundle extras,
                                  Throwable throwable) {

    }

    @Override
    public void onLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                               FeedsDataSource.LoadMethod method, Bundle extras,
                               Throwable throwable) {
        //只有刷新成功的时候才禁用下拉刷新
        if (FeedsDataSource.LoadMethod.NONE != method) {
            mFeedsPresenter.setHeaderRefreshingEnabled(false);
        }
    }

    @Override
    public void onLoadMoreFeedsStart(FeedsPresenter feedsPresenter) {
    }

    @Override
    public void onPreLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                   FeedsDataSource.LoadMethod method, Throwable throwable) {

    }

    /**
     * 全部成功加载以后
     */
    @Override
    public void onLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> newFeeds,
                                FeedsDataSource.LoadMethod method, Throwable throwable) {
        // Uses the same end-of-list test as the cross screen: no error and method NONE; a failed
        // load leaves footer loading enabled.
        if ((null == throwable) &&
                (FeedsDataSource.LoadMethod.NONE == method)) {
            mFeedsPresenter.setFooterRefreshingEnabled(false);
        }
    }
}
