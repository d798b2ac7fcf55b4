/*
 * Drives the subscription screen, which has two pages: page 0 shows feeds from subscribed
 * uploaders and page 1 recommends uploaders. The constructor builds one child presenter per page
 * from the first two SUBSCRIBE channels. setActive and activateViewPager pass activation to the
 * selected page, and mActiveViewPagerIndex remembers that page so deactivateViewPager switches off
 * the same one. If the shared uploaders model has flagged a subscription change when page 0 is
 * activated, its current feeds are removed before it becomes active. Recommended uploaders are
 * fetched asynchronously and handed to the view.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.ChannelsModel;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsDataSourceFactory;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.UploadersModel;
import com.baidu.gif.model.impl.ChannelsModelImpl;
import com.baidu.gif.model.impl.UploadersModelImpl;
import com.baidu.gif.view.SubscribeView;
import com.baidu.sw.library.network.Reporter;

import java.util.List;

/**
 * 订阅主页Presenter
 */
public class SubscribePresenter {
    /**
     * -1 means no page is active; activateViewPager sets it and deactivateViewPager resets it.
     */
    private int mActiveViewPagerIndex = -1;
    private SubscribeView mView;
    private ChannelsModel mChannelsModel;
    private UploadersModel mUploadersModel;
    private FeedsPresenter mSubscribedFeedsPresenter;
    private UploadersPresenter mUploadersPresenter;

    public SubscribePresenter(SubscribeView subscribeView) {
        mView = subscribeView;
        mChannelsModel = ChannelsModelImpl.getInstance();
        mUploadersModel = UploadersModelImpl.getInstance();
        // The list must hold at least two channels: index 0 backs the subscribed page and index 1
        // the uploaders page, and a shorter list makes get throw IndexOutOfBoundsException.
        List<ChannelBean> channels = mChannelsModel.getChannels(FeedsScene.SUBSCRIBE);
        // 初始化“已订阅”ViewPager
        ChannelBean subscribedFeedsChannel = channels.get(0);
        FeedsDataSource subscribedFeedsDataSource = FeedsDataSourceFactory.getInstance().newFeedsDataSource(
                FeedsScene.SUBSCRIBE, subscribedFeedsChannel);
        Bundle subscribedFeedsConfig = new Bundle();
        // Items on the subscribed page show their publish date.
        subscribedFeedsConfig.putBoolean(BaseContentFeedPresenter.CONFIG_PUBLISH_DATE_VISIBLE, true);
        mSubscribedFeedsPresenter = new FeedsPresenter(FeedsScene.SUBSCRIBE, subscribedFeedsChannel.getId(),
                subscribedFeedsDataSource, subscribedFeedsConfig);
        // 初始化“推荐UP主”ViewPager
        ChannelBean uploadersChannel = channels.get(1);
        mUploadersPresenter = new UploadersPresenter(FeedsScene.SUBSCRIBE, uploadersChannel.getId(),
                FeedsDataSourceFactory.getInstance().newFeedsDataSource(FeedsScene.SUBSCRIBE, uploadersChannel));
    }

    public void onDestroyView() {
        // Only the channels model's requests are cancelled here.
        mChannelsModel.cancelAll();
    }

    public void onSubscribedFeedsEmptyViewClick() {
        // Clicking the empty subscribed list moves the view to page 1, the recommended uploaders.
        mView.setSelectedViewPagerIndex(1);
        Reporter.report(ReportCmds.kReportCmdIDUse, 40, 1);
    }

    /**
     * 激活/反激活订阅界面
     *
     * @param active true:激活 false:反激活
     */
    public void setActive(boolean active) {
        if (active) {
            // Activates whichever page the view currently shows, so the active presenter matches
            // the visible tab.
            activateViewPager(mView.getSelectedViewPagerIndex());
        } else {
            deactivateViewPager();
        }
    }

    /**
     * 激活ViewPager
     *
     * @param viewPagerIndex 要激活的ViewPager序号
     */
    public void activateViewPager(int viewPagerIndex) {
        mActiveViewPagerIndex = viewPagerIndex;
        // Any index other than 0 (1, or even -1) falls to the uploaders page.
        if (viewPagerIndex == 0) {
            // “已订阅”ViewPager处于非激活状态下，UP主订阅Model发生修改后，需要刷新“已订阅”ViewPager
            if (mUploadersModel.isUploaderSubscribedChanged()) {
                // 停止正在加载的翻页加载
                // Pending loads are stopped before removeAllFeeds, so no page load is still
                // running while the list is emptied.
                mSubscribedFeedsPresenter.cancelAllLoadFeeds();
                // 关闭空视图
                List<BaseFeedBean> subscribedFeeds = mSubscribedFeedsPresenter.getFeeds();
                // The empty view is turned off only when the list held feeds; a null or empty list
                // keeps its current empty-view setting.
                if (subscribedFeeds != null && !subscribedFeeds.isEmpty()) {
                    mSubscribedFeedsPresenter.setEmptyViewEnabled(false);
                }
                // 删除所有feed
                mSubscribedFeedsPresenter.removeAllFeeds();
                // The flag is cleared after the reset, so later activations keep the feed list
                // until the next subscription change.
                mUploadersModel.setUploaderSubscribedChanged(false);
            }
            mSubscribedFeedsPresenter.setActive(true);
        } else {
            mUploadersPresenter.setActive(true);
        }
    }

    /**
     * 反激活ViewPager
     */
    public void deactivateViewPager() {
        // With no active page (index -1) this still falls to the else branch and deactivates the
        // uploaders presenter.
        if (mActiveViewPagerIndex == 0) {
            mSubscribedFeedsPresenter.setActive(false);
        } else {
            mUploadersPresenter.setActive(false);
        }
        mActiveViewPagerIndex = -1;
    }

    /**
     * 推荐UP主
     */
    public void recommendUploaders() {
        // The result arrives through the listener, so the view is updated from the callback, not
        // on return.
        mUploadersModel.loadRecommendedUploaders(new UploadersModel.OnLoadRecommendedUploadersListener() {
            @Override
            public void onLoadRecommendedUploaders(List<UploaderBean> uploaders, Throwable e) {
                // On error, or with no list (a code other than 0), the view is left unchanged
                // and nothing is retried.
                if (null == e && uploaders != null) {
                    mView.showRecommendUploaders(uploaders);
                }
            }
        });
    }

    /**
     * Exposes the child presenter that the subscribed page's view binds to.
     */
    public FeedsPresenter getSubscribedFeedsPresenter() {
        return mSubscribedFeedsPresenter;
    }

    public UploadersPresenter getUploadersPresenter() {
        return mUploadersPresenter;
    }

}
