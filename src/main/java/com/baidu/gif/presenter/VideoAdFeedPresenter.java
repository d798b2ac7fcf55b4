/*
 * Drives one video ad cell in a feed through four playback states held in mState, turning user
 * taps, player callbacks and network changes into calls on the cell's view and usage reports.
 * Playback always starts through load(), reached from playManual or from resume() in STOP;
 * onVideoPrepared then moves to PLAYING, and pause() and resume() move between PLAYING and PAUSE.
 * onAttach seeds mState with STOP and registers with NetStatusReceiver; onDetach and deactivate
 * put it back to STOP and stop the video.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.VideoAdBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.receiver.NetStatusReceiver;
import com.baidu.gif.view.VideoAdFeedView;
import com.baidu.sw.library.network.Reporter;

/**
 * 视频广告item View Presenter
 */
public class VideoAdFeedPresenter extends BaseAdFeedPresenter implements NetStatusReceiver.Listener {

    /**
     * Current playback phase; null until onAttach runs, after which only the methods of this class
     * change it.
     */
    private State mState;

    public VideoAdFeedPresenter(FeedsScene scene, int channelId, BaseFeedBean feed, Bundle bundle) {
        super(scene, channelId, feed, bundle);
    }

    public void playManual() {
        // The listener is notified before the network check, so it is told even when playback is
        // refused with a toast.
        mOnExclusiveActiveListener.onExclusiveActive(this);
        if (NetStatusReceiver.getNetworkType() == NetStatusReceiver.NETWORKTYPE_INVALID){
            mView.toastMessage(R.string.no_network_toast, false);
            return;
        } else {
            load();
        }
    }

    /**
     * Used after the mobile-data tip: resume() continues from PAUSE or reloads from STOP, then the
     * tip is hidden either way.
     */
    public void playContinue() {
        resume();
        ((VideoAdFeedView) mView).setMobileTipVisible(false);
    }

