/*
 * Presents one text feed item: when a view attaches it writes the feed's description into that
 * view, and when scrolling ends it sends a usage report describing the item.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.TextFeedBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.view.TextFeedView;
import com.baidu.sw.library.network.Reporter;

/**
 * 文本类型Feed条目Presenter
 * 
 */
public class TextFeedPresenter extends BaseContentFeedPresenter {

    public TextFeedPresenter(FeedsScene scene, int channelId, BaseFeedBean feed, Bundle config) {
        super(scene, channelId, feed, config);
    }

    @Override
    public void onAttach(boolean scrolling) {
        super.onAttach(scrolling);
        // Both casts assume the bound view is a TextFeedView and the feed a TextFeedBean; anything
        // else throws ClassCastException.
        TextFeedView textFeedView = (TextFeedView) mView;
        TextFeedBean textFeedBean = (TextFeedBean) mFeed;
        textFeedView.setContent(textFeedBean.getDesc());
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        TextFeedBean textFeedBean = (TextFeedBean) mFeed;
        // After the command id, the arguments alternate a number and a value; the uploader id is
        // sent as null when the feed has no uploader, which avoids a NullPointerException.
        Reporter.report(ReportCmds.kReportCmdIDUse, 1, textFeedBean.getId(), 2, mChannelId,
                13, 1, 20, mScene.value(), 35,
                textFeedBean.getTags(), 36, textFeedBean.getUploader() != null ? textFeedBean
                        .getUploader().getId() : null, 50, textFeedBean.getType());
    }

}
