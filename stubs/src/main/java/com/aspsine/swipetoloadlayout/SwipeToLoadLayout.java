// Stand-in for the swipe-to-load library (API as this app calls it): a layout of three children,
// found by the ids swipe_refresh_header, swipe_target and swipe_load_more_footer. Pulling the
// target down past the header's height (or starting a refresh in code) shows the header and calls
// onRefresh; pulling it up past the footer's height (or starting in code) shows the footer and
// calls onLoadMore. The target is moved at once, without an animation.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = 2;
    /** The target moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /** Tallest header / footer measured: the pull needed to start, and the offset while running. */
    private int mRefreshTriggerOffset;
    private int mLoadMoreTriggerOffset;

    private final int mTouchSlop;
    private int mDragMode = DRAG_NONE;
    private float mDownY;
    private float mDragStartY;
    /** Target offset during a drag: positive pulls the header out, negative the footer. */
    private int mDragOffset;

    /**
     * Only this constructor exists here; the library's layout also has one- and three-argument
     * constructors, so this stub can only be inflated from XML.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library's own ids are resources of the app here.
        mHeaderView = findViewById(idOf("swipe_refresh_header"));
        mTargetView = findViewById(idOf("swipe_target"));
        mFooterView = findViewById(idOf("swipe_load_more_footer"));
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** true starts a refresh (unless refresh is off, there is no header, or one runs already). */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (mHeaderView == null || !mRefreshEnabled || mRefreshing) {
                return;
            }
            SwipeTrigger trigger = (SwipeTrigger) mHeaderView;
            trigger.onPrepare();
            // The library reports onMove at each step of its scroll out, but here the header gets
            // the full offset in one call.
            trigger.onMove(mRefreshTriggerOffset, false, true);
            startRefresh();
        } else if (mRefreshing) {
            // The library calls onComplete, scrolls the header back while calling onMove with
            // isComplete true, and only then calls onReset; here onComplete and onReset come back
            // to back and isComplete is never true.
            mRefreshing = false;
            ((SwipeTrigger) mHeaderView).onComplete();
            ((SwipeTrigger) mHeaderView).onReset();
            requestLayout();
        }
    }

    /** true starts a load-more (unless load-more is off, there is no footer, or one runs already). */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mFooterView == null || !mLoadMoreEnabled || mLoadingMore) {
                return;
            }
            SwipeTrigger trigger = (SwipeTrigger) mFooterView;
            trigger.onPrepare();
            // As with the header, the footer gets the full offset in one onMove call instead of
            // one call per scroll step.
            trigger.onMove(mLoadMoreTriggerOffset, false, true);
            startLoadMore();
        } else if (mLoadingMore) {
            // onComplete and onReset reach the footer back to back, with no scroll back and no
            // onMove with isComplete true between them, unlike the library.
            mLoadingMore = false;
            ((SwipeTrigger) mFooterView).onComplete();
            ((SwipeTrigger) mFooterView).onReset();
            requestLayout();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    private void startRefresh() {
        mRefreshing = true;
        requestLayout();
        ((SwipeRefreshTrigger) mHeaderView).onRefresh();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mLoadingMore = true;
        requestLayout();
        ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return mDragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here.
                mDownY = ev.getY();
                mDragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mDragMode != DRAG_NONE) {
                    drag(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(float y) {
        if (mDragMode != DRAG_NONE || mRefreshing || mLoadingMore || mTargetView == null) {
            return;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && mHeaderView != null && mRefreshEnabled
                && !mTargetView.canScrollVertically(-1)) {
            mDragMode = DRAG_REFRESH;
            ((SwipeTrigger) mHeaderView).onPrepare();
        } else if (dy < -mTouchSlop && mFooterView != null && mLoadMoreEnabled
                && !mTargetView.canScrollVertically(1)) {
            mDragMode = DRAG_LOAD_MORE;
            ((SwipeTrigger) mFooterView).onPrepare();
        } else {
            return;
        }
        mDragStartY = y;
        mDragOffset = 0;
    }

    private void drag(float y) {
        int offset = (int) ((y - mDragStartY) * DRAG_RATE);
        if (mDragMode == DRAG_REFRESH) {
            mDragOffset = Math.max(offset, 0);
            ((SwipeTrigger) mHeaderView).onMove(mDragOffset, false, false);
        } else {
            mDragOffset = Math.min(offset, 0);
            ((SwipeTrigger) mFooterView).onMove(-mDragOffset, false, false);
        }
        requestLayout();
    }

    private void endDrag() {
        int mode = mDragMode;
        int pulled = Math.abs(mDragOffset);
        mDragMode = DRAG_NONE;
        mDragOffset = 0;
        if (mode == DRAG_REFRESH) {
            ((SwipeTrigger) mHeaderView).onRelease();
            if (pulled >= mRefreshTriggerOffset) {
                startRefresh();
            } else {
                ((SwipeTrigger) mHeaderView).onReset();
            }
        } else if (mode == DRAG_LOAD_MORE) {
            ((SwipeTrigger) mFooterView).onRelease();
            if (pulled >= mLoadMoreTriggerOffset) {
                startLoadMore();
            } else {
                ((SwipeTrigger) mFooterView).onReset();
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mTargetView != null) {
            mTargetView.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mRefreshTriggerOffset = Math.max(mRefreshTriggerOffset, mHeaderView.getMeasuredHeight());
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
            mLoadMoreTriggerOffset = Math.max(mLoadMoreTriggerOffset, mFooterView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset;
        if (mDragMode != DRAG_NONE) {
            offset = mDragOffset;
        } else if (mRefreshing) {
            offset = mRefreshTriggerOffset;
        } else if (mLoadingMore) {
            offset = -mLoadMoreTriggerOffset;
        } else {
            offset = 0;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mTargetView != null) {
            mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(),
                    top + mTargetView.getMeasuredHeight());
        }
        if (mFooterView != null) {
            mFooterView.layout(left, bottom, left + mFooterView.getMeasuredWidth(),
                    bottom + mFooterView.getMeasuredHeight());
        }
    }
}
