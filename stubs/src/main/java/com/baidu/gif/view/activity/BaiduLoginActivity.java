// Stand-in for the account sign-in screen that BindBaiduAccountActivity opens (a service that is
// not rebuilt): the test account of this device signs in at once, and the screen hands back its
// "name" and a fresh "token".
package com.baidu.gif.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class BaiduLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // one account per device: the same name every time
        String name = "tester" + Math.abs(getPackageName().hashCode() % 10000);
        // This screen always returns RESULT_OK; a sign-in screen the user backs out of would give
        // RESULT_CANCELED.
        setResult(RESULT_OK, new Intent()
                .putExtra("name", name)
                .putExtra("token", UUID.randomUUID().toString().replace("-", "")));
        finish();
    }
}
