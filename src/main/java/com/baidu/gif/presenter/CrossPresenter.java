/*
 * Drives the CROSS screen: it owns a ChannelsPresenter for FeedsScene.CROSS, listens to its
 * per-channel load events, and maps the screen lifecycle onto channel activation. When fresh feeds
 * arrive, it shows the header date and switches that channel back to pull-up loading. When a
 * load-more returns nothing, it replaces pull-up loading with a footer button. recross starts a
 * header refresh and reports the action.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.view.CrossView;
import com.baidu.sw.library.network.Reporter;

import java.util.List;

public class CrossPresenter implements ChannelsPresenter.OnLoadFeedsListener {
    private CrossView mView;
    private ChannelsPresenter mChannelsPresenter;

    public CrossPresenter(CrossView crossView) {
        mView = crossView;
        mChannelsPresenter = new ChannelsPresenter(FeedsScene.CROSS);
        // The matching removal happens in onDestroy.
        mChannelsPresenter.addOnLoadFeedsListener(this);
    }

    public void onCreate() {
        mView.addChannelsFragment(mChannelsPresenter);
    }

    public void onDestroy() {
        mChannelsPresenter.removeOnLoadFeedsListener(this);
    }

    public void onPause() {
        mChannelsPresenter.setActive(false);
    }

    public void onResume() {
        mChannelsPresenter.setActive(true);
    }

    public void goBack() {
        mView.finishActivity();
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2,
                mChannelsPresenter.getActiveChannelId(),
                21,
                1);
    }

    /**
     * 频道刷新事件处理
     */
    @Override
    public void onLoadNewFeedsStart(ChannelsPresenter channelsPresenter, int channelIndex) {

    }



    @Override
    public void onLoadNewFeeds(ChannelsPresenter channelsPresenter, int channelIndex,
                               List<BaseFeedBean> newFeeds, FeedsDataSource.LoadMethod method,
                               Bundle extras, Throwable throwable) {
        // NONE means nothing was loaded, so the header and footer are left untouched.
        if (FeedsDataSource.LoadMethod.NONE != method) {
            // When method is not NONE, extras must be non-null; its "date" string is shown in that
            // channel's header.
            mView.setHeaderDate(extras.getString("date"), channelIndex);
            mView.setFooterButtonVisible(false, channelIndex);
            mChannelsPresenter.setFooterRefreshingEnabled(true, channelIndex);
        }
    }

    @Override
    public void onLoadMoreFeedsStart(ChannelsPresenter channelsPresenter, int channelIndex) {
    }

    @Override
    public void onLoadMoreFeeds(ChannelsPresenter channelsPresenter, int channelIndex, List<BaseFeedBean> newFeeds,
                                FeedsDataSource.LoadMethod method, Throwable throwable) {
        // Only an error-free load that returns NONE counts as reaching the end of the list; a load
        // that failed leaves pull-up loading as it was.
        if ((null == throwable) &&
                (FeedsDataSource.LoadMethod.NONE == method)) {
            mView.setFooterButtonVisible(true, channelIndex);
            mChannelsPresenter.setFooterRefreshingEnabled(false, channelIndex);
        }
    }

    public void recross() {
        //重新刷新
        mChannelsPresenter.startHeaderRefreshing();
        // The reported channel id is the active one, which is also the channel that the
        // no-argument startHeaderRefreshing refreshes.
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2,
                mChannelsPresenter.getActiveChannelId(),
                22,
                1);
    }

    public void recross(int channelIndex) {
        //重新刷新
        mChannelsPresenter.startHeaderRefreshing(channelIndex);
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2,
                mChannelsPresenter.getActiveChannelId(),
                23,
                1);
    }
}
