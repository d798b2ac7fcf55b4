/*
 * Backs the page that shows an ad's web URL: the constructor reads the ad and a report map from
 * the Bundle, onCreate fills the view and exposes a JavaScript bridge under "gc", and onDestroy
 * removes it. Back and share both send a usage report built on the passed-in map, with key 108 set
 * to 2 for back and 1 for share. The bridge lets page script copy text and read the CUID, an
 * AES-encrypted token derived from it, and the user id.
 */
package com.baidu.gif.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.baidu.gif.MyApplication;
import com.baidu.gif.account.UserManager;
import com.baidu.gif.bean.BaseAdBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.view.WebViewView;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.AESUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * H5广告浏览页面View Presenter
 */
public class WebViewPresenter {
    private WebViewView mView;
    /**
     * Bound to the Looper of the thread that builds the presenter; copyToClip hands work to it.
     */
    private Handler mHandler = new Handler();
    private BaseAdBean mAd;
    private HashMap<String, Object> mReportData;

    public WebViewPresenter(WebViewView view, Bundle bundle) {
        mView = view;
        // Both extras are required: onCreate dereferences mAd, and copying mReportData in
        // onShareClick fails on null.
        mAd = bundle.getParcelable("ad");
        mReportData = (HashMap<String, Object>) bundle.getSerializable("report");
    }

    public void onCreate() {
        mView.setTitle(mAd.getTitle());
        mView.setShareEnabled(!mAd.isShareDisabled());
        mView.loadUrl(mAd.getUrl());
        // Page script reaches the bridge by this name; onDestroy removes the same name.
        mView.addJavascriptInterface(new JavaScriptInterface(), "gc");
    }

    public void onDestroy() {
        mView.removeJavascriptInterface("gc");
    }

    public void goBack() {
        mView.finishActivity();
        // Sent after finishActivity, reusing mReportData with the ad id under 101 and URL under
        // 103.
        Reporter.report(ReportCmds.kReportCmdIDUse, mReportData,
                101, mAd.getId(),
                103, mAd.getUrl(),
                108, 2);
    }

    public void onShareClick() {
        Reporter.report(ReportCmds.kReportCmdIDUse, mReportData,
                101, mAd.getId(),
                103, mAd.getUrl(),
                108, 1);
        // Copied so adding key "1" for the share dialog leaves mReportData unchanged for later
        // reports.
        Map<String, Object> reportData = new HashMap<>(mReportData);
        reportData.put("1", mAd.getId());
        mView.showShareDialog(new SharePresenter(mAd, reportData));
    }

    private final class JavaScriptInterface {

        /**
         * H5 点击复制按钮
         * @param text 等待复制的内容
         */
        @JavascriptInterface
        public void copyToClip(final String text) {
            // JavascriptInterface methods run on a WebView background thread, so the clipboard
            // write is posted to mHandler.
            mHandler.post(new Runnable() {
                public void run() {
                    ClipboardManager cm = (ClipboardManager) mView.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, text));
                }
            });
        }

        /**
         * H5 获取cuid
         */
        @JavascriptInterface
        public String getCuid() {
            return MyApplication.getCUID();
        }

        /**
         * H5 获取token
         */
        @JavascriptInterface
        public String getToken() {
            String token = "";
            try {
                // On any exception the empty string is returned, so page script always receives a
                // String.
                token = AESUtils.encrypt(MyApplication.getCUID(), "YOUR_AES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return token;
        }

        /**
         * H5 获取uid
         */
        @JavascriptInterface
        public String getUid() {
            return UserManager.getInstance().getUserId();
        }
    }
}
