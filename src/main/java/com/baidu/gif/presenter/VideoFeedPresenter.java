/*
 * Controls one ordinary video cell in a feed with the same four-state machine used for video ads,
 * mapping taps, player callbacks and network changes onto the view and usage reports. load() is
 * the only path that starts a video and is reached from playManual or from resume() in STOP;
 * pause() and resume() then move between PLAYING and PAUSE. onAttach resets the state to STOP and
 * registers for network changes, and onDetach unregisters, while onDetach and deactivate both stop
 * the player.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;

import com.baidu.gif.R;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.VideoFeedBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.receiver.NetStatusReceiver;
import com.baidu.gif.view.VideoFeedView;
import com.baidu.sw.library.network.Reporter;

/**
 * 视频item View Presenter
 */
public class VideoFeedPresenter extends BaseContentFeedPresenter implements NetStatusReceiver.Listener {

    /**
     * Null until onAttach; every method that switches on it or compares it relies on that reset
     * having run.
     */
    private State mState;

    public VideoFeedPresenter(FeedsScene scene, int channelId, BaseFeedBean feed, Bundle bundle) {
        super(scene, channelId, feed, bundle);
    }

    public void playManual() {
        // Notification comes before the network check, so it happens even when the no-network
        // toast ends the call.
        mOnExclusiveActiveListener.onExclusiveActive(this);
        if (NetStatusReceiver.getNetworkType() == NetStatusReceiver.NETWORKTYPE_INVALID){
            mView.toastMessage(R.string.no_network_toast, false);
            return;
        } else {
            load();
        }
    }

    public void playContinue() {
        // resume() continues from PAUSE or loads from STOP; the mobile tip is hidden in both
        // cases.
        resume();
        ((VideoFeedView) mView).setMobileTipVisible(false);
    }

