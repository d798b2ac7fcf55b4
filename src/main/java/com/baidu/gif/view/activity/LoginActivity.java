/*
 * Presents three third-party sign-in buttons (QQ, WeChat, Weibo), sets up each SDK with its own
 * listener, and hands every outcome to LoginPresenter, which answers through the LoginView
 * callbacks onLoginSuccess and onLoginFailed. QQ and Weibo results come back through
 * onActivityResult and the SDK listeners. The WeChat path instead leaves a code in the
 * WxLoginManager singleton, and onResume reads it while the flag set by the WeChat button is on. A
 * static timestamp closes any launch that comes within one second of the previous accepted one.
 */
package com.baidu.gif.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.model.LoginErrorCode;
import com.baidu.gif.presenter.LoginPresenter;
import com.baidu.gif.view.LoginView;
import com.baidu.gif.wxapi.WxLoginManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, LoginView {
    /**
     * Comma-separated Weibo permission list handed to AuthInfo in initSdks together with the
     * redirect URL below.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////
    // 上次打开页面的时间
    private static long lastClickTime = 0;
    /**
     * Created in onCreate only on the accepted-launch path; every SDK listener and the back button
     * delegate to it, so it must exist before any click.
     */
    private LoginPresenter loginPresenter;

    /**
     * 第三方登录
     */
    private IWXAPI wxApi;
    /**
     * Built last in initSdks from weiboAuthInfo; onClick starts authorization with it, and
     * onActivityResult passes results back into it.
     */
    private SsoHandler ssoHandler;
    private AuthInfo weiboAuthInfo;
    /**
     * Turns each Weibo outcome into a presenter call, and clears the WebView cookies in every one
     * of the three cases.
     */
    private WeiboAuthListener weiboAuthListener;
    /**
     * 腾讯QQ认证
     */
    private Tencent tencent;
    /**
     * The same listener is given both to tencent.login in onClick and to
     * Tencent.onActivityResultData here, so both routes reach the same presenter methods.
     */
    private IUiListener qqListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 11101 is forwarded to the QQ SDK; every result, whatever its code, is
        // also passed to the Weibo SsoHandler below, so one hook serves both SDKs.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);

        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Life cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1秒内重复打开时直接关闭
        long openTime = System.currentTimeMillis();
        // Example: the last accepted open was at 4400 ms and this one is at 5000 ms, so the
        // difference is 600, which is under 1000, and the activity closes without a layout.
        // lastClickTime is then left unchanged, so the window is always measured from the last
        // accepted open.
        if (openTime - lastClickTime < 1000) {
            // Calls super.finish() directly, which skips this class's finish override and its exit
            // transition.
            super.finish();
        } else {
            lastClickTime = openTime;
            setContentView(R.layout.activity_login);
            findViewById(R.id.action_qq_login).setOnClickListener(this);
            LinearLayout llWeixinLogin = (LinearLayout) findViewById(R.id.action_weixin_login);
            llWeixinLogin.setOnClickListener(this);
            findViewById(R.id.action_weibo_login).setOnClickListener(this);
            loginPresenter = new LoginPresenter(this);
            ImageView back = (ImageView) findViewById(R.id.nav_back);
            // The layout may have no back view, so the listener is attached only when one is
            // found.
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginPresenter.onBack();
                    }
                });
            }
            // 初始化第三方登录
            initSdks();
            // 未安装微信或微信版本不支持时按钮半透明
            if (!(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI())) {
                // 76 out of 255 gives roughly 30% opacity; the click listener stays attached, so
                // the button still reacts when tapped.
                llWeixinLogin.getBackground().setAlpha(76);
            }

        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including the return from the WeChat app. The code
        // is consumed only while the WeChat flag is on. Because onClick clears the code to ""
        // before asking WeChat, returning without a new code counts as a failure.
        super.onResume();

        // 拿到code之后需要进行获取用户信息
        if (WxLoginManager.getInstance().isWeixinLogin()) {
            String wxCode = WxLoginManager.getInstance().getCode();
            if (wxCode != null && wxCode.length() > 0) {
                // 获取code成功
                loginPresenter.onWeixinCode(this, wxCode);
            } else {
                loginPresenter.onWeixinFailed();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Others
    ///////////////////////////////////////////////////////////////////////////

    /**
     * description:初始化SDK
     */
    private void initSdks() {
        // 腾讯SDK
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The QQ result is cast to JSONObject before it reaches the presenter; every SDK error is
        // reported with the THIRD_LIB_LOGIN error value instead of the UiError details.
        qqListener = new IUiListener() {
            @Override
            public void onCancel() {
                loginPresenter.onQqCancel();
            }

            @Override
            public void onComplete(Object o) {
                loginPresenter.onQqComplete(LoginActivity.this, (JSONObject) o);
            }

            @Override
            public void onError(UiError uiError) {
                loginPresenter.onQqError(LoginErrorCode.THIRD_LIB_LOGIN.getValue());
            }
        };

        // 微信SDK
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        // 微博SDK
        weiboAuthInfo = new AuthInfo(LoginActivity.this, "YOUR_WEIBO_APP_KEY",
                WEIBO_REDIRECT_URL, WEIBO_SCOPE);
        // A token is forwarded only when it parses and its session is valid. Otherwise onComplete
        // tells the presenter nothing, but the cookies are still cleared.
        weiboAuthListener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (accessToken != null && accessToken.isSessionValid()) {
                    loginPresenter.onWeiboComplete(LoginActivity.this, accessToken);
                }
                clearCookies();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                clearCookies();
                loginPresenter.onWeiboError(LoginErrorCode.THIRD_LIB_LOGIN.getValue());
            }

            @Override
            public void onCancel() {
                clearCookies();
                loginPresenter.onWeiboCancel();
            }
        };
        // Must come after weiboAuthInfo is built, since the handler is constructed from it.
        ssoHandler = new SsoHandler(LoginActivity.this, weiboAuthInfo);
    }

    /**
     * 功能：微博认证结束后清理Web认证页面留下的Cookies
     */
    private void clearCookies() {
        // Removal is wrapped between startSync and stopSync and followed by sync(), so the
        // deletions are written out and not only dropped from memory.
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncMngr.stopSync();
        cookieSyncMngr.sync();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoginSuccess() {
        // Returns the launching intent with RESULT_OK and clears the WeChat flag, so a later
        // onResume does not process a WeChat code again.
        setResult(RESULT_OK, getIntent());
        WxLoginManager.getInstance().setWeixinLogin(false);
        finish();
    }

    @Override
    public void onLoginFailed(String msg) {
        // The msg argument is not displayed; the toast always shows the fixed login_fail string.
        Toast.makeText(this, R.string.login_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation (0); the closing screen uses activity_hold.
        overridePendingTransition(0, R.anim.activity_hold);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_qq_login:
                // Requests the "get_simple_userinfo" scope and clears the WeChat flag, so the
                // return from QQ is not treated as a WeChat login in onResume.
                tencent.login(LoginActivity.this, "get_simple_userinfo", qqListener);
                WxLoginManager.getInstance().setWeixinLogin(false);
                break;
            case R.id.action_weixin_login:
                // 清空上次的code
                WxLoginManager.getInstance().setCode("");
                // 记录登录意图
                WxLoginManager.getInstance().setWeixinLogin(true);
                // Auth request with scope "snsapi_userinfo" and a fixed state "123"; the resulting
                // code is read back from WxLoginManager in onResume.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "123";
                wxApi.sendReq(req);
                break;
            case R.id.action_weibo_login:
                // As with QQ, the WeChat flag is cleared so that onResume ignores any leftover
                // WeChat state.
                ssoHandler.authorize(weiboAuthListener);
                WxLoginManager.getInstance().setWeixinLogin(false);
                break;
        }
    }

}