    public void onManualPlay() {
        mOnExclusiveActiveListener.onExclusiveActive(this);
        // resume() picks resumeVideo or a full load() by state; in LOADING or PLAYING it does
        // nothing, but the report below is still sent.
        resume();
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        // Arguments after the command id alternate numeric keys and values: 1 feed id, 2 channel,
        // 17 action (1 here, 2 in onManualPause), 20 scene, 50 ad type.
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                mFeed.getId(),
                2, mChannelId,
                17, 1,
                20, mScene.value(),
                50, videoAd.getType());
    }

    public void onManualPause() {
        // pause() only acts from PLAYING or LOADING; the report with 17 set to 2 is sent
        // regardless of state.
        pause();
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                mFeed.getId(),
                2, mChannelId,
                17, 2,
                20, mScene.value(),
                50, videoAd.getType());
    }

    public void onVideoPrepared() {
        // Marking PLAYING here is what lets a later pause() pause in place instead of aborting the
        // load.
        mState = State.PLAYING;
        ((VideoAdFeedView)mView).setProgressVisible(false);
    }

    public void onVideoCompletion() {
        // Completion counts as a pause, so a later resume() calls resumeVideo rather than loading
        // again.
        mState = State.PAUSE;
    }

    public void onVideoError() {
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        // Re-issues the view command matching the current state; for example in LOADING the same
        // mp4 URL is started again, while PAUSE asks for pauseVideo.
        switch (mState) {
            case STOP:
                videoAdFeedView.stopVideo();
                break;
            case LOADING:
                videoAdFeedView.startVideo(videoAd.getMp4Url());
                break;
            case PLAYING:
                videoAdFeedView.resumeVideo();
                break;
            case PAUSE:
                videoAdFeedView.pauseVideo();
                break;
        }
    }

    @Override
    public void onAttach(boolean scrolling) {
        super.onAttach(scrolling);
        // Every attach starts in STOP with poster and play button shown and progress hidden,
        // regardless of the state left by an earlier bind.
        mState = State.STOP;
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        videoAdFeedView.setVideoSize(videoAd.getWidth(), videoAd.getHeight());
        videoAdFeedView.setTitle(videoAd.getDesc());
        videoAdFeedView.setPoster(videoAd.getPosterUrl());
        videoAdFeedView.setProgressVisible(false);
        videoAdFeedView.setManualVisible(true);
        // Paired with removeListener in onDetach, so each attach adds exactly one registration.
        NetStatusReceiver.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set to STOP first so network callbacks, which only act in LOADING or PLAYING, ignore
        // this cell from here on.
        mState = State.STOP;
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        videoAdFeedView.stopVideo();
        NetStatusReceiver.getInstance().removeListener(this);
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        // Ad impression report sent when scrolling ends; it carries 104 set to 1, whereas load()
        // sends 105 set to 2 with the URL under 103.
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2, mChannelId, 20, mScene.value(),
                50, videoAd.getType(),
                101, videoAd.getId(), 104, 1, 110, 2);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Unlike pause(), this stops from any state and restores the idle UI, so the next play
        // goes through load().
        mState = State.STOP;
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        videoAdFeedView.stopVideo();
        videoAdFeedView.setProgressVisible(false);
        videoAdFeedView.setManualVisible(true);
    }

    @Override
    public void onOtherFeedExclusiveActive(BaseFeedPresenter baseFeedPresenter) {
        super.onOtherFeedExclusiveActive(baseFeedPresenter);
        // From PLAYING this keeps the position; from LOADING it abandons the load back to STOP.
        pause();
        ((VideoAdFeedView) mView).setMobileTipVisible(false);
    }

    @Override
    public void onNetworkTypeChangeToMobile() {
        // Only active playback is interrupted; a cell in STOP or PAUSE ignores the switch and
        // shows no tip.
        if (State.LOADING == mState || State.PLAYING == mState) {
            pause();
            if (mView != null) {
                ((VideoAdFeedView)mView).setMobileTipVisible(true);
            }
        }
    }

    @Override
    public void onNetworkTypeChangeToWifi() {
        // Hides the tip in any state without resuming; playback continues only after playContinue
        // or another tap.
        if (mView != null) {
            ((VideoAdFeedView)mView).setMobileTipVisible(false);
        }
    }

    private void load() {
        // LOADING holds until onVideoPrepared switches to PLAYING; a pause() meanwhile returns to
        // STOP.
        mState = State.LOADING;
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        VideoAdBean videoAd = (VideoAdBean) mFeed;
        videoAdFeedView.startVideo(videoAd.getMp4Url());
        videoAdFeedView.setProgressVisible(true);
        videoAdFeedView.setManualVisible(false);
        // Usage report with 13 set to 1 for the start; the second report repeats the ad id under
        // 101 with the ad URL under 103.
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                videoAd.getId(),
                2, mChannelId,
                13, 1,
                20, mScene.value(),
                50, videoAd.getType());
        Reporter.report(ReportCmds.kReportCmdIDUse,
                2, mChannelId, 20, mScene.value(),
                50, videoAd.getType(),
                101, videoAd.getId(), 103, videoAd.getUrl(),
                105, 2, 110, 2);
    }

    /**
     * STOP and PAUSE fall through untouched; the view is null-checked because this also runs from
     * network and exclusivity callbacks.
     */
    private void pause() {
        VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
        if (State.PLAYING == mState) {
            mState = State.PAUSE;
            if (videoAdFeedView != null) {
                videoAdFeedView.pauseVideo();
            }
        } else if (State.LOADING == mState) {
            mState = State.STOP;
            if (videoAdFeedView != null) {
                videoAdFeedView.stopVideo();
                videoAdFeedView.setProgressVisible(false);
                videoAdFeedView.setManualVisible(true);
            }
        }
    }

    private void resume() {
        // Guarding on PAUSE and STOP means repeated play taps during LOADING or PLAYING never
        // restart the video.
        if (State.PAUSE == mState) {
            mState = State.PLAYING;
            VideoAdFeedView videoAdFeedView = (VideoAdFeedView) mView;
            videoAdFeedView.resumeVideo();
        } else if (State.STOP == mState) {
            load();
        }
    }

    /**
     * STOP is idle with poster, LOADING started but not prepared, PLAYING prepared and running,
     * PAUSE halted by the user, completion or a network change.
     */
    private static enum State {
        STOP, LOADING, PLAYING, PAUSE
    }
}
