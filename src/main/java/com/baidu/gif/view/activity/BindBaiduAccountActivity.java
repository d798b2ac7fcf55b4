/*
 * Shows the screen for binding an account, passing back taps, bind taps and login results to a
 * BindAccountPresenter, which in turn sets the account name, its color, and the bind button's text
 * and enabled state. One toast is created in onCreate and reused for every message.
 */
package com.baidu.gif.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.presenter.BindAccountPresenter;
import com.baidu.gif.view.BindAccountView;
import com.baidu.sw.library.app.BaseActivity;

public class BindBaiduAccountActivity extends BaseActivity implements BindAccountView {

    private BindAccountPresenter presenter;

    private Button bindButton;
    private TextView accountNameView;
    /**
     * Created once in onCreate and centered; showToast only swaps its text, and close cancels it
     * so it does not linger after finish.
     */
    private Toast toast;

    @Override
    public void close() {
        if (toast != null) {
            toast.cancel();
        }

        finish();
    }

    /**
     * Takes a color resource id and resolves it before applying it. Like the other setters, it
     * does nothing while the view has not been found.
     */
    @Override
    public void setNameColor(int resId) {
        if (accountNameView != null) {
            accountNameView.setTextColor(getResources().getColor(resId));
        }
    }

    @Override
    public void setAccountName(String name) {
        if (accountNameView != null) {
            accountNameView.setText(name);
        }
    }

    @Override
    public void setBindEnabled(boolean enabled) {
        if (bindButton != null) {
            bindButton.setEnabled(enabled);
        }
    }

    /**
     * Starts the login screen with request code 1; its result reaches the presenter through
     * onActivityResult.
     */
    @Override
    public void startLogin() {
        startActivityForResult(new Intent(getBaseContext(), BaiduLoginActivity.class), 1);
    }

    @Override
    public void setBindButtonText(String text) {
        if (bindButton != null) {
            bindButton.setText(text);
        }
    }

    @Override
    public void showToast(int strId) {
        if (toast != null) {
            toast.setText(strId);
            toast.show();
        }
    }

    @Override
    public void showToast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Every result is forwarded with its request and result codes, leaving the presenter to filter
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_bind_baidu_account);

        presenter = new BindAccountPresenter(this);

        ImageView imageView = (ImageView) findViewById(R.id.nav_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onBackClicked();
                }
            }
        });

        bindButton = (Button) findViewById(R.id.bind_button);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onBindClicked();
                }
            }
        });

        accountNameView = (TextView) findViewById(R.id.account_name);

        toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Null when the launching intent carried no extras.
        Bundle args = getIntent().getExtras();

        // Started last, after the buttons, name view and toast exist, so the presenter's first
        // calls reach real views.
        presenter.start(args);
    }
}
