/*
 * Presents one uploader as a feed item. On attach it fills in the avatar, name, counts,
 * description, subscribe state and button size. subscribe toggles the subscription through this
 * presenter's own UploaderModel, then reports SUBSCRIBE or UNSUBSCRIBE to the feed listener and
 * shows a toast. A click opens the uploader page and sends CLICK. When the bean changes while a
 * view is bound, the subscribe state and count are refreshed and DATA_CHANGE is sent.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.UploaderModel;
import com.baidu.gif.model.impl.UploaderModelImpl;
import com.baidu.gif.view.UploaderFeedView;
import com.baidu.sw.library.network.Reporter;

/**
 * UP主Feed条目Presenter
 *
 */
public class UploaderFeedPresenter extends BaseFeedPresenter {

    /**
     * Config key read in the constructor; true selects the long subscribe button, and it defaults
     * to false when absent or when config is null.
     */
    public static final String CONFIG_SUBSCRIBE_BUTTON_LONG_SIZE =
            "SubscribeButtonLongSize";

    private boolean mSubscribeButtonLongSize = false;
    private UploaderModel mUploaderModel;

    public UploaderFeedPresenter(FeedsScene scene, int channelId, BaseFeedBean feed, Bundle config) {
        super(scene, channelId, feed, config);
        // Each presenter owns its model instance, and onDetach cancels that instance's requests.
        mUploaderModel = new UploaderModelImpl();
        if (config != null) {
            mSubscribeButtonLongSize = config.getBoolean(CONFIG_SUBSCRIBE_BUTTON_LONG_SIZE,
                    mSubscribeButtonLongSize);
        }
    }

    public void subscribe() {
        final UploaderFeedView uploaderFeedView = (UploaderFeedView) mView;
        final UploaderBean uploader = (UploaderBean) mFeed;
        // The request asks for the opposite of the current state; e.g. a subscribed uploader
        // produces an unsubscribe request.
        final boolean subscribe = !uploader.isSubscribed();
        mUploaderModel.subscribeUploader(uploader.getId(), subscribe, new UploaderModel.OnSubscribeUploaderListener() {
            @Override
            public void onSubscribeUploader(String uploaderId, boolean subscribe, boolean result, Throwable e) {
                // The bean and listener are updated only when the result is true.
                if (result) {
                    uploader.setSubscribed(subscribe);
                    if (mOnFeedEventListener != null) {
                        FeedEvent feedEvent;
                        if (subscribe) {
                            feedEvent = FeedEvent.SUBSCRIBE;
                        } else {
                            feedEvent = FeedEvent.UNSUBSCRIBE;
                        }
                        mOnFeedEventListener.onFeedEvent(UploaderFeedPresenter.this, feedEvent);
                    }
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
                    // Any exception shows the network-error text; a plain false result shows the
                    // subscribe or unsubscribe failure text.
                    if (e != null) {
                        resid = R.string.no_network_toast2;
                    } else {
                        if (subscribe) {
                            resid = R.string.subscribe_fail_toast;
                        } else {
                            resid = R.string.unsubscribe_fail_toast;
                        }
                    }
                    uploaderFeedView.toastMessage(resid, false);
                }
            }
        });

        // Reported as soon as the request is sent, before its outcome is known; 43 marks a
        // subscribe and 44 an unsubscribe.
        Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20,
                mScene.value(), 36, uploader.getId(),
                37, uploader.getTags(),
                subscribe ? 43
                        : 44, 1);
    }

    @Override
    public void onClick() {
        UploaderBean uploaderBean = (UploaderBean) mFeed;
        Bundle args = new Bundle();
        // The uploader id goes under the key "id", which UploaderPresenter's constructor reads.
        args.putString("id", uploaderBean.getId());
        mView.toUploaderActivity(args);
        if (mOnFeedEventListener != null) {
            mOnFeedEventListener.onFeedEvent(this, FeedEvent.CLICK);
        }
        Reporter.report(ReportCmds.kReportCmdIDUse, 2, mChannelId, 20,
                mScene.value(), 36, uploaderBean.getId(),
                37, uploaderBean.getTags(),
                45, 2);
    }

    @Override
    public void onAttach(boolean scrolling) {
        super.onAttach(scrolling);
        UploaderFeedView uploaderFeedView = (UploaderFeedView) mView;
        UploaderBean uploader = (UploaderBean) mFeed;
        uploaderFeedView.setSubscribeButtonLongSize(mSubscribeButtonLongSize);
        uploaderFeedView.setAvatar(uploader.getAvatarUrl());
        uploaderFeedView.setName(uploader.getName());
        // The shown count adds one when subscribed; e.g. a stored count of 10 shows as 11 for a
        // subscribed uploader and 10 otherwise.
        uploaderFeedView.setSubscribedCount(uploader.getSubscribedCount() + (uploader.isSubscribed() ? 1 : 0));
        uploaderFeedView.setUploadCount(uploader.getUploadCount());
        uploaderFeedView.setDesc(uploader.getDesc());
        uploaderFeedView.setSubscribed(uploader.isSubscribed());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending subscribe requests from this item are cancelled when its view detaches.
        mUploaderModel.cancelAll();
    }

    @Override
    public void onFeedChange(BaseFeedBean feed) {
        super.onFeedChange(feed);
        // Without a bound view only the base class handles the change, and no DATA_CHANGE event is
        // sent.
        if (mView != null) { // Presenter和View已经绑定
            UploaderFeedView uploaderFeedView = (UploaderFeedView) mView;
            UploaderBean uploader = (UploaderBean) mFeed;
            uploaderFeedView.setSubscribed(uploader.isSubscribed());
            uploaderFeedView.setSubscribedCount(uploader.getSubscribedCount()
                    + (uploader.isSubscribed() ? 1 : 0));
            // 通知监听者UP主数据已改变
            if (mOnFeedEventListener != null) {
                mOnFeedEventListener.onFeedEvent(this, FeedEvent.DATA_CHANGE);
            }
        }
    }

}
