/*
 * Shares one feed to WeChat, QQ or Weibo through their SDKs and records share statistics with it.
 * init must run before shareFeed: it binds the activity, creates the three SDK clients and starts
 * loading the thumbnail, falling back to the bundled share_thumb drawable when the feed has no
 * thumb URL or the download fails. shareFeed builds the link from the feed type and dispatches by
 * scene number: 1 and 3 go to WeChat, 2 to QQ, 4 to Weibo. While a thumbnail is downloading, a
 * non-QQ request is parked and replayed from the download callback.
 */
package com.baidu.gif.model.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseAdBean;
import com.baidu.gif.bean.BaseContentFeedBean;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.ShareModel;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.network.Reporter;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareModelImpl implements ShareModel {

    private BaseFeedBean mFeed;

    // 统计数据
    private Map<String, Object> mReportData;

    /**
     * 包括微信，QQ和微博SDK的相关类
     */
    private IWXAPI mWxShareAPI;

    private Tencent mQQShareAPI;

    private IWeiboShareAPI mWeiboShareAPI;

    private Activity mContext;

    private OnShareFeedListener mOnShareFeedListener;
    /**
     * Scene of a parked request; 0 means nothing is waiting, which is why the download callbacks
     * test > 0.
     */
    private int mShareScene;

    /**
     * Bitmap handed to WeChat and Weibo; QQ is given the thumb URL instead.
     */
    private Bitmap mThumbImage;
    /**
     * True only between starting and finishing the download; stays false when the feed has no
     * thumb URL.
     */
    private boolean mThumbDownloading;

    public ShareModelImpl(BaseFeedBean feed, Map<String, Object> reportData) {
        mFeed = feed;
        mReportData = reportData;
    }

    @Override
    public void init(Activity context) {
        mContext = context;

        mWxShareAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        mQQShareAPI = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        if (!TextUtils.isEmpty(mFeed.getThumbUrl())) {
            mThumbDownloading = true;
            Networker.downloadImage(mFeed.getThumbUrl(), new Listener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    mThumbImage = bitmap;
                    // The flag is cleared before replaying, otherwise the replayed shareFeed would
                    // park the request again; e.g. a parked shareFeed(4, l) reruns here and
                    // reaches the Weibo branch.
                    mThumbDownloading = false;
                    if (mShareScene > 0) {
                        shareFeed(mShareScene, mOnShareFeedListener);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // A failed download still completes a parked share, with the bundled image as
                    // the thumbnail.
                    mThumbImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_thumb);
                    mThumbDownloading = false;
                    if (mShareScene > 0) {
                        shareFeed(mShareScene, mOnShareFeedListener);
                    }
                }
            });
        } else {
            // No download is needed, so the thumbnail is ready at once and shareFeed never has to
            // wait.
            mThumbImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb);
        }

    }

    @Override
    public boolean isWxAppSupportAPI() {
        // Requires WeChat to be installed and to support the SDK API.
        return mWxShareAPI.isWXAppInstalled() && mWxShareAPI.isWXAppSupportAPI();
    }

    @Override
    public boolean isQQAppSupportAPI() {
        // Always true; QQ availability is not checked here.
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI();
    }

    @Override
    public void shareFeed(int shareScene, OnShareFeedListener l) {
        // QQ shares by thumb url, so it need not wait for the thumb download
        if (2 == shareScene || !mThumbDownloading) {
            String shareUrl = null;

            // Content feeds share a generated static page, ads share their own URL, and any other
            // feed type skips sharing but still calls the listener.
            if (mFeed instanceof BaseContentFeedBean) {
                shareUrl = makeContentFeedShareUrl(mFeed);
            } else if (mFeed instanceof BaseAdBean) {
                shareUrl = ((BaseAdBean) mFeed).getUrl();
            } else {
                l.onShareFeed(this, shareScene, mFeed);
                return;
            }

            // Scene numbers outside 1 to 4 build the URL but send nothing.
            switch (shareScene) {
                case 1:
                case 3:
                    shareWebpageToWXScene(shareScene, mFeed.getDesc(),
                            mThumbImage, shareUrl);
                    break;
                case 2:
                    shareWebpageToQQ(mFeed.getDesc(), mFeed.getThumbUrl(), shareUrl);
                    break;
                case 4:
                    shareWebpageToWeiBo(mFeed.getId(), mFeed.getDesc(),
                            mThumbImage, shareUrl);
                    break;
                default:
                    break;
            }

            // The listener is told once the request has been dispatched, not when the target app
            // confirms the share.
            l.onShareFeed(this, shareScene, mFeed);
        } else {
            // Only the latest request is kept; a second call during the download replaces the
            // first scene and listener.
            mShareScene = shareScene;
            mOnShareFeedListener = l;
        }
    }

    private boolean shareWebpageToWXScene(int scene, String desc, Bitmap thumb, String shareUrl) {
        // Scene 1 maps to the WeChat session, and every other scene to the timeline. An empty
        // description falls back to the app name.
        int wxScene = SendMessageToWX.Req.WXSceneTimeline;
        String title = mContext.getResources().getString(R.string.app_name);
        if (scene == 1) {
            wxScene = SendMessageToWX.Req.WXSceneSession;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Session messages carry the app name as title and the description separately; timeline
        // messages get only a title, taken from the description when it is not empty.
        if (wxScene == SendMessageToWX.Req.WXSceneSession) {
            msg.title = title;
            msg.description = TextUtils.isEmpty(desc) ? title : desc;
        } else {
            msg.title = TextUtils.isEmpty(desc) ? title : desc;
        }

        msg.setThumbImage(thumb);

        // The caller's map is copied so adding key "7" (the scene) leaves mReportData unchanged
        // for the QQ and Weibo paths.
        Map<String, Object> reportData = new HashMap<>(mReportData);
        reportData.put("7", scene);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = wxScene;
        // The report data travels as the WeChat transaction string, e.g. {"7":1,...} for a session
        // share.
        req.transaction = new JSONObject(reportData).toString();
        return mWxShareAPI.sendReq(req);
    }

    private void shareWebpageToQQ(String desc, String thumbUrl, String shareUrl) {
        String title = mContext.getResources().getString(R.string.app_name);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(desc) ? title : desc);
        params.putString("targetUrl", shareUrl);
        // Falls back to a fixed hosted image when the feed has no thumb URL, because this path
        // passes a URL rather than a bitmap.
        String thumbShareUrl = TextUtils.isEmpty(thumbUrl) ?
                "http://cdn.example/original/201608/share_thumb.png" : thumbUrl;
        params.putString("imageUrl", thumbShareUrl);

        // All three outcomes report with the same leading values; completion ends with 1, while
        // error and cancel both end with 2.
        mQQShareAPI.shareToQQ(mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Reporter.report(ReportCmds.kReportCmdIDUse, mReportData, 7, 2, 8, 1);
            }

            @Override
            public void onError(UiError uiError) {
                Reporter.report(ReportCmds.kReportCmdIDUse, mReportData, 7, 2, 8, 2);
            }

            @Override
            public void onCancel() {
                Reporter.report(ReportCmds.kReportCmdIDUse, mReportData, 7, 2, 8, 2);
            }
        });
    }

    private boolean shareWebpageToWeiBo(String id, String desc, Bitmap thumb, String shareUrl) {
        String title = mContext.getResources().getString(R.string.app_name);

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = title;
        mediaObject.description = TextUtils.isEmpty(desc) ?  title : desc;
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = shareUrl;
        mediaObject.identify = id;

        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = mediaObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.message = weiboMessage;
        // Unlike the WeChat path, Weibo sends mReportData unchanged, without the scene key,
        // serialized with Gson.
        request.transaction = (new Gson()).toJson(mReportData);

        return mWeiboShareAPI.sendRequest(mContext, request);
    }

    private String makeContentFeedShareUrl(BaseFeedBean feed) {
        // e.g. a feed with id 42 and type 1 gives index.html?id=42&type=1; the values are appended
        // as they are.
        String shareUrl = "http://api.example/static/share/v2/index.html" + "?id=" + feed.getId() + "&type=" + feed.getType();

        return shareUrl;

    }
}
