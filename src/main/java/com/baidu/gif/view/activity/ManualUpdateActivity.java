/*
 * Shows a manual-update screen for the version, feature text and download URL passed in the intent
 * extras, while UpdatePresenter decides which layout to show and runs the download. The screen
 * switches between an update layout (a download button or a progress bar) and an error layout with
 * cancel and retry. Each screen shown and each button pressed is reported through Reporter with
 * the device id and version. When the presenter asks to install, the activity launches the given
 * intent and stores the update type and the current version name in shared preferences.
 */
package com.baidu.gif.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.gif.constants.ReportCmds;
import com.baidu.sw.library.app.BaseActivity;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.gif.R;
import com.baidu.gif.presenter.UpdatePresenter;
import com.baidu.gif.view.UpdateView;

/**
 * 手动更新
 */
public class ManualUpdateActivity extends BaseActivity implements UpdateView {

    /**
     * Set once in onCreate from the "version" extra and read later by the click listeners, the
     * title and every report.
     */
    private String version;
    private String feature;
    private String deviceId;
    /**
     * Passed unchanged to both download and retryDownload.
     */
    private String downloadUrl;
    private UpdatePresenter updatePresenter;

    @Override
    public void showErrorLayout() {
        // Each show* method replaces the whole content view, so its listeners are attached again
        // every time that layout is shown.
        setContentView(R.layout.update_error);
        TextView cancel = (TextView) findViewById(R.id.update_err_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 4, 13, 1);
                finish();
            }
        });
        cancel.setSelected(true);
        TextView retry = (TextView) findViewById(R.id.update_err_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reuses the same downloadUrl that was read in onCreate.
                updatePresenter.retryDownload(downloadUrl);
                Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 4, 13, 3);
            }
        });

        // Showing the error layout sends two reports, unlike the single report on the other
        // screens.
        Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 4, 12, 1);
        Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 6, 0, 7, 1, 8, 3);
    }

    @Override
    public void updateProgress(int progress) {
        ((ProgressBar) findViewById(R.id.update_progressbar)).setProgress(progress);
        ((TextView) findViewById(R.id.update_download_text)).setText("下载中…" + progress + "%");
    }

    @Override
    public void startInstall(Intent intent) {
        // The install intent is launched first. The recorded version comes from the running app's
        // version name, not from the version extra.
        super.startActivity(intent);
        // 记录本次升级方式与版本
        SharedPreferencesHelper.getInstance().putInt("lastUpdateType", 3);
        SharedPreferencesHelper.getInstance().putString("lastVersion", ApplicationUtils.getVersionName(getApplicationContext()));
    }

    @Override
    public void showUpdateLayout(boolean downloading) {
        setContentView(R.layout.activity_manual_update);
        TextView cancel = (TextView) findViewById(R.id.update_cancel);
        cancel.setSelected(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 1, 13, 1);
                finish();
            }
        });

        TextView download = (TextView) findViewById(R.id.update_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePresenter.download(downloadUrl);
                Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 1, 13, 2);
            }
        });

        // Both branches pass the flag on unchanged, so this is the same as
        // setDownloading(downloading).
        if (downloading) {
            setDownloading(true);
        } else {
            setDownloading(false);
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setDownloading(boolean isDownloading) {
        TextView title = (TextView) findViewById(R.id.update_title);
        // Example: version "2.1" gives the title "V2.1新版特性:".
        title.setText("V" + version + "新版特性:");
        TextView featureView = (TextView) findViewById(R.id.update_feature);
        featureView.setMovementMethod(ScrollingMovementMethod.getInstance());
        featureView.setText(feature);
        featureView.setMovementMethod(ScrollingMovementMethod.getInstance());

        View llDownloadProgress = findViewById(R.id.update_download_container);
        View llDownload = findViewById(R.id.update_btn_container);

        // 显示正在下载的进度条或继续显示的下载按钮
        if (isDownloading) {
            llDownload.setVisibility(View.GONE);
            llDownloadProgress.setVisibility(View.VISIBLE);
            // Starting a download always resets the bar and label to 0% before the presenter's
            // progress updates arrive.
            updateProgress(0);
            Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 3, 12, 1);
        } else {
            llDownload.setVisibility(View.VISIBLE);
            llDownloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // On close, the new screen uses activity_hold and the leaving one has no animation.
        overridePendingTransition(R.anim.activity_hold, 0);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the inherited handleBack instead of the default activity behaviour.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; getExtras returns null otherwise, and the reads
        // below would throw.
        Bundle args = getIntent().getExtras();
        version = args.getString("version");
        feature = args.getString("feature");
        downloadUrl = args.getString("url");
        deviceId = Utility.getCUID();

        // Fields are filled before start because the layout and click callbacks read version,
        // feature and downloadUrl.
        updatePresenter = new UpdatePresenter(this);
        updatePresenter.start();

        Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, deviceId, 5, version, 8, 3, 11, 1, 12, 1);
    }
}
