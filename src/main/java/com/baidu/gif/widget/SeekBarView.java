/*
 * A horizontal seek bar that shows progress by setting the width of a child view in proportion to
 * progress over max. The touch position is mapped to 0..max and reported as start on down, change
 * on move, and stop on up or cancel. The listener is called without a null check, so it must be
 * set before the first touch.
 */
package com.baidu.gif.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.gif.R;

public class SeekBarView extends FrameLayout {
    /**
     * Upper end of the progress range; progress runs from 0 to this value.
     */
    private int max = 1000;
    private OnSeekBarChangeListener listener;
    private View progressView;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_seekbar, this);
        progressView = findViewById(R.id.progress);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        // Scales x to the range, e.g. width 500, max 1000 and x 125 give 250; multiplying before
        // dividing keeps integer precision.
        int progress = currentX * max / getWidth();
        if (progress > max) {
            // A touch past the right edge maps to max.
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setProgress(progress);
                listener.onStartTracking(SeekBarView.this);
                // Keeps a scrolling parent from taking the gesture while the user drags.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int selfWidth = getWidth();
                ViewGroup.LayoutParams params = progressView.getLayoutParams();
                params.width = selfWidth * progress / max;
                progressView.setLayoutParams(params);
                listener.onProgressChanged(SeekBarView.this, progress);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setProgress(progress);
                listener.onStopTracking(SeekBarView.this, progress);
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * No progress value is stored; the width is worked out from the current view width, so before
     * layout it comes out 0.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            int selfWidth = getWidth();
            ViewGroup.LayoutParams params = progressView.getLayoutParams();
            params.width = selfWidth * progress / max;
            progressView.setLayoutParams(params);
        }
    }

    public interface OnSeekBarChangeListener {
        void onStartTracking(SeekBarView bar);

        void onProgressChanged(SeekBarView bar, int progress);

        void onStopTracking(SeekBarView bar, int progress);
    }
}
