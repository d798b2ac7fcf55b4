/*
 * Binds a video content item: title, poster, download progress, a mobile-network tip and a
 * TextureVideoView with a controller overlay. The presenter drives playback through startVideo,
 * stopVideo, resumeVideo and pauseVideo. Button taps, video and controller taps, and player
 * callbacks report back to mPresenter cast to VideoFeedPresenter. Layering is handled with
 * bringToFront: onPrepared lifts the video above the poster, stopVideo lifts the poster again, and
 * the controller is lifted last each time. Video taps are off from startVideo until onPrepared.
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
import com.baidu.gif.presenter.VideoFeedPresenter;
import com.baidu.gif.view.VideoFeedView;
import com.baidu.gif.widget.VideoControllerView;
import com.baidu.gif.widget.waynell.TextureVideoView;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.utils.DataCovert;
import com.duowan.mobile.netroid.image.NetworkImageView;

/**
 * 视频图文Feed.
 *
 */
public class VideoFeedViewHolder extends BaseContentFeedViewHolder implements VideoFeedView {

    /**
     * The no-argument Handler posts to the Looper of the thread that builds the holder, so the
     * delayed start, resume and layering steps run there.
     */
    private Handler mHandler = new Handler();

    private FrameLayout mMediaContainer;
    private ProgressBar mProgressBar;
    private NetworkImageView mPosterImageView;
    private TextureVideoView mVideoView;
    private ImageView mPlayManual;
    private View mPlayContinue;
    private VideoControllerView mVideoController;

    public VideoFeedViewHolder(final View rootView) {
        super(rootView);

        mMediaContainer = getView(R.id.media_container);

        mProgressBar = getView(R.id.video_download_progress);

        mPosterImageView = getView(R.id.poster);

        mVideoView = getView(R.id.video);
        mPlayManual = getView(R.id.play_manual);
        mPlayContinue = getView(R.id.play_continue);

        // Created from the video view's context rather than looked up by id like the other views.
        mVideoController = new VideoControllerView(mVideoView.getContext());

        mVideoView.setMediaController(mVideoController);
        mVideoView.setLooping(false);

        // Both play buttons cast mPresenter without a null check, so a VideoFeedPresenter must be
        // attached before they can be tapped.
        mPlayManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoFeedPresenter)mPresenter).playManual();
            }
        });
        mPlayContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoFeedPresenter)mPresenter).playContinue();
            }
        });


        mVideoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Taps are re-enabled and the presenter notified first. Only 200 ms later is the
                // video raised and then the controller, so the controller ends on top and the
                // poster hides the video until then.
                mVideoView.setClickable(true);
                if (mPresenter != null) {
                    ((VideoFeedPresenter)mPresenter).onVideoPrepared();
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
                // Rewinding and showing the controller lets a controller tap, which acts only when
                // nothing plays, restart playback via onManualPlay.
                mVideoView.seekTo(0);
                mVideoController.show(0);
                if (mPresenter != null) {
                    ((VideoFeedPresenter)mPresenter).onVideoCompletion();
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
                // The error is just passed to the presenter. Returning false, as onInfo does,
                // leaves it unmarked as handled.
                if (mPresenter != null) {
                    ((VideoFeedPresenter)mPresenter).onVideoError();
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
                // The controller is shown on each tap. A pause is reported only if the video was
                // playing, so a tap on a paused video just reveals the controls.
                mVideoController.show(0);
                if (mVideoView.isPlaying()) {
                    ((VideoFeedPresenter)mPresenter).onManualPause();
                }
            }
        });
        // Taps stay disabled until onPrepared, so the pause path cannot run before the player is
        // ready. This comes after setOnClickListener, which makes the view clickable.
        mVideoView.setClickable(false);

        mVideoController.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.isPlaying()) {
                    ((VideoFeedPresenter)mPresenter).onManualPlay();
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
        // The height is taken from DataCovert.getHeightFitScreenWidth given width, height and
        // twice item_video_padding. A 10 px padding, for example, passes 20. The value is
        // truncated to int and only the height changes.
        layoutParams.height = (int)DataCovert.getHeightFitScreenWidth(width, height, 2 * videoPadding);
        mMediaContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void setTitle(String title) {
        TextView tv = getView(R.id.title);
        // A null or empty title hides the view with GONE. Otherwise VISIBLE is restored in case a
        // previous call hid it.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the space reserved, while the mobile tip uses GONE and frees it.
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
        // Taps go off, any playback stops and the controller hides before the new path is set.
        // start follows 50 ms later, and taps return in onPrepared.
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
        // After stopping, the poster covers the video again and the controller is lifted above it,
        // reversing onPrepared's layering.
        mPosterImageView.bringToFront();
        mVideoController.bringToFront();
    }

    @Override
    public void resumeVideo() {
        // toggleVideoPlay flips the play state, so it runs only when not playing, after 50 ms.
        // pauseVideo likewise toggles only while playing.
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
