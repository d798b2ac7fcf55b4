/*
 * Shows a share dialog that cannot be cancelled and sends one item to WeChat (friend chat or
 * timeline), QQ or Weibo. On creation it starts downloading the thumbnail and, when the gif is
 * small enough for at least one target, the gif file into the public Downloads directory. A button
 * click shares at once when the files it needs are ready. Otherwise it stores the target in
 * mShareState, and the download callbacks call tryShareOnDownloadSuccess to finish the share. The
 * caller must fill the public fields before onCreate, since onCreate and initImages read them;
 * each completed share calls dismiss, which clears the pending state and notifies the
 * OnCloseListener.
 */
package com.baidu.gif.ui;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.gif.MyApplication;
import com.baidu.gif.R;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.wxapi.WXEntryActivity;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.dao.FileHelper;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.network.Reporter;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareDialogFragment extends DialogFragment {
    private static final String TAG = "ShareDialogFragment";

    /**
     * Limits compared against gifSize: below 512000 a WeChat friend share sends the gif itself,
     * otherwise a webpage link; QQ uses the larger 5242880 the same way. So a gifSize of 1000000
     * sends the gif on QQ but a link on WeChat.
     */
    private static final int kMaxWechatSessionGifSize = 512000;
    private static final int kMaxQQSessionGifSize = 5242880;

    private IWXAPI mWxShareAPI;
    private Tencent mTencent;
    private IWeiboShareAPI mWeiboShareAPI;

    private Bitmap mThumbImage;
    public IUiListener qqShareListener;

    /**
     * True only while the matching download is in flight; together with a null result they tell
     * "still waiting" apart from "never started or failed", which the click handlers use to choose
     * between waiting and the failure toast.
     */
    private boolean mThumbDownloading = false;
    private boolean mGifDownloading = false;

    /**
     * Set only when the gif download succeeds, so a non-null value means the file has been written
     * at this path.
     */
    private String mGifLocalPath;

    /**
     * One Toast is reused for every message, so progress updates replace the shown text instead of
     * queuing new toasts.
     */
    private Toast mToast;

    /**
     * Records which target a click is waiting on until a download finishes; SharingNone means no
     * share is pending. Click handlers set it, the download callbacks read it, and
     * tryShareOnDownloadSuccess, the gif error callback and dismiss reset it.
     */
    private enum ShareState {
        SharingNone, SharingWechatSession, SharingWechatTimeline, SharingQQSession, SharingWeibo,
    }

    private ShareState mShareState = ShareState.SharingNone;

    public static interface OnCloseListener {
        public void onCLose(ShareDialogFragment dialog);
    }

    private OnCloseListener mListener;

    /**
     * The listener is called from dismiss, whether the dialog closes through the close button or
     * after a share.
     */
    public void setOnCLoseListener(OnCloseListener l) {
        mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so it closes only through the
        // close button or a share.
        setCancelable(false);
        // Only keep urls that point to a gif
        if (gifUrl != null) {
            if (!gifUrl.endsWith(".gif")) {
                gifUrl = null;
            }
        }
        // Created before initImages, whose callbacks report progress and errors through it.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Must run before initViews, which asks these APIs whether WeChat and Weibo are installed;
        // the fragment lifecycle runs onCreate before onCreateView.
        initShareAPIs();
        initImages();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent background, no dialog title
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_share, container);
        initViews(view);
        return view;
    }

    private void initShareAPIs() {
        mWxShareAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    // Featured images
    public String imageID;
    public String gifUrl;
    public String mp4Url;
    public String thumbUrl;
    public String posterUrl;
    /**
     * Compared with the two size limits to choose between sending the gif file and sending a link.
     */
    public int gifSize;
    /**
     * Used as the file name of the downloaded gif inside the Downloads directory.
     */
    public String gifHash;
    public String text;
    public int videoType;

    private void initImages() {
        String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        // No thumbnail download starts when thumbUrl is null or empty; mThumbImage then stays null
        // and mThumbDownloading stays false, so WeChat, Weibo and QQ link shares fail at once.
        if (thumbUrl != null && thumbUrl.length() > 0) {
            mThumbDownloading = true;
            Networker.downloadImage(thumbUrl, new Listener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap response) {
                    // If a click arrived while this was downloading, the stored target is
                    // completed now; the flag is cleared afterwards.
                    mThumbImage = response;
                    if (ShareState.SharingNone != mShareState) {
                        tryShareOnDownloadSuccess();
                    }
                    mThumbDownloading = false;
                }

                @Override
                public void onError(NetroidError error) {
                    //Use App local share thumb
                    // The application's resources: the dialog may be closed by now.
                    mThumbImage = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.share_thumb);

                    // With the bundled fallback image in place, a waiting share goes ahead just as
                    // on success, so a failed thumbnail download does not by itself block the
                    // share.
                    if (ShareState.SharingNone != mShareState) {
                        tryShareOnDownloadSuccess();
                    }
                    mThumbDownloading = false;
                }
            });
        }

        // The gif is fetched only for a .gif url whose gifSize is under at least one limit;
        // because the WeChat limit is the smaller one, this skips exactly when gifSize is 5242880
        // or more.
        if (gifUrl == null || !gifUrl.endsWith(".gif") ||
            (gifSize >= kMaxWechatSessionGifSize && gifSize >= kMaxQQSessionGifSize)) {
            return;
        }
        mGifDownloading = true;
        // The target path is the Downloads directory joined with gifHash; it is kept in
        // mGifLocalPath only after the download succeeds.
        final String pathFile = FileHelper.joinPath(downloadsDir, gifHash);
        Networker.addFileDownload(pathFile, gifUrl, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                mGifLocalPath = pathFile;
                if (ShareState.SharingNone != mShareState) {
                    tryShareOnDownloadSuccess();
                }
                mGifDownloading = false;
            }

            @Override
            public void onError(NetroidError error) {
                // A failed gif download cancels a waiting share with the failure toast and has no
                // fallback; later clicks that would send the gif then see no download and no file
                // and show the failure toast too.
                if (ShareState.SharingNone != mShareState) {
                    mToast.setText("\u5206\u4eab\u5931\u8d25");
                    mToast.show();
                    mShareState = ShareState.SharingNone;
                }
                mGifDownloading = false;
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                if (ShareState.SharingNone != mShareState) {
                    // Progress is shown only while a share waits; for example 128000 of 512000
                    // gives 100 * 128000 / 512000 = 25. Multiplying by 100L first keeps integer
                    // division from rounding every partial value down to 0.
                    mToast.setText("请稍候 " + (100L * downloadedSize / fileSize) + "%");
                    mToast.show();
                }
            }
        });
    }

    // Access views
    private void initViews(View view) {
        // Share
        ImageButton wxShareSession = (ImageButton) view.findViewById(R.id.share_wechat_session);
        ImageButton wxShareTimeline = (ImageButton) view.findViewById(R.id.share_wechat_timeline);
        ImageButton qqShareBtn = (ImageButton) view.findViewById(R.id.share_qq_session);
        ImageButton weiboShareBtn = (ImageButton) view.findViewById(R.id.share_sina_timeline);

        // The WeChat buttons and their labels are disabled and dimmed to 0.4 alpha when the app is
        // missing or does not support the API; Weibo gets the same treatment below, while the QQ
        // button is left enabled.
        if (!mWxShareAPI.isWXAppInstalled() || !mWxShareAPI.isWXAppSupportAPI()) {
            wxShareSession.setEnabled(false);
            wxShareSession.setAlpha(0.4f);
            view.findViewById(R.id.tv_share_wechat_session).setAlpha(0.4f);
            wxShareTimeline.setEnabled(false);
            wxShareTimeline.setAlpha(0.4f);
            view.findViewById(R.id.tv_share_wechat_timeline).setAlpha(0.4f);
        }

        if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI()) {
            weiboShareBtn.setEnabled(false);
            weiboShareBtn.setAlpha(0.4f);
            view.findViewById(R.id.tv_share_sina_timeline).setAlpha(0.4f);
        }
        wxShareSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button reports its own scene code as the last argument along with the
                // matching StatService label: 1 for WeChat friends, 2 for QQ, 3 for timeline, 4
                // for Weibo and 0 for close.
                Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", imageID, "2", videoType + 3, "7", 1);
                StatService.onEvent(MyApplication.getContext(), "share_scene", "scene_1");
                // The item id, video type and scene go into WXEntryActivity's static fields before
                // any request, including when the share ends up waiting.
                WXEntryActivity.sSharingImageID = imageID;
                WXEntryActivity.sVideoType = videoType;
                WXEntryActivity.sScene = 1;
                // Order matters: a missing thumbnail with no download running fails first; then a
                // gif that qualifies but has neither a file nor a running download fails; then a
                // qualifying gif waits until both thumbnail and file exist; anything else becomes
                // a webpage link, which needs only the thumbnail.
                if (!mThumbDownloading && mThumbImage == null) {
                    mToast.setText("\u5206\u4eab\u5931\u8d25");
                    mToast.show();
                } else if (gifUrl != null &&
                    gifSize < kMaxWechatSessionGifSize &&
                    !mGifDownloading && mGifLocalPath == null) {
                    mToast.setText("\u5206\u4eab\u5931\u8d25");
                    mToast.show();
                } else if (gifUrl != null && gifSize < kMaxWechatSessionGifSize) {
                    // Share gif to 微信好友
                    if (mThumbImage == null || mGifLocalPath == null) {
                        mShareState = ShareState.SharingWechatSession;
                        mToast.setText("\u8bf7\u7a0d\u5019 0%");
                        mToast.show();
                    } else {
                        shareGifToScene(SendMessageToWX.Req.WXSceneSession);
                        dismiss();
                    }
                } else {
                    if (mThumbImage != null) {
                        shareWebpageToScene(SendMessageToWX.Req.WXSceneSession);
                        dismiss();
                    } else {
                        mShareState = ShareState.SharingWechatSession;
                        mToast.setText("\u8bf7\u7a0d\u5019");
                        mToast.show();
                    }
                }
            }
        });
        wxShareTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", imageID, "2", videoType + 3, "7", 3);
                StatService.onEvent(MyApplication.getContext(), "share_scene", "scene_3");
                WXEntryActivity.sSharingImageID = imageID;
                WXEntryActivity.sVideoType = videoType;
                WXEntryActivity.sScene = 3;
                // The timeline always gets the webpage link whatever the gif size, so only the
                // thumbnail matters.
                if (!mThumbDownloading && mThumbImage == null) {
                    mToast.setText("\u5206\u4eab\u5931\u8d25");
                    mToast.show();
                } else if (mThumbImage != null) {
                    shareWebpageToScene(SendMessageToWX.Req.WXSceneTimeline);
                    dismiss();
                } else {
                    mShareState = ShareState.SharingWechatTimeline;
                    mToast.setText("\u8bf7\u7a0d\u5019");
                    mToast.show();
                }
            }
        });
        qqShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", imageID, "2", videoType + 3, "7", 2);
                StatService.onEvent(MyApplication.getContext(), "share_scene", "scene_2");
                // A gif under the QQ limit is sent from the local file and needs no thumbnail;
                // otherwise a link with the thumbnail is sent.
                if (gifUrl != null && gifSize < kMaxQQSessionGifSize) {
                    // Share gif to QQ
                    if (!mGifDownloading && mGifLocalPath == null) {
                        mToast.setText("\u5206\u4eab\u5931\u8d25");
                        mToast.show();
                    } else if (mGifLocalPath != null) {
                        shareGifToQQ();
                        dismiss();
                    } else {
                        mShareState = ShareState.SharingQQSession;
                        mToast.setText("\u8bf7\u7a0d\u5019 0%");
                        mToast.show();
                    }
                } else {
                    if (!mThumbDownloading && mThumbImage == null) {
                        mToast.setText("\u5206\u4eab\u5931\u8d25");
                        mToast.show();
                    } else if (mThumbImage != null) {
                        shareNewsToQQ();
                        dismiss();
                    } else {
                        mShareState = ShareState.SharingQQSession;
                        mToast.setText("\u8bf7\u7a0d\u5019");
                        mToast.show();
                    }
                }
            }
        });
        weiboShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", imageID, "2", videoType + 3, "7", 4);
                StatService.onEvent(MyApplication.getContext(), "share_scene", "scene_4");
                // Weibo always sends a webpage object, so like the timeline it needs only the
                // thumbnail.
                if (!mThumbDownloading && mThumbImage == null) {
                    mToast.setText("\u5206\u4eab\u5931\u8d25");
                    mToast.show();
                } else if (mThumbImage != null) {
                    shareToWeibo();
                    dismiss();
                } else {
                    mShareState = ShareState.SharingWeibo;
                    mToast.setText("\u8bf7\u7a0d\u5019");
                    mToast.show();
                }
            }
        });
        view.findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareState = ShareState.SharingNone;
                dismiss();

                // Close is reported with scene code 0 once the dialog has been dismissed.
                Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", imageID, "2", videoType + 3, "7", 0);
                StatService.onEvent(MyApplication.getContext(), "share_scene", "scene_0");
            }
        });
    }

    // Share handlers
    private void tryShareOnDownloadSuccess() {
        // Called from each successful download callback and from the thumbnail fallback while a
        // share waits. It repeats the test the click used and completes the share only when all
        // its inputs exist; otherwise it leaves the state so the next finishing download tries
        // again. For a WeChat friend gif share, the thumbnail arriving first does nothing, and the
        // gif arriving afterwards sends the message.
        switch (mShareState) {
            case SharingWechatSession:
                if (gifUrl != null
                    && gifSize < kMaxWechatSessionGifSize) {
                    if (mThumbImage != null && mGifLocalPath != null) {
                        shareGifToScene(SendMessageToWX.Req.WXSceneSession);
                        mShareState = ShareState.SharingNone;
                        dismiss();
                    } else {
                        // Do nothing
                    }
                } else {
                    if (mThumbImage != null) {
                        shareWebpageToScene(SendMessageToWX.Req.WXSceneSession);
                        mShareState = ShareState.SharingNone;
                        dismiss();
                    } else {
                        // DO nothing
                    }
                }
                break;

            case SharingWechatTimeline:
                if (mThumbImage != null) {
                    shareWebpageToScene(SendMessageToWX.Req.WXSceneTimeline);
                    mShareState = ShareState.SharingNone;
                    dismiss();
                } else {
                    // DO nothing
                }
                break;

            case SharingQQSession:
                // Uses the same size test as the click handler, so a share that took the gif path
                // keeps waiting only for the file.
                if (gifUrl != null && gifSize < kMaxQQSessionGifSize) {
                    if (mGifLocalPath != null) {
                        shareGifToQQ();
                        mShareState = ShareState.SharingNone;
                        dismiss();
                    } else {
                        // Do nothing
                    }
                } else {
                    if (mThumbImage != null) {
                        shareNewsToQQ();
                        mShareState = ShareState.SharingNone;
                        dismiss();
                    } else {
                        // Do nothing
                    }
                }
                break;

            case SharingWeibo:
                if (mThumbImage != null) {
                    shareToWeibo();
                    mShareState = ShareState.SharingNone;
                    dismiss();
                } else {
                    // Do nothing
                }
                break;

            case SharingNone:
                // Do nothing
                break;
        }
    }

    /**
     * Reads the downloaded file into a buffer sized by available() and sends it as WeChat emoji
     * data with the thumbnail; any exception while reading shows the failure toast and sends
     * nothing.
     */
    private void shareGifToScene(int scene) {
        byte[] gifData;
        try {
            FileInputStream fin = new FileInputStream(mGifLocalPath);
            gifData = new byte[fin.available()];
            fin.read(gifData);
        } catch (Exception e) {
            e.printStackTrace();
            mToast.setText("\u5206\u4eab\u5931\u8d25");
            mToast.show();
            return;
        }

        WXEmojiObject emoji = new WXEmojiObject();
        emoji.emojiData = gifData;

        WXMediaMessage msg = new WXMediaMessage();
        msg.setThumbImage(mThumbImage);
        msg.mediaObject = emoji;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        if (!mWxShareAPI.sendReq(req)) {
            mToast.setText("\u5206\u4eab\u5931\u8d25");
            mToast.show();
        }
    }

    private void shareWebpageToScene(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The link points to the generated share page, and the title falls back to a fixed string
        // when text is null or empty, as in the QQ and Weibo shares.
        webpage.webpageUrl = genSharePageUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = (text == null || text.length() == 0 ? "动次打次" : text);
        msg.setThumbImage(mThumbImage);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        if (!mWxShareAPI.sendReq(req)) {
            mToast.setText("\u5206\u4eab\u5931\u8d25");
            mToast.show();
        }
    }

    private void shareGifToQQ() {
        final Bundle params = new Bundle();
        // Only the local gif path and the two integer flags are passed, and qqShareListener
        // receives the SDK callbacks.
        params.putString("imageLocalUrl", mGifLocalPath);
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        mTencent.shareToQQ(getActivity(), params, qqShareListener);
    }

    private void shareNewsToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", text == null || text.length() == 0 ? "动次打次" : text);
        params.putString("targetUrl", genSharePageUrl());
        // gifUrl can be non-null here only if it ended in .gif, because onCreate clears every
        // other value; otherwise thumbUrl supplies the image.
        params.putString("imageUrl",
            gifUrl == null ? thumbUrl : gifUrl);
        mTencent.shareToQQ(getActivity(), params, qqShareListener);
    }

    private void shareToWeibo() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = "动次打次";
        mediaObject.description = (text == null || text.length() == 0 ? "动次打次" : text);
        mediaObject.setThumbImage(mThumbImage);
        mediaObject.actionUrl = "http://app.example";
        mediaObject.identify = imageID;

        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = mediaObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.message = weiboMessage;
        // The current time in milliseconds serves as the request's transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());

        if (!mWeiboShareAPI.sendRequest(getActivity(), request)) {
            mToast.setText("\u5206\u4eab\u5931\u8d25");
            mToast.show();
        }
    }

    /**
     * Starts from the bare base url and returns it unchanged if UTF-8 encoding fails; otherwise it
     * appends the encoded mp4, thumbnail and poster urls, the description and the CUID as query
     * parameters. URLEncoder turns a text of "a b&c" into "a+b%26c", so separators in the text
     * stay inside the desc value.
     */
    private String genSharePageUrl() {
        // Encode to get url
        String ret = "http://share.example";
        try {
            // A null text becomes an empty desc value.
            String escapedDesc = URLEncoder.encode(text != null ? text : "", "UTF-8");
            String escapedMP4Url = URLEncoder.encode(mp4Url, "UTF-8");
            String escapedThumbUrl = URLEncoder.encode(thumbUrl, "UTF-8");
            String escapedPosterUrl = URLEncoder.encode(posterUrl, "UTF-8");
            ret = "http://share.example/static/share/"
                    + "index.html"
                    + "?mp4url=" + escapedMP4Url
                    + "&thumburl=" + escapedThumbUrl
                    + "&posterurl=" + escapedPosterUrl
                    + "&desc=" + escapedDesc
                    + "&cuid=" + MyApplication.getCUID();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /* Life Cycle */
    @Override
    public void dismiss() {
        // Cancelling the toast keeps progress or error messages from staying on screen once the
        // dialog is gone.
        mToast.cancel();
        // A share that waited for a download is not made after the dialog closed.
        mShareState = ShareState.SharingNone;
        super.dismiss();

        // The listener runs after super.dismiss, so the dialog is already closing when onCLose is
        // called.
        if (mListener != null) {
            mListener.onCLose(this);
        }
    }
}