    public void onManualPlay() {
        mOnExclusiveActiveListener.onExclusiveActive(this);
        // In LOADING or PLAYING resume() does nothing, yet the play report below is still sent.
        resume();
        VideoFeedBean videoFeed = (VideoFeedBean) mFeed;
        // Alternating keys and values: 35 carries the tags and 36 the uploader id, sent as null
        // when the feed has no uploader; 17 is 1 for play and 2 for pause.
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                mFeed.getId(),
                2, mChannelId,
                17, 1,
                20, mScene.value(),
                35, videoFeed.getTags(),
                36, videoFeed.getUploader() != null ?
                        videoFeed.getUploader().getId() : null,
                50, videoFeed.getType());
    }

    public void onManualPause() {
        // pause() changes nothing in STOP or PAUSE; the report is sent whatever the state.
        pause();
        VideoFeedBean videoFeed = (VideoFeedBean) mFeed;
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                mFeed.getId(),
                2, mChannelId,
                17, 2,
                20, mScene.value(),
                35, videoFeed.getTags(),
                36, videoFeed.getUploader() != null ?
                        videoFeed.getUploader().getId() : null,
                50, videoFeed.getType());
    }

    public void onVideoPrepared() {
        // PLAYING lets a later pause() keep the position instead of aborting to STOP.
        mState = State.PLAYING;
        ((VideoFeedView)mView).setProgressVisible(false);
    }

    public void onVideoCompletion() {
        // Treated as a pause, so pressing play again resumes instead of reloading.
        mState = State.PAUSE;
    }

    public void onVideoError() {
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        VideoFeedBean videoFeed = (VideoFeedBean) mFeed;
        // Replays the command for the current state; LOADING restarts the same mp4 URL, PLAYING
        // calls resumeVideo again.
        switch (mState) {
            case STOP:
                videoFeedView.stopVideo();
                break;
            case LOADING:
                videoFeedView.startVideo(videoFeed.getMp4Url());
                break;
            case PLAYING:
                videoFeedView.resumeVideo();
                break;
            case PAUSE:
                videoFeedView.pauseVideo();
                break;
        }
    }

    @Override
    public void onAttach(boolean scrolling) {
        super.onAttach(scrolling);
        // Each bind starts in STOP with the idle UI, independent of what an earlier bind left.
        mState = State.STOP;
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        VideoFeedBean videoFeed = (VideoFeedBean) mFeed;
        videoFeedView.setVideoSize(videoFeed.getWidth(), videoFeed.getHeight());
        videoFeedView.setTitle(videoFeed.getDesc());
        videoFeedView.setPoster(videoFeed.getPosterUrl());
        videoFeedView.setProgressVisible(false);
        videoFeedView.setManualVisible(true);
        // Matched by removeListener in onDetach so each attach holds one registration.
        NetStatusReceiver.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // STOP before stopping the view makes later network callbacks skip this cell.
        mState = State.STOP;
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        videoFeedView.stopVideo();
        NetStatusReceiver.getInstance().removeListener(this);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Stops from any state, unlike pause(), and restores the play button so the next tap calls
        // load().
        mState = State.STOP;
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        videoFeedView.stopVideo();
        videoFeedView.setProgressVisible(false);
        videoFeedView.setManualVisible(true);
    }

    @Override
    public void onOtherFeedExclusiveActive(BaseFeedPresenter baseFeedPresenter) {
        super.onOtherFeedExclusiveActive(baseFeedPresenter);
        // PLAYING becomes PAUSE with position kept; LOADING is abandoned back to STOP.
        pause();
        ((VideoFeedView) mView).setMobileTipVisible(false);
    }

    @Override
    public void onNetworkTypeChangeToMobile() {
        // Only LOADING or PLAYING is interrupted; idle or paused cells show no tip.
        if (State.LOADING == mState || State.PLAYING == mState) {
            pause();
            if (mView != null) {
                ((VideoFeedView)mView).setMobileTipVisible(true);
            }
        }
    }

    @Override
    public void onNetworkTypeChangeToWifi() {
        // Clears the tip without restarting playback.
        if (mView != null) {
            ((VideoFeedView)mView).setMobileTipVisible(false);
        }
    }

    private void load() {
        // Stays LOADING until onVideoPrepared; the progress indicator stays visible until then.
        mState = State.LOADING;
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        VideoFeedBean videoFeed = (VideoFeedBean) mFeed;
        videoFeedView.startVideo(videoFeed.getMp4Url());
        videoFeedView.setProgressVisible(true);
        videoFeedView.setManualVisible(false);
        // Start report with 13 set to 1, plus tags under 35 and uploader id or null under 36.
        Reporter.report(ReportCmds.kReportCmdIDUse, 1,
                videoFeed.getId(),
                2, mChannelId,
                13, 1,
                20, mScene.value(),
                35, videoFeed.getTags(),
                36, videoFeed.getUploader() != null ? videoFeed.getUploader().getId
                        () : null,
                50, videoFeed.getType());
    }

    /**
     * Null checks on the view cover calls from network and exclusivity callbacks.
     */
    private void pause() {
        VideoFeedView videoFeedView = (VideoFeedView) mView;
        if (State.PLAYING == mState) {
            mState = State.PAUSE;
            if (videoFeedView != null) {
                videoFeedView.pauseVideo();
            }
        } else if (State.LOADING == mState) {
            mState = State.STOP;
            if (videoFeedView != null) {
                videoFeedView.stopVideo();
                videoFeedView.setProgressVisible(false);
                videoFeedView.setManualVisible(true);
            }
        }
    }

    private void resume() {
        // Only PAUSE and STOP react, so taps during LOADING or PLAYING cannot restart the video.
        if (State.PAUSE == mState) {
            mState = State.PLAYING;
            VideoFeedView videoFeedView = (VideoFeedView) mView;
            videoFeedView.resumeVideo();
        } else if (State.STOP == mState) {
            load();
        }
    }

    /**
     * STOP idle, LOADING started but not prepared, PLAYING running, PAUSE halted by user,
     * completion or network change.
     */
    private static enum State {
        STOP, LOADING, PLAYING, PAUSE
    }
}
