/*
 * Runs the uploader detail page. The constructor reads the uploader id from args and builds an
 * UPLOADER-scene feeds presenter whose data source is given that id. onCreate adds the feeds
 * fragment and loads the uploader's profile; if no uploader comes back, the page is finished. Once
 * loaded, the bean is kept in mUploader and watched for changes, which refresh the subscribe state
 * and count. As a load listener, this presenter sets that uploader on every newly loaded content
 * feed before the feed is stored. onDestroy removes both listeners.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseContentFeedBean;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.ChannelsModel;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsDataSourceFactory;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.UploaderModel;
import com.baidu.gif.model.impl.ChannelsModelImpl;
import com.baidu.gif.model.impl.UploaderModelImpl;
import com.baidu.gif.view.UploaderView;
import com.baidu.sw.library.network.Reporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UP主Presenter
 *
 */
public class UploaderPresenter implements BaseFeedBean.OnFeedChangeListener,
        FeedsPresenter.OnLoadFeedsListener {

    /**
     * Null until the profile loads, so subscribe and uploader stamping do nothing before then.
     */
    private UploaderBean mUploader;
    private UploaderView mView;
    private String mUploaderId;
    private UploaderModel mUploaderModel;
    private ChannelsModel mChannelsModel;
    private FeedsPresenter mFeedsPresenter;

    public UploaderPresenter(UploaderView uploaderView, Bundle args) {
        mView = uploaderView;
        // args must not be null; the "id" key matches the one UploaderFeedPresenter.onClick puts.
        mUploaderId = args.getString("id");
        mUploaderModel = new UploaderModelImpl();
        mChannelsModel = ChannelsModelImpl.getInstance();
        List<ChannelBean> channels = mChannelsModel.getChannels(FeedsScene.UPLOADER);
        // Only the first UPLOADER channel is used; an empty list makes get throw.
        ChannelBean channel = channels.get(0);
        FeedsDataSource feedsDataSource = FeedsDataSourceFactory.getInstance().newFeedsDataSource(
                FeedsScene.UPLOADER, channel);
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", mUploaderId);
        // The data source receives the uploader id under "id".
        feedsDataSource.setParams(params);
        Bundle feedsPresenterConfig = new Bundle();
        // Feed items on this page do not make their uploader clickable, and they show publish
        // dates.
        feedsPresenterConfig.putBoolean(BaseContentFeedPresenter.CONFIG_UPLOADER_CLICKABLE, false);
        feedsPresenterConfig.putBoolean(BaseContentFeedPresenter.CONFIG_PUBLISH_DATE_VISIBLE, true);
        mFeedsPresenter = new FeedsPresenter(FeedsScene.UPLOADER, channel.getId(), feedsDataSource,
                feedsPresenterConfig);
        // Registration lets the onPreLoad callbacks stamp the uploader; onDestroy removes it.
        mFeedsPresenter.addOnLoadFeedsListener(this);
    }

    public void onCreate() {
        // The feeds fragment is added before the profile request, so the feed list does not wait
        // for it.
        mView.addFeedsFragment(mFeedsPresenter);
        mUploaderModel.loadUploader(mUploaderId,
                new UploaderModel.OnLoadUploaderListener() {
                    @Override
                    public void onLoadUploader(UploaderBean uploader, Throwable e) {
                        // A null uploader finishes the activity whether or not e is set.
                        if (uploader != null) {
                            mView.setName(uploader.getName());
                            mView.setAvatarUrl(uploader.getAvatarUrl());
                            mView.setUploadCount(uploader.getUploadCount());
                            mView.setDesc(uploader.getDesc());
                            mView.setSubscribed(uploader.isSubscribed());
                            mView.setSubscribedCount(uploader.getSubscribedCount()
                                    + (uploader.isSubscribed() ? 1 : 0));
                            // 监听UP主数据变化
                            mUploader = uploader;
                            // Change listening starts only after a successful load; onDestroy
                            // removes it only when mUploader is set.
                            mUploader.addOnFeedChangeListener(UploaderPresenter.this);
                        } else {
                            mView.finishActivity();
                        }
                    }
                });
    }

    public void onDestroy() {
        mChannelsModel.cancelAll();
        mUploaderModel.cancelAll();
        mFeedsPresenter.removeOnLoadFeedsListener(this);
        if (mUploader != null) {
            mUploader.removeOnFeedChangeListener(this);
        }
    }

    public void onPause() {
        mFeedsPresenter.setActive(false);
    }

    public void onResume() {
        mFeedsPresenter.setActive(true);
    }

    public void goBack() {
        mView.finishActivity();
    }

    public void subscribe() {
        if (mUploader != null) {
            // Requests the opposite of the current state, as in the feed item.
            final boolean subscribe = !mUploader.isSubscribed();
            mUploaderModel.subscribeUploader(mUploader.getId(), subscribe,
                    new UploaderModel.OnSubscribeUploaderListener() {
                        @Override
                        public void onSubscribeUploader(String uploaderId, boolean subscribe,
                                boolean result, Throwable e) {
                            if (result) {
                                mUploader.setSubscribed(subscribe);
                                // 显示Toast
                                int resid;
                                if (subscribe) {
                                    resid = R.string.subscribe_success_toast;
                                } else {
                                    resid = R.string.unsubscribe_success_toast;
                                }
                                mView.toastMessage(resid, false);
                            } else {
                                int resid = 0;
                                if (e != null) {
                                    resid = R.string.no_network_toast2;
                                } else {
                                    if (subscribe) {
                                        resid = R.string.subscribe_fail_toast;
                                    } else {
                                        resid = R.string.unsubscribe_fail_toast;
                                    }
                                }
                                mView.toastMessage(resid, false);
                            }
                        }
                    });
            // Unlike the feed item's report, this one carries no channel or scene and ends with 2
            // instead of 1.
            Reporter.report(ReportCmds.kReportCmdIDUse,
                    36, mUploader.getId(),
                    37, mUploader.getTags(),
                            subscribe ? 43
                                    : 44,
                    2);
        }
    }

    @Override
    public void onFeedChange(BaseFeedBean feed) {
        // Reads mUploader rather than the argument; this presenter registers only on mUploader, so
        // the two match.
        mView.setSubscribed(mUploader.isSubscribed());
        mView.setSubscribedCount(mUploader.getSubscribedCount()
                + (mUploader.isSubscribed() ? 1 : 0));
    }

    /**
     * No action when a new load starts.
     */
    @Override
    public void onLoadNewFeedsStart(FeedsPresenter feedsPresenter) {

    }

    @Override
    public void onPreLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Bundle params, Throwable e) {
        // 在新feed写入到FeedsPresenter之前，设置每个Feed的uploader
        if (feeds != null && mUploader != null) {
            // Feeds that load before the profile arrives skip this loop, because mUploader is
            // still null.
            for (BaseFeedBean feed : feeds) {
                if (feed instanceof BaseContentFeedBean) {
                    ((BaseContentFeedBean) feed).setUploader(mUploader);
                }
            }
        }
    }

    /**
     * No action after new feeds are stored.
     */
    @Override
    public void onLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Bundle params, Throwable e) {

    }

    /**
     * No action when a page load starts.
     */
    @Override
    public void onLoadMoreFeedsStart(FeedsPresenter feedsPresenter) {

    }

    @Override
    public void onPreLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Throwable e) {
        // 在新feed写入到FeedsPresenter之前，设置每个Feed的uploader
        if (feeds != null && mUploader != null) {
            // Same stamping for paged loads; non-content feeds are skipped.
            for (BaseFeedBean feed : feeds) {
                if (feed instanceof BaseContentFeedBean) {
                    ((BaseContentFeedBean) feed).setUploader(mUploader);
                }
            }
        }
    }

    /**
     * No action after a page is stored.
     */
    @Override
    public void onLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Throwable e) {

    }

}
