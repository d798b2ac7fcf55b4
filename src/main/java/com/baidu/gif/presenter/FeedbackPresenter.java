/*
 * Sends the user's feedback text through a FeedbackModelImpl and handles the result on the
 * feedback screen. On success it returns RESULT_OK to the caller and closes the screen. A failure
 * with an exception shows a no-network toast and keeps the screen open; a failure without an
 * exception shows nothing.
 */
package com.baidu.gif.presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedbackModel;
import com.baidu.gif.model.impl.FeedbackModelImpl;
import com.baidu.gif.view.FeedbackView;
import com.baidu.gif.view.activity.FeedbackActivity;
import com.baidu.sw.library.network.Reporter;

public class FeedbackPresenter {
    private FeedbackView mView;
    private FeedbackModel mFeedbackModel;

    public FeedbackPresenter(FeedbackView view) {
        mView = view;
        mFeedbackModel = new FeedbackModelImpl();
    }

    public void onDestroy() {
        mFeedbackModel.cancelAll();
    }

    public void goBack() {
        mView.finishActivity();
        Reporter.report(ReportCmds.kReportCmdIDUse,
                48,
                2);
    }

    public void sendFeedback(String content) {
        mFeedbackModel.feedback(content, new FeedbackModel.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean success, Throwable throwable) {
                // mView must be a FeedbackActivity, and therefore a Context; otherwise the casts
                // in this callback throw ClassCastException.
                if (success) {
                    ((FeedbackActivity)mView).setResult(Activity.RESULT_OK);
                    mView.finishActivity();
                } else if (null != throwable) {
                    //发送失败，弹Toast提示
                    Toast.makeText((Context)mView, R.string.feedback_no_network_toast,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This report is sent after feedback() is called, whatever the outcome of the send.
        Reporter.report(ReportCmds.kReportCmdIDUse,
                48,
                1);
    }
}
