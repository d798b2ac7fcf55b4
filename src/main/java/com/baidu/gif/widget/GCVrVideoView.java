/*
 * Adapts the VR VideoView to MediaPlayerControl so a MediaController can drive it. It reports no
 * pause, no seeking and zero buffer and audio session values. The chosen VR mode is remembered so
 * start can re-apply it once playback runs.
 */
package com.baidu.gif.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.gif.widget.ijkplayer.MediaController;
import com.baidu.gif.widget.ijkplayer.control.MediaPlayerControl;
import com.baidu.vr.player.VideoView;

public class GCVrVideoView extends VideoView implements MediaPlayerControl{

    private MediaController mediaController;
    /**
     * Set by enterVrMode and cleared by exitVrMode; start reads it to restore the mode.
     */
    private boolean vrModeEntered;

    public GCVrVideoView(Context context) {
        super(context);
    }

    public GCVrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the controller to this view and enables it only while in a playback state.
     */
    public void updateMediaController() {
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public void enterVrMode() {
        vrModeEntered = true;
        super.enterVrMode();
    }

    @Override
    public void exitVrMode() {
        vrModeEntered = false;
        super.exitVrMode();
    }

    /**
     * Tells the controller pause is unavailable.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    /**
     * Starts only when already in a playback state; otherwise does nothing.
     */
    @Override
    public void tryStart() {
        if (isInPlaybackState()) {
            start();
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Hides the old controller before the new one is bound.
     */
    public void setMediaController(MediaController mediaController) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        this.mediaController = mediaController;
        updateMediaController();
    }

    @Override
    public void start() {
        super.start();
        // re-apply the last chosen mode once playback runs
        if (isInPlaybackState()) {
            if (vrModeEntered) {
                enterVrMode();
            } else {
                exitVrMode();
            }
        }
    }
}
