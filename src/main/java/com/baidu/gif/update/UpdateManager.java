/*
 * Drives the in-app update flow. checkUpdate first reports the outcome of any install started in a
 * previous run, then asks UpdateRequester for update info, which comes back through onUpdate.
 * Optional (alert) updates are rate-limited through shared preferences to three showings per
 * target version and one per calendar day, checked off the calling thread; forced updates skip the
 * limit and show at once. The dialog downloads the APK with a progress bar, stores the running
 * version and update type, and hands the file to the package installer. Those stored values are
 * what the next checkUpdate compares against the running version.
 */
package com.baidu.gif.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gif.MyApplication;
import com.baidu.gif.R;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateManager implements UpdateRequester.OnUpdateListener {

    public static final String TAG = "UpdateManager";
    private static final String keyUpdate_AlertUpdateTimes = "AlertUpdateTimes";
    private static final String keyUpdate_LastShowTime = "LastShowTime";

    private static final String keyUpdate_TargetVersion = "targetVersion";
    private static final String keyUpdate_LastVersion = "lastVersion";
    private static final String keyUpdate_LastUpdateType = "lastUpdateType";

    private static volatile UpdateManager mInstance;
    /**
     * Held weakly so the singleton does not keep an activity alive, which means every use must
     * expect get() to return null. The dialog code casts it to Activity, so checkUpdate must be
     * given an activity.
     */
    private WeakReference<Context> mCurContext;
    /**
     * Built with the no-argument constructor, it posts to the looper of whichever thread first
     * creates the singleton; alert dialogs are shown through it.
     */
    private Handler mHandler = new Handler();

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (mInstance == null) {
            synchronized (UpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new UpdateManager();
                }
            }
        }

        return mInstance;
    }

    public void checkUpdate(Context context) {
        LogUtils.d(TAG, "checkUpdate");
        // Replaced on every call, so dialogs attach to the most recent caller.
        mCurContext = new WeakReference<Context>(context);
        // Runs before the new query so that a last version stored by an earlier download is judged
        // and cleared before new values can be written.
        checkLastUpdate();
        new UpdateRequester().queryUpdate(this);
    }

    private void checkLastUpdate() {
        String curVersion = ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext());
        String targetVersion = SharedPreferencesHelper.getInstance().getString(keyUpdate_TargetVersion);
        if (targetVersion.isEmpty()) {
            LogUtils.d(TAG, "no targetVersion");
        } else {
            String lastVersion = SharedPreferencesHelper.getInstance().getString(keyUpdate_LastVersion);
            if (lastVersion.isEmpty()) {
                LogUtils.d(TAG, "no lastVersion");
            } else {
                int type = SharedPreferencesHelper.getInstance().getInt(keyUpdate_LastUpdateType);
                // lastVersion is the version that was running when the APK finished downloading.
                // Example: a download from 1.0 toward target 1.2 is reported as a failed install
                // if the app still reports 1.0. It is reported as a wrong target if the app
                // reports 1.1, and as a success only if it reports 1.2.
                if (lastVersion.equals(curVersion)) {
                    LogUtils.d(TAG, "install fail");
                    Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, lastVersion, 5, targetVersion, 6, 0, 7, 2, 8, type);
                } else if (!targetVersion.equals(curVersion)) {
                    LogUtils.d(TAG, String.format("update target wrong from %s to %s, but %s", lastVersion, targetVersion, curVersion));
                    Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, lastVersion, 5, targetVersion, 6, 0, 7, 3, 8, type);
                } else {
                    LogUtils.d(TAG, String.format("update success from %s to %s", lastVersion, targetVersion));
                    Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, lastVersion, 5, targetVersion, 6, 1, 7, 0, 8, type);
                }

                // Removing lastVersion makes each outcome reported only once. targetVersion is
                // kept because the alert limiter keys on it.
                SharedPreferencesHelper.getInstance().remove(keyUpdate_LastVersion);
            }
        }
    }

    @Override
    public void onUpdate(UpdateRequester.Result res, final UpdateRequester.UpdateInfoBean updateInfoBean) {
        if (res == UpdateRequester.Result.kRequestResultNetworkError) {
            LogUtils.e(TAG, "request network error");
        } else if (res == UpdateRequester.Result.kRequestResultNoAction) {
            LogUtils.e(TAG, "no update action");
        } else if (updateInfoBean.getUpdateType() == UpdateRequester.kUpdateTypeNone || updateInfoBean.getApkUrl() == null) {
            LogUtils.e(TAG, "UpdateInfoBean error");
        } else {
            if (updateInfoBean.getUpdateType() == UpdateRequester.kUpdateTypeAlert) {
                // Preference reads and writes run on a background thread, while the dialog is
                // built back on the handler's thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (onHandleAlertUpdate(updateInfoBean)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    alertUpdateDialog(updateInfoBean);
                                }
                            });
                        }
                    }
                });
            } else if (updateInfoBean.getUpdateType() == UpdateRequester.kUpdateTypeForce) {
                LogUtils.d(TAG, "force update, reset and write target version");
                // Zeroes the alert counters and records this version as the target, so a later
                // optional offer of the same version starts from zero showings.
                resetAlertUpdateLogic();
                SharedPreferencesHelper.getInstance().putString(keyUpdate_TargetVersion, updateInfoBean.getVersion());
                // Called directly on the callback's thread, unlike the alert path, which goes
                // through the handler.
                alertUpdateDialog(updateInfoBean);
            }
        }
    }

    private void alertUpdateDialog(final UpdateRequester.UpdateInfoBean updateInfoBean) {
        // Nothing is shown if the context has been collected or the activity is finishing.
        if (mCurContext.get() != null && !((Activity) mCurContext.get()).isFinishing()) {
            LogUtils.d(TAG, "alertUpdateDialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(mCurContext.get());
            LayoutInflater inflater = LayoutInflater.from(mCurContext.get());
            View layout = inflater.inflate(R.layout.dialog_update, null);
            builder.setView(layout);
            ((TextView) layout.findViewById(R.id.update_text)).setText(updateInfoBean.getText());
            if (updateInfoBean.getUpdateType() == UpdateRequester.kUpdateTypeForce) {
                ((TextView) layout.findViewById(R.id.update_title)).setText(mCurContext.get().getString(R.string.update_title_fore));
                // Forced updates hide the cancel button. Together with setCancelable(false) below,
                // the only way out of the dialog is the update button.
                layout.findViewById(R.id.update_cancel).setVisibility(View.GONE);
            }

            final AlertDialog dialog = builder.create();

            final int type = updateInfoBean.getUpdateType();
            final String url = updateInfoBean.getApkUrl();
            final String version = updateInfoBean.getVersion();
            final ProgressDialog progressDialog = new ProgressDialog(mCurContext.get());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载更新");

            ((Button) layout.findViewById(R.id.update_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The name keeps its leading slash: a URL ending in /app-1.2.apk yields
                    // /app-1.2.apk.
                    String fileName = url.substring(url.lastIndexOf('/'));
                    final String filePath = ApplicationUtils.getApkPath(mCurContext.get(), fileName);
                    progressDialog.show();
                    Networker.addFileDownload(filePath, url, new Listener<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            progressDialog.dismiss();
                            LogUtils.d(TAG, "download complete");
                            // Written before the installer starts, so the next checkUpdate after
                            // reinstall and restart can compare the version that was running with
                            // the one now running.
                            SharedPreferencesHelper.getInstance().putInt(keyUpdate_LastUpdateType, type);
                            SharedPreferencesHelper.getInstance().putString(keyUpdate_LastVersion, ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext()));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(ApplicationUtils.getApkUri(mCurContext.get(), filePath),
                                    "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mCurContext.get().startActivity(intent);
                            // A forced update also finishes the current activity once the
                            // installer has been launched.
                            if (UpdateRequester.kUpdateTypeForce == type) {
                                ((Activity) mCurContext.get()).finish();
                            }
                        }

                        @Override
                        public void onError(NetroidError error) {
                            super.onError(error);
                            progressDialog.dismiss();
                            Toast.makeText(mCurContext.get(), "下载更新失败", Toast.LENGTH_SHORT).show();
                            Reporter.report(ReportCmds.kReportCmdIDUpdate, 4, ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext()), 5, version, 6, 0, 7, 1, 8, type);
                            StatService.onEvent(MyApplication.getContext(), "update_ret", "update_ret_0");
                        }

                        @Override
                        public void onProgressChange(long fileSize, long downloadedSize) {
                            super.onProgressChange(fileSize, downloadedSize);
                            progressDialog.setMax((int) fileSize);
                            progressDialog.setProgress((int) downloadedSize);
                        }
                    });

                    // Reported when the download is requested, before its result is known.
                    Reporter.report(ReportCmds.kReportCmdIDUpdate, 3, 1, 4, ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext()), 5, version, 8, type);
                    StatService.onEvent(MyApplication.getContext(), "update_now", "update_now");
                }
            });

            ((Button) layout.findViewById(R.id.update_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // For a forced type, declining finishes the activity; an optional update only
                    // closes the dialog.
                    if (UpdateRequester.kUpdateTypeForce == type) {
                        ((Activity) mCurContext.get()).finish();
                    }

                    Reporter.report(ReportCmds.kReportCmdIDUpdate, 2, 1, 4, ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext()), 5, version, 8, type);
                    StatService.onEvent(MyApplication.getContext(), "update_later", "update_later");
                }
            });

            // Back presses and outside taps cannot dismiss the dialog, so one of the buttons must
            // be used.
            dialog.setCancelable(false);
            dialog.show();
            // Logged only when the dialog actually appears, after the context checks above have
            // passed.
            Reporter.report(ReportCmds.kReportCmdIDUpdate, 1, 1, 4, ApplicationUtils.getVersionName(mCurContext.get().getApplicationContext()), 5, version, 8, type);
            StatService.onEvent(MyApplication.getContext(), "update_show", "update_show");
        }
    }

    private boolean onHandleAlertUpdate(UpdateRequester.UpdateInfoBean updateInfoBean) {
        boolean can_show_update = false;

        String targetVersion = SharedPreferencesHelper.getInstance().getString(keyUpdate_TargetVersion);
        // A different target version from the server restarts the count: the counters go to zero
        // and the new version is stored.
        if (!targetVersion.equals(updateInfoBean.getVersion())) {
            LogUtils.d(TAG, "updater target version change, reset");
            resetAlertUpdateLogic();
            SharedPreferencesHelper.getInstance().putString(keyUpdate_TargetVersion, updateInfoBean.getVersion());
        }

        int recTimes = SharedPreferencesHelper.getInstance().getInt(keyUpdate_AlertUpdateTimes);
        // Caps showings at three per target version.
        if (recTimes >= 3) {
            LogUtils.d(TAG, "updater totla time > 3");
        } else {
            int cur_times = recTimes + 1;
            long cur_time = System.currentTimeMillis();
            long lastShowTime = SharedPreferencesHelper.getInstance().getLong(keyUpdate_LastShowTime);
            // A stored time of 0 formats as an epoch-era date, so right after a reset the same-day
            // test always passes.
            if (isInTheSameDay(cur_time, lastShowTime)) {
                LogUtils.d(TAG, "updater today have alert");
            } else {
                // The count and time are committed before the dialog is shown, so a showing counts
                // even if the dialog is later skipped because the activity is finishing. Example:
                // with two earlier showings and the last one yesterday, this stores 3 and the
                // current time. From then on, recTimes >= 3 blocks further alerts for this
                // version.
                updateRecommendUpdateLogic(cur_times, cur_time);
                can_show_update = true;
                LogUtils.d(TAG, "updater check ok");
            }
        }

        return can_show_update;
    }

    private void resetAlertUpdateLogic() {
        SharedPreferencesHelper.getInstance().putInt(keyUpdate_AlertUpdateTimes, 0);
        SharedPreferencesHelper.getInstance().putLong(keyUpdate_LastShowTime, 0);
    }

    private void updateRecommendUpdateLogic(int recommendTimes, long lastShowTime) {
        SharedPreferencesHelper.getInstance().putInt(keyUpdate_AlertUpdateTimes, recommendTimes);
        SharedPreferencesHelper.getInstance().putLong(keyUpdate_LastShowTime, lastShowTime);
    }

    private boolean isInTheSameDay(long time1, long time2) {
        // Dates are compared as yyyy-MM-dd strings in the device's default time zone. So "same
        // day" means the same local calendar day, not within 24 hours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate1 = sdf.format(new Date(time1));
        String strDate2 = sdf.format(new Date(time2));
        return TextUtils.equals(strDate1, strDate2);
    }
}
