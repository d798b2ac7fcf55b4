/*
 * Owns a ChannelsPresenter for the main scene and adds it to the view as a fragment when the view
 * is created. It forwards activation to it and, on cross, opens the cross screen and sends a usage
 * report.
 */
package com.baidu.gif.presenter;

import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.view.FirstView;
import com.baidu.sw.library.network.Reporter;

public class FirstPresenter {

    private ChannelsPresenter mChannelsPresenter;

    private FirstView mView;

    public FirstPresenter(FirstView view) {
        mView = view;
        mChannelsPresenter = new ChannelsPresenter(FeedsScene.MAIN);
    }

    public void onCreateView() {
        mView.addChannelsFragment(mChannelsPresenter);
    }

    public void setActive(boolean active) {
        mChannelsPresenter.setActive(active);
    }

    public void cross() {
        mView.toCrossActivity();
        Reporter.report(ReportCmds.kReportCmdIDUse, 26, 1);
    }

}
