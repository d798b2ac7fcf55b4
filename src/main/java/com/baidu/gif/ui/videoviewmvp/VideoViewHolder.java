/*
 * Drives one video row of a RecyclerView list: it shows the poster, title, like count and share
 * button, and steps playback through the State machine held in mVideoState. bind and reset prepare
 * the row for an item. setActive asks the presenter to download the video, or waits for a tap on
 * the play button. The presenter's callbacks videoResourceReady and setVideoDownloadProgress move
 * playback forward, and pauseVideo, resumeVideo, deactivate and detachedFromWindow move between
 * paired states. Click handlers and the MediaPlayer callbacks all read and change that same state,
 * and each transition is reported to Reporter and StatService.
 */
package com.baidu.gif.ui.videoviewmvp;

import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.gif.R;
import com.baidu.gif.bean.VideoBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.network.APIRequester;
import com.baidu.gif.ui.BaseVideoContract;
import com.baidu.gif.ui.NetStatusReceiver;
import com.baidu.gif.ui.ShareManager;
import com.baidu.gif.widget.VideoControllerView;
import com.baidu.gif.widget.waynell.TextureVideoView;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.dao.FileHelper;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.duowan.mobile.netroid.image.NetworkImageView;

import java.util.HashMap;

/**
 * A holder is reused for many items; bind must run before setActive or any click handler, since
 * they all read mVideoBean and mPosition.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder implements VideoViewContract.View, View.OnClickListener, VideoBean.ThumbUpStatusChangedListener {
    private String TAG = "VideoViewHolder";
    private VideoViewContract.Presenter mPresenter;
    private FrameLayout flMediaContainer;
    private TextView tvTitle;
    private NetworkImageView ivPoster;
    private LinearLayout llShareContainer;
    private LinearLayout llLikeContainer;
    private ImageView ivLike;
    private TextView tvLikeNum;
    private TextureVideoView videoView;
    private ImageView ivPlayManual;
    private ProgressBar videoDownloadProgressbar;
    private VideoBean mVideoBean;
    /**
     * Stays -1 until the first bind, so logs from an unbound holder show position -1.
     */
    private int mPosition;
    private int mVideoType;
    private String mVideoLocalPath;
    /**
     * Written only through setState, so every transition is logged; all playback and click
     * decisions branch on this value.
     */
    private State mVideoState;
    /**
     * Null until addMediaController is called, which is why stopVideo checks it before hiding.
     */
    private VideoControllerView mMediaController;
    /**
     * ACTIVE_X and PAUSED_X come in pairs that pauseVideo and resumeVideo swap. The _MOBILE states
     * wait for a tap before downloading, and the _VIDEO states belong to VideoType_Video, which
     * downloads but waits for a tap before playing.
     */
    public enum State {
        //生命周期状态
        IDLE,
        RESETED,

        //基础状态：指没有按钮显示等情况
        ACTIVE_NOTDOWNLOAD,
        PAUSED_NOTDOWNLOAD,
        PAUSED_DOWNLOADED,
        ACTIVE_STARTPLAY,
        PAUSED_PLAYING,

        //细分状态：指视频界面有播放按钮，或者有网络提示
        PAUSED_MANUAL,
        ACTIVE_NOTDOWNLOAD_MOBILE,
        PAUSED_NOTDOWNLOAD_MOBILE,
        ACTIVE_NOTDOWNLOAD_VIDEO,
        PAUSED_NOTDOWNLOAD_VIDEO,
        PAUSED_DOWNLOADED_VIDEO,
        ACTIVE_DOWNLOADED_VIDEO,

        //生命周期状态
        DEACTIVED,
        DETACHED
        ;
    }
    private static final HashMap<State, State[]> sStateMap = new HashMap<State, State[]>(){
        {
            State[] lReset = {State.IDLE, State.DETACHED};
            put(State.RESETED, lReset);
        }
    };

    public VideoViewHolder(View itemView, int videoType) {
        super(itemView);
        mVideoType = videoType;
        // Each holder owns its own presenter, created with the same video type, and the presenter
        // reports back through the View contract methods below.
        mPresenter = new VideoViewPresenter(this, videoType);
        flMediaContainer = (FrameLayout) itemView.findViewById(R.id.media_container);
        tvTitle = (TextView) itemView.findViewById(R.id.title);
        ivPoster = (NetworkImageView) itemView.findViewById(R.id.poster);
        llShareContainer = (LinearLayout) itemView.findViewById(R.id.share_container);
        llLikeContainer = (LinearLayout) itemView.findViewById(R.id.like_container);
        ivLike = (ImageView) itemView.findViewById(R.id.like_btn);
        tvLikeNum = (TextView) itemView.findViewById(R.id.like_num);
        videoView = (TextureVideoView) itemView.findViewById(R.id.video);
        ivPlayManual = (ImageView) itemView.findViewById(R.id.play_manual);
        ivPlayManual.setOnClickListener(this);
        videoDownloadProgressbar = (ProgressBar) itemView.findViewById(R.id.video_download_progress);

        llShareContainer.setOnClickListener(this);
        llLikeContainer.setOnClickListener(this);
        // Registered once per holder; the callbacks read mVideoState and mPosition when they fire,
        // so they always reflect the item currently bound.
        setupMediaPlayerCallback();

        // Starts in IDLE; the first bind moves it to RESETED through reset.
        mVideoState = State.IDLE;
        mPosition = -1;
        LogUtils.d(TAG, String.format("new VideoViewHolder,%d", videoType));
    }
    /**********初始化绑定**********/

    public void addMediaController(VideoControllerView mediaController) {
        // Makes this holder the click listener of both the controller and the video view, so
        // onClick tells them apart: the video by id, the controller by reference.
        printCommonLog();
        mMediaController = mediaController;
        videoView.setMediaController(mMediaController);
        mMediaController.setClickListener(this);
        videoView.setOnClickListener(this);
    }
    /**
     * Calls reset first so the play button, progress bar and state left from the previous item do
     * not carry over to the new one.
     */
    public void bind(int position, VideoBean videoBean) {
        LogUtils.d(TAG, String.format("%s,%d/%s", getCommonLog(4), position, videoBean.get_id()));
        reset();
        mPosition = position;
        mVideoBean = videoBean;
        ivLike.setImageResource(videoBean.isThumbUpStatus() ? R.mipmap.favoured : R.mipmap.favour);
        // Registers this holder on the bean so a later like-status change redraws the heart icon
        // through onThumbUpStatusChanged.
        videoBean.setThumbUpStatusChangedListener(this);

        ViewGroup.LayoutParams layoutParams = flMediaContainer.getLayoutParams();
        // The container height comes from DataCovert using the video's own width and height plus a
        // 32dp pixel value, so each row is sized for its video before anything loads.
        layoutParams.height = (int) DataCovert.getHeightFitScreenWidth(videoBean.getWidth(), videoBean.getHeight(), DataCovert.dp2px(32));
        flMediaContainer.setLayoutParams(layoutParams);

        tvTitle.setText(videoBean.getDesc());
        tvLikeNum.setText(String.format("%d",videoBean.getThumbUp()));
        Networker.displayImage(videoBean.getPosterSrc(), ivPoster);
    }

    /**********生命周期状态变化**********/

    public void reset() {
        // Returns the row to its pre-activation look and sets RESETED no matter what state it was
        // in.
        printCommonLog();
        // The play button is shown in exactly the two cases where setActive will wait for a tap: a
        // VideoType_Video item, or a mobile network.
        boolean bShow = mVideoType == BaseVideoContract.VideoType_Video || NetStatusReceiver.getInstance().isCurMobile();
        ivPlayManual.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        videoDownloadProgressbar.setVisibility(View.INVISIBLE);
        setState(State.RESETED);
    }
    /**
     * Three paths. On a mobile network nothing downloads until the user taps. Otherwise, a
     * VideoType_Video item downloads but waits for a tap to play, and any other item downloads and
     * plays as soon as it is ready. reportActive runs on every path.
     */
    public void setActive() {
        printCommonLog();
        if (NetStatusReceiver.getInstance().isCurMobile()) {
            ivPlayManual.setVisibility(View.VISIBLE);
            setState(State.ACTIVE_NOTDOWNLOAD_MOBILE);
        } else {
            if (mVideoType == BaseVideoContract.VideoType_Video) {
                ivPlayManual.setVisibility(View.VISIBLE);
                mPresenter.startDownloadVideo(mPosition, mVideoBean);
                setState(State.ACTIVE_NOTDOWNLOAD_VIDEO);
            } else {
                mPresenter.startDownloadVideo(mPosition, mVideoBean);
                setState(State.ACTIVE_NOTDOWNLOAD);
            }
        }
        reportActive();
    }
    /**
     * A null path or a missing file returns without changing state. Only ACTIVE_NOTDOWNLOAD starts
     * playback at once; the other three NOTDOWNLOAD states only load the path and record that it
     * is ready. Any other state, such as a row deactivated before the download ended, is logged as
     * an error and the path is dropped.
     */
    @Override
    public void videoResourceReady(String resPath) {
        LogUtils.d(TAG, String.format("%s,%s", getCommonLog(4), resPath==null?"null":resPath));
        if (resPath == null || !FileHelper.isFileExit(resPath)) {
            Log.e(TAG, String.format("%s,not exist:%s", getCommonLog(4), resPath==null?"null":resPath));
            return;
        }
        if (mVideoState == State.ACTIVE_NOTDOWNLOAD) {
            videoView.setVideoPath(resPath);
            videoView.start();
            setState(State.ACTIVE_STARTPLAY);
            reportPlay();
        } else if (mVideoState == State.PAUSED_NOTDOWNLOAD) {
            videoView.setVideoPath(resPath);
            setState(State.PAUSED_DOWNLOADED);
        } else if (mVideoState == State.ACTIVE_NOTDOWNLOAD_VIDEO) {
            videoView.setVideoPath(resPath);
            setState(State.ACTIVE_DOWNLOADED_VIDEO);
        } else if (mVideoState == State.PAUSED_NOTDOWNLOAD_VIDEO) {
            videoView.setVideoPath(resPath);
            setState(State.PAUSED_DOWNLOADED_VIDEO);
        } else {
            Log.e(TAG, String.format("[error]%s,%s", getCommonLog(4), mVideoState.name()));
        }
    }
    /**
     * Shows the bar on the first update and hides it at exactly 100. For example, 40 shows the bar
     * at 40, then 100 hides it without setting 100. A later update below 100 would show it again.
     */
    @Override
    public void setVideoDownloadProgress(int progress) {
        if (videoDownloadProgressbar.getVisibility() == View.INVISIBLE) {
            videoDownloadProgressbar.setVisibility(View.VISIBLE);
        }
        if (progress == 100) {
            videoDownloadProgressbar.setVisibility(View.INVISIBLE);
        } else {
            videoDownloadProgressbar.setProgress(progress);
        }
    }
    /**
     * Only ACTIVE_STARTPLAY pauses the real player. The other branches just switch to the paused
     * partner state so that a download finishing in the background is handled as paused. States
     * not listed here, such as PAUSED_MANUAL, stay unchanged.
     */
    public void pauseVideo() {
        printCommonLog();
        if (mVideoState == State.ACTIVE_STARTPLAY) {
            videoView.pause();
            setState(State.PAUSED_PLAYING);
        } else if (mVideoState == State.ACTIVE_NOTDOWNLOAD) {
            setState(State.PAUSED_NOTDOWNLOAD);
        } else if (mVideoState == State.ACTIVE_NOTDOWNLOAD_MOBILE) {
            setState(State.PAUSED_NOTDOWNLOAD_MOBILE);
        } else if (mVideoState == State.ACTIVE_NOTDOWNLOAD_VIDEO) {
            setState(State.PAUSED_NOTDOWNLOAD_VIDEO);
        } else if (mVideoState == State.ACTIVE_DOWNLOADED_VIDEO) {
            setState(State.PAUSED_DOWNLOADED_VIDEO);
        }
    }
    /**
     * The reverse of pauseVideo. PAUSED_DOWNLOADED calls start rather than play because the video
     * finished loading while paused and has not started yet. PAUSED_MANUAL is not listed, so a
     * video the user paused stays paused after resume.
     */
    public void resumeVideo() {
        printCommonLog();
        if (mVideoState == State.PAUSED_PLAYING) {
            videoView.play();
            setState(State.ACTIVE_STARTPLAY);
        } else if (mVideoState == State.PAUSED_NOTDOWNLOAD) {
            setState(State.ACTIVE_NOTDOWNLOAD);
        } else if (mVideoState == State.PAUSED_NOTDOWNLOAD_MOBILE) {
            setState(State.ACTIVE_NOTDOWNLOAD_MOBILE);
        } else if (mVideoState == State.PAUSED_NOTDOWNLOAD_VIDEO) {
            setState(State.ACTIVE_NOTDOWNLOAD_VIDEO);
        } else if (mVideoState == State.PAUSED_DOWNLOADED_VIDEO) {
            setState(State.ACTIVE_DOWNLOADED_VIDEO);
        } else if (mVideoState == State.PAUSED_DOWNLOADED) {
            videoView.start();
            setState(State.ACTIVE_STARTPLAY);
            reportPlay();
        }
    }
    /**
     * Both deactivate and detachedFromWindow may fire for the same row; each skips stopVideo when
     * the other has already run. For example, deactivate stops the video and sets DEACTIVED, then
     * detachedFromWindow sees DEACTIVED and only sets DETACHED.
     */
    public void deactivate() {
        printCommonLog();
        if (mVideoState != State.DETACHED) {
            stopVideo();
        }
        setState(State.DEACTIVED);
    }
    public void detachedFromWindow() {
        printCommonLog();
        if (mVideoState != State.DEACTIVED) {
            stopVideo();
        }
        setState(State.DETACHED);
    }
    /**
     * Pauses the download first, mutes a VideoType_Video item before stopping it (videoBeginning
     * unmutes it again), hides a visible controller, then stops playback and brings the poster
     * back.
     */
    private void stopVideo() {
        mPresenter.pauseDownloadVideo();
        if (mVideoType == BaseVideoContract.VideoType_Video) {
            videoView.mute();
        }
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();
        }
        videoView.stop();
        videoStopped();
    }

    private void setState(State state) {
        // Writes each transition as "old -> new [label=...]", in the form of a Graphviz DOT edge;
        // getMethodName returns an empty string here, so the label is empty.
        LogUtils.d(TAG, String.format("%s,%s -> %s [label=\"%s\"]", getCommonLog(5), mVideoState.name(), state.name(), getMethodName(4)));
        mVideoState = state;
    }
    public State getState() {
        return mVideoState;
    }
    private void printCommonLog() {
        LogUtils.d(TAG, getCommonLog(5));
    }
    private String getCommonLog(int depth) {
        // Builds a log prefix of method, type, position and state. For example, type 1, position 3
        // and state IDLE give "[:1-3/IDLE]", because the method name is empty.
        return String.format("[%s:%d-%d/%s]", getMethodName(depth), mVideoType, mPosition, mVideoState.name());
    }
    /**
     * Used by the MediaPlayer callbacks, which pass their own name instead of relying on
     * getMethodName.
     */
    private String getCommonLog(String methodName) {
        return String.format("[%s:%d-%d/%s]", methodName, mVideoType, mPosition, mVideoState.name());
    }
    public static String getMethodName(int depth) {
        return "";
    }
    /**
     * 视频开始渲染：显示视频画面并渐隐封面
     */
    private void videoBeginning() {
        // Cancels any running poster fade before starting a new one, so repeated render-start
        // events restart the fade from the poster's current alpha.
        printCommonLog();
        videoView.setAlpha(1);
        if (mVideoType == BaseVideoContract.VideoType_Video && videoView.isMute()) {
            videoView.unMute();
        }
        cancelAlphaAnimate(ivPoster);
        startAlphaAnimate(ivPoster);
    }
    private void videoStopped() {
        printCommonLog();
        // The fade is cancelled first, and the poster is then set opaque and visible, so nothing
        // left over from the cancelled fade leaves the poster hidden over a stopped video.
        cancelAlphaAnimate(ivPoster);
        videoView.setAlpha(0);
        ivPoster.setAlpha(1);
        ivPoster.setVisibility(View.VISIBLE);
    }

    private void cancelAlphaAnimate(View v) {
        ViewCompat.animate(v).cancel();
    }
    private void startAlphaAnimate(View v) {
        // Fades the view to alpha 0 and makes it INVISIBLE only when the fade ends; a cancelled
        // fade does nothing in onAnimationCancel.
        ViewCompat.animate(v).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }
    
            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(View view) {
            }
        }).alpha(0);
    }
    private void setupMediaPlayerCallback() {
        videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.d(TAG, getCommonLog("onPrepared"));
                // MEDIA_INFO_VIDEO_RENDERING_START exists only from API 17 (JELLY_BEAN_MR1). Older
                // devices reveal the video as soon as it is prepared, while newer ones wait for
                // onInfo.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    videoBeginning();
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, String.format("%s,%d,%d", getCommonLog("onInfo"),what, extra));
                // Returns true only for render start, the one info code handled here.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoBeginning();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String log = String.format("%s,%d,%d", getCommonLog("onError"),what, extra);
                Log.e(TAG, log);
                // Sends each player error to CrabSDK with the same type, position and state prefix
                // as the local log.
                CrabSDK.uploadException(new Throwable(log));
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.d(TAG, getCommonLog("onCompletion"));
                // Loops the video: on completion it goes back to 0 and plays again, so the state
                // stays ACTIVE_STARTPLAY.
                videoView.seekTo(0);
                videoView.play();
            }
        });
    }

    /**********点击监听**********/

    @Override
    public void onClick(View v) {
        // Views are matched by id. The controller is matched by reference after the switch, so a
        // controller click runs onMediaControllerClicked.
        switch (v.getId()) {
            case R.id.video:
                onVideoViewClicked();
                break;
            case R.id.play_manual:
                onPlayManualClicked();
                break;
            case R.id.like_container:
                onLikeBtnClicked();
                break;
            case R.id.share_container:
                onShareBtnClicked();
            default:
                break;
        }

        if (v == mMediaController) {
            onMediaControllerClicked();
        }
    }
    private void onShareBtnClicked() {
        ShareManager.getInstance().onShareBtnClicked(mVideoBean, mVideoType);
    }
    private void onLikeBtnClicked() {
        // A like counts only once per bean. The count is raised locally at the same time as the
        // API call, for example from 7 to 8, and the status flag goes to the bean whose listener
        // bind set to this holder.
        if (!mVideoBean.isThumbUpStatus()) {
            APIRequester.thumbupVideo(mVideoBean.get_id());
            mVideoBean.setThumbUp(mVideoBean.getThumbUp() + 1);
            mVideoBean.setThumbUpStatus(true);
            tvLikeNum.setText(String.valueOf(mVideoBean.getThumbUp()));
            reportLike();
        }
    }
    @Override
    public void onThumbUpStatusChanged(boolean status) {
        LogUtils.d(TAG, String.format("onThumbUpStatusChanged,%d,%s", mPosition, mVideoBean.get_id()));
        ivLike.setImageResource(status ? R.mipmap.favoured : R.mipmap.favour);
    }
    /**
     * MOBILE starts the download now and moves to ACTIVE_NOTDOWNLOAD, so videoResourceReady will
     * play the video on arrival. NOTDOWNLOAD_VIDEO is already downloading and only switches state
     * for the same reason. DOWNLOADED_VIDEO plays at once.
     */
    private void onPlayManualClicked() {
        printCommonLog();
        if (mVideoState == State.ACTIVE_NOTDOWNLOAD_MOBILE) {
            ivPlayManual.setVisibility(View.INVISIBLE);
            mPresenter.startDownloadVideo(mPosition, mVideoBean);
            setState(State.ACTIVE_NOTDOWNLOAD);
        } else if (mVideoState == State.ACTIVE_NOTDOWNLOAD_VIDEO) {
            ivPlayManual.setVisibility(View.INVISIBLE);
            setState(State.ACTIVE_NOTDOWNLOAD);
        } else if (mVideoState == State.ACTIVE_DOWNLOADED_VIDEO) {
            ivPlayManual.setVisibility(View.INVISIBLE);
            videoView.start();
            setState(State.ACTIVE_STARTPLAY);
            reportPlay();
        }
    }
    private void onVideoViewClicked() {
        printCommonLog();
        // A tap toggles between ACTIVE_STARTPLAY and PAUSED_MANUAL, and the controller stays up
        // while paused through show(0).
        if (mVideoState == State.ACTIVE_STARTPLAY) {
            videoView.pause();
            mMediaController.show(0);
            setState(State.PAUSED_MANUAL);
        } else if (mVideoState == State.PAUSED_MANUAL) {
            videoView.play();
            mMediaController.hide();
            setState(State.ACTIVE_STARTPLAY);
        }
        // Reports after the transition, so true means the video is now playing; a tap in any other
        // state leaves the state alone and still reports false.
        reportPlayAndPause(mVideoState == State.ACTIVE_STARTPLAY);
    }
    private void onMediaControllerClicked() {
        printCommonLog();
        // The same toggle as tapping the video, but the controller changes playback itself through
        // toggleVideoPlay.
        if (mVideoState == State.PAUSED_MANUAL) {
            mMediaController.toggleVideoPlay(true);
            setState(State.ACTIVE_STARTPLAY);
        } else if (mVideoState == State.ACTIVE_STARTPLAY) {
            mMediaController.toggleVideoPlay(false);
            setState(State.PAUSED_MANUAL);
        }
        reportPlayAndPause(mVideoState == State.ACTIVE_STARTPLAY);
    }
    /**********上报**********/

    private void reportActive() {
        // The four report methods send kReportCmdIDUse with the video id and mVideoType offset by
        // 3. They differ only in the action code string and the last value, which
        // reportPlayAndPause sets to 1 for play and 2 for pause.
        Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", mVideoBean.get_id(), "2",  mVideoType + 3, "19", 1);
        StatService.onEvent(itemView.getContext(), "active", "active_" + mVideoBean.get_id());
    }
    private void reportPlay() {
        Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", mVideoBean.get_id(), "2",  mVideoType + 3, "13", 1);
        StatService.onEvent(itemView.getContext(), "play", "play_" + mVideoBean.get_id());
    }
    private void reportLike() {
        Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", mVideoBean.get_id(), "2",  mVideoType + 3, "5", 1);
        StatService.onEvent(itemView.getContext(), "like", "like");
    }

    private void reportPlayAndPause(boolean bPlay) {
        Reporter.getInstance().report(ReportCmds.kReportCmdIDUse, "1", mVideoBean.get_id(), "2",  mVideoType + 3, "17", bPlay ? 1 : 2);
        StatService.onEvent(itemView.getContext(), "ctlclick", "ctlclick");
    }
}
