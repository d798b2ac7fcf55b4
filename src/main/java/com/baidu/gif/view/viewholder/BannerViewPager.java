/*
 * Shows a row of network images in a ViewPager that loops both ways, with one selection dot per
 * image when there are two or more. Positions map to images by modulo, and setImages starts from a
 * large multiple of the image count so there is room to swipe in either direction. Auto-advance is
 * a chain of handler posts: startScroll schedules autoScrollTask, and each settle to idle calls
 * startScroll again. Touch down and other touch actions stop the chain, and touch up restarts it.
 * Shown and tapped images go to a BannerPresenter, so setPresenter must be called before
 * setImages; the presenter calls back to open a web page, show a download dialog or install an
 * apk.
 */
package com.baidu.gif.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.gif.R;
import com.baidu.gif.presenter.BannerPresenter;
import com.baidu.gif.view.BannerView;
import com.baidu.gif.view.activity.WebViewActivity;
import com.baidu.sw.library.network.Networker;
import com.duowan.mobile.netroid.image.NetworkImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends LinearLayout implements BannerView {
    /**
     * Delay in milliseconds before each auto-advance; it is also the extra wait on the very first
     * start.
     */
    static int SCROLL_INTERVAL = 3000;
    boolean autoPlay = false;
    /**
     * Set when the user starts dragging and cleared on idle or by the first page selected during
     * that drag, so onPageSelected can tell user swipes from timed ones.
     */
    boolean isDragging = false;
    /**
     * Stays true until startScroll first runs with images; that first run waits one extra interval
     * before the post chain begins.
     */
    boolean firstScrollPending = true;
    /**
     * Image URLs for Networker.displayImage; setImages replaces this reference with the caller's
     * list.
     */
    private List<String> images = new ArrayList<String>();
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    /**
     * One dot per image, in image order, filled only when there are at least two images.
     */
    private List<View> dotViews = new ArrayList<View>();
    private BannerPresenter presenter;
    private Handler handler = new Handler();
    private PagerAdapter adapter;
    /**
     * Adapter position, not image index; the image index is currentPosition % images.size(), so
     * with 3 images position 30000 shows image 0.
     */
    private int currentPosition;
    private FixedSpeedScroller scroller;
    /**
     * autoPlay is never set true in the code shown, so this task does not re-post itself. The next
     * tick comes from the IDLE state in onPageScrollStateChanged, which calls startScroll again
     * once the scroll settles.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Moves one adapter page past the shown one; with one image the position is kept,
                // so setItem re-shows the same page and reports it again.
                currentPosition = viewPager.getCurrentItem() + 1;
            }
            setItem();
            if (autoPlay) {
                handler.postDelayed(autoScrollTask, SCROLL_INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates into this LinearLayout, which provides the pager and dot row found next.
        LayoutInflater.from(context).inflate(R.layout.view_page_tags, this);
        viewPager = (ViewPager) this.findViewById(R.id.tags_view_page);
        dotContainer = (LinearLayout) this.findViewById(R.id.dots);

        adapter = new PagerAdapter() {
            private int realCount() {
                return images.size();
            }

            @Override
            public int getCount() {
                // More than one image gives an effectively endless count, so the user can swipe
                // both ways from the middle start position set in setImages. None gives no page.
                return images.size() <= 1 ? images.size() : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so pages load the new URLs even at unchanged positions.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Wraps the adapter position onto the list, e.g. position 30001 with 3 images
                // gives index 1.
                int index = position % realCount();
                NetworkImageView imageView = new NetworkImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Networker.displayImage(images.get(index), imageView);
                // The adapter position is kept on the view so the tap handler can work out which
                // page was hit.
                imageView.setTag(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                if (view instanceof View) {
                    container.removeView((View) view);
                }
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isDragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        isDragging = false;
                        // Restarting on idle keeps auto-advance going after both user swipes and
                        // timed page changes.
                        BannerViewPager.this.startScroll();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes so the next timed advance starts from
                // the page the user left.
                currentPosition = position;
                if (dotViews.size() > 0) {
                    for (View dot : dotViews) {
                        dot.setSelected(false);
                    }
                    dotViews.get(getRealIndex()).setSelected(true);
                }
                // A page reached by dragging is reported to the presenter. The flag is cleared so
                // this happens once per drag.
                if (isDragging) {
                    isDragging = false;
                    BannerViewPager.this.setItem();
                }
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            // Coordinates of the last down event, compared with the up event to tell a tap from a
            // swipe.
            int downX, downY, upX, upY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Screen coordinates, as isViewAtX compares with the pages' screen positions.
                        downX = (int) event.getRawX();
                        downY = (int) event.getY();
                        // Stopping here keeps the timer from moving the page under the finger.
                        BannerViewPager.this.stopScroll();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = (int) event.getRawX();
                        upY = (int) event.getY();
                        // Falls back to the current page if no child spans the tap point.
                        int clickPosition = currentPosition;
                        // a short movement counts as a tap on the page under the finger, if there
                        // are pages
                        if (!images.isEmpty() && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                            // The pager's children are the current page and its neighbours; the
                            // one whose screen span holds upX is taken as tapped, and its tag
                            // modulo the count gives the image, e.g. tag 30002 with 3 images gives
                            // image 2.
                            int count = viewPager.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View child = viewPager.getChildAt(i);
                                if (isViewAtX(child, upX)) {
                                    clickPosition = (Integer) child.getTag();
                                    break;
                                }
                            }
                            presenter.onImageClick(clickPosition % images.size());
                        }
                        BannerViewPager.this.startScroll();
                        break;
                    }
                    // Moves, cancels and other actions stop the timer; after a cancel it resumes
                    // only when the pager next reports idle.
                    default: {
                        BannerViewPager.this.stopScroll();
                    }

                }
                // Returning false leaves the event to ViewPager so swiping still works.
                return false;
            }
        });

        // Every page change, timed or by setCurrentItem, animates over 500 ms.
        scroller = new FixedSpeedScroller(context);
        scroller.setDuration(500);
        scroller.attachToViewPager(viewPager);
    }

    /**
     * Tests the half-open span [left, left + width) on screen, so a point on a shared edge belongs
     * to the right-hand page; a null view gives false.
     */
    private boolean isViewAtX(View view, int x) {
        boolean result = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int startX = location[0];
            int endX = startX + view.getWidth();
            if (x < startX || x >= endX) result = false;
            else result = true;
        }
        return result;
    }

    /**
     * Clearing all pending posts first keeps at most one advance waiting.
     */
    private void restartAutoScroll() {
        stopAutoScroll();
        handler.postDelayed(autoScrollTask, SCROLL_INTERVAL);
    }

    private void stopAutoScroll() {
        autoPlay = false;
        // Also drops the first start's delayed restart, so a banner hidden at once stays still.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps the adapter position to an index into images and dotViews.
     */
    private int getRealIndex() {
        return currentPosition % images.size();
    }

    /**
     * Shows currentPosition and reports its image as shown.
     */
    private void setItem() {
        // Scrolls to currentPosition and then reports its image index to the presenter.
        viewPager.setCurrentItem(currentPosition);
        presenter.onImageShow(getRealIndex());
    }

    @Override
    public void startScroll() {
        // With no images there is nothing to advance to.
        if (images.isEmpty()) {
            return;
        }
        // The first start waits one interval before restartAutoScroll, which waits another, so
        // with 3000 ms the first advance comes after about 6000 ms.
        if (firstScrollPending) {
            firstScrollPending = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartAutoScroll();
                }
            }, SCROLL_INTERVAL);
        } else {
            restartAutoScroll();
        }
    }

    @Override
    public void stopScroll() {
        autoPlay = false;
        stopAutoScroll();
    }

    @Override
    public void setImages(List<String> images) {
        this.stopScroll();
        // An empty list stops scrolling but leaves the old images and pages in place.
        if (images.size() == 0) return;
        // imagesDirty stays true unless the sizes match and every URL equals the old one in order;
        // an unchanged list only refreshes the pages.
        boolean imagesDirty = true;
        if (this.images.size() == images.size()) {
            for (int i = 0; i < this.images.size(); ++i) {
                if (!this.images.get(i).equals(images.get(i))) {
                    imagesDirty = true;
                    break;
                }
                imagesDirty = false;
            }
        }
        if (!imagesDirty) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Clears the old list object in place, which also empties a list passed to an earlier
        // setImages call, since that list is held by reference.
        this.images.clear();
        dotContainer.removeAllViews();
        dotViews.clear();
        this.images = images;
        // Setting the adapter again makes ViewPager drop its pages and read the new count.
        viewPager.setAdapter(adapter);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < this.images.size(); ++i) {
            if (this.images.size() > 1) {
                View dot = inflater.inflate(R.layout.view_dot, this, false);
                dotContainer.addView(dot);
                dotViews.add(dot);
            }
        }
        if (dotViews.size() > 0) {
            dotViews.get(0).setSelected(true);
        }
        if (this.images.size() > 1) {
            // A multiple of the count maps to image 0 and leaves 10000 full rounds to swipe left;
            // e.g. 4 images give 40000.
            currentPosition = 10000 * this.images.size();
        } else {
            currentPosition = 0;
        }
        adapter.notifyDataSetChanged();
        setItem();
    }

    /**
     * Wires both ways, so the presenter can call back through BannerView.
     */
    public void setPresenter(BannerPresenter presenter) {
        this.presenter = presenter;
        presenter.setView(this);
    }

    @Override
    public void navigate(Bundle bundle) {
        Context context = getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through yes or no; each button dismisses
     * it and then tells the presenter.
     */
    @Override
    public void showInstallTip(String title) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, this, false);
        ((TextView) view.findViewById(R.id.title)).setText(context.getString(R.string.download_title, title));
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.onYesClick();
            }
        });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.onNoClick();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void installApk(String downloadFileUrl) {
        BaseAdFeedViewHolder.installApk(getContext(), downloadFileUrl);
    }


    /**
     * Gives every scroll the same duration, whatever duration ViewPager asks for; the 2000 ms
     * default is set to 500 by the banner.
     */
    public class FixedSpeedScroller extends Scroller {
        private int duration = 2000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // the requested duration is ignored in favour of the fixed one
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Swaps ViewPager's private scroller field by reflection; if that fails the stack trace is
         * printed and the pager keeps its own scroller and speed.
         */
        public void attachToViewPager(ViewPager viewPager) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
