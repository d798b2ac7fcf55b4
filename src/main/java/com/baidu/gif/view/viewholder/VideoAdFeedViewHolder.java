/*
 * Binds a video ad item: title, poster, download progress, a mobile-network tip and a
 * TextureVideoView with a controller overlay. The presenter drives playback through startVideo,
 * stopVideo, resumeVideo and pauseVideo. Button taps, video and controller taps, and player
 * callbacks report back to mPresenter cast to VideoAdFeedPresenter. Layering is handled with
 * bringToFront: onPrepared raises the video above the poster, stopVideo raises the poster again,
 * and the controller is raised last each time. Video taps stay disabled from startVideo until
 * onPrepared.
 */
package com.baidu.gif.view.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.gif.R;
import com.baidu.gif.presenter.VideoAdFeedPresenter;
import com.baidu.gif.view.VideoAdFeedView;
import com.baidu.gif.widget.VideoControllerView;
import com.baidu.gif.widget.waynell.TextureVideoView;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.utils.DataCovert;
import com.duowan.mobile.netroid.image.NetworkImageView;

/**
 * 视频广告图文Feed.
 *
 */
public class VideoAdFeedViewHolder extends BaseAdFeedViewHolder implements VideoAdFeedView {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * start, resume and layering steps run there.
     */
    private Handler mHandler = new Handler();

    private FrameLayout mMediaContainer;
    private ProgressBar mProgressBar;
    private NetworkImageView mPosterImageView;
    private TextureVideoView mVideoView;
    private ImageView mPlayManual;
    private View mPlayContinue;
    private VideoControllerView mVideoController;

    public VideoAdFeedViewHolder(final View rootView) {
        super(rootView);

        mMediaContainer = getView(R.id.media_container);

        mProgressBar = getView(R.id.video_download_progress);

        mPosterImageView = getView(R.id.poster);

        mVideoView = getView(R.id.video);
        mPlayManual = getView(R.id.play_manual);
        mPlayContinue = getView(R.id.play_continue);

        // Built in code from the video view's context, unlike the other views, which are looked up
        // by id.
        mVideoController = new VideoControllerView(mVideoView.getContext());

        mVideoView.setMediaController(mVideoController);
        mVideoView.setLooping(false);

        // The play buttons cast mPresenter without a null check, so a VideoAdFeedPresenter must be
        // attached before they can be tapped.
        mPlayManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoAdFeedPresenter)mPresenter).playManual();
            }
        });
        mPlayContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoAdFeedPresenter)mPresenter).playContinue();
            }
        });


        mVideoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Taps come back first, then the presenter is told. After 200 ms the video is
                // raised, then the controller, so the controller stays on top and the poster
                // covers the video until then.
                mVideoView.setClickable(true);
                if (mPresenter != null) {
                    ((VideoAdFeedPresenter)mPresenter).onVideoPrepared();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.bringToFront();
                        mVideoController.bringToFront();
                    }
                }, 200);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding and showing the controller means a controller tap, which acts only
                // when not playing, can replay through onManualPlay.
                mVideoView.seekTo(0);
                mVideoController.show(0);
                if (mPresenter != null) {
                    ((VideoAdFeedPresenter)mPresenter).onVideoCompletion();
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are only forwarded to the presenter. Like onInfo, it returns false, so
                // the event is not marked handled.
                if (mPresenter != null) {
                    ((VideoAdFeedPresenter)mPresenter).onVideoError();
                }
                return false;
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap shows the controller. A pause is reported only while playing, so
                // tapping a paused video just reveals the controls.
                mVideoController.show(0);
                if (mVideoView.isPlaying()) {
                    ((VideoAdFeedPresenter)mPresenter).onManualPause();
                }
            }
        });
        // Taps are disabled until onPrepared, so the pause path in the click listener can't run
        // before the player is ready. This comes after setOnClickListener, which makes the view
        // clickable.
        mVideoView.setClickable(false);

        mVideoController.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.isPlaying()) {
                    ((VideoAdFeedPresenter)mPresenter).onManualPlay();
                }
            }
        });
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mMediaContainer.getLayoutParams();
        Context context = getConvertView().getContext();
        Resources resources = context.getResources();
        int videoPadding = resources.getDimensionPixelOffset(R.dimen.item_video_padding);
        // The height comes from DataCovert.getHeightFitScreenWidth with the video size and twice
        // item_video_padding. For example, a 12 px padding passes 24. The result is truncated to
        // int and the width is left as is.
        layoutParams.height = (int)DataCovert.getHeightFitScreenWidth(width, height, 2 * videoPadding);
        mMediaContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void setTitle(String title) {
        TextView tv = getView(R.id.title);
        // A null or empty title collapses the view. The else branch restores VISIBLE in case an
        // earlier call set GONE.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout, whereas the mobile tip uses GONE.
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setManualVisible(boolean visible) {
        mPlayManual.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPoster(String posterUrl) {
        Networker.displayImage(posterUrl, mPosterImageView);
    }

    @Override
    public void setMobileTipVisible(boolean visible) {
        View mobileTip = getView(R.id.mobile_tip);
        mobileTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startVideo(String videoUrl) {
        // Taps are disabled, current playback is stopped and the controller hidden before the new
        // path is set. start then runs 50 ms later.
        mVideoView.setClickable(false);
        mVideoView.stop();
        mVideoController.hide();
        mVideoView.setVideoPath(videoUrl);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.start();
            }
        }, 50);
    }

    @Override
    public void stopVideo() {
        mVideoView.stop();
        mVideoController.hide();
        // The poster goes back over the video, then the controller above it, undoing the layering
        // from onPrepared.
        mPosterImageView.bringToFront();
        mVideoController.bringToFront();
    }

    @Override
    public void resumeVideo() {
        // toggleVideoPlay flips state, so isPlaying guards it. Resume toggles only when not
        // playing, after 50 ms, and pauseVideo toggles immediately, only when playing.
        if (!mVideoView.isPlaying()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.toggleVideoPlay();
                }
            }, 50);
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoView.isPlaying()) {
            mVideoView.toggleVideoPlay();
        }
    }
}
