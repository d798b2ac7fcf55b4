/*
 * Shows three message tabs (replies, likes and hot comments), each a ListFragment inside a
 * ViewPager tied to a TabLayout. MessagePresenter feeds items, badge counts and toasts through the
 * MessageView methods. onCreate reuses any fragments restored by the FragmentManager, matched by
 * their "index" argument. If none were restored, the fragment fields stay null until initFragments
 * runs, and the pager's getItem returns them as they are. One tab index selects the fragment, its
 * TAB_TITLES entry, its title TextView and its BadgeView, so these must keep the same order. The
 * presenter is set active in onResume and in the comment fragment's onCreated, and inactive in
 * onPause.
 */
package com.baidu.gif.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.presenter.CommentItemPresenter;
import com.baidu.gif.presenter.MessagePresenter;
import com.baidu.gif.view.MessageView;
import com.baidu.gif.view.fragment.ListFragment;
import com.baidu.gif.widget.BadgeView;
import com.baidu.sw.library.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity implements MessageView {

    /**
     * Read in onResume; a value of -1 or one at or above the tab count leaves the current page
     * unchanged.
     */
    public static final String TAB_EXTRA = "ToTab";

    /**
     * Its length sets the page count, the offscreen limit and the valid range of TAB_EXTRA.
     */
    private static final String[] TAB_TITLES = new String[]{"回复我的", "给我赞的", "我的热辣辣"};

    /**
     * These act as constants: each is a position in TAB_TITLES and the "index" argument stored in
     * the matching fragment.
     */
    private static int COMMENT_TAB_INDEX = 0;
    private static int LIKE_TAB_INDEX = 1;
    private static int HOT_COMMENT_TAB_INDEX = 2;

    private MessagePresenter messagePresenter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ListFragment commentFragment;
    private ListFragment likeFragment;
    private ListFragment hotCommentFragment;
    /**
     * Filled by initTabViews in tab order and indexed by tab position; both stay null until it
     * runs, which the badge setters check.
     */
    private List<TextView> tabTitleViews;
    private List<BadgeView> tabBadges;
    private int selectedTabColor;
    private int normalTabColor;
    /**
     * Created in onCreate on the main thread and used only to retry the empty-view setup.
     */
    private Handler handler;

    /**
     * Needs the tabs that setupWithViewPager creates, so it runs near the end of onCreate. The
     * view is inflated without a parent because setCustomView attaches it.
     */
    private void initTabViews() {
        tabTitleViews = new ArrayList<>();
        tabBadges = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = LayoutInflater.from(this).inflate(R.layout.view_tab_title_layout,
                        null);
                TextView tvTitle = (TextView) tabView.findViewById(R.id.tv_title);
                tvTitle.setText(TAB_TITLES[i]);
                tabTitleViews.add(tvTitle);
                tab.setCustomView(tabView);

                BadgeView badge = new BadgeView(this);
                // 徽标挂在标签视图的父视图上
                badge.setTargetView((View) tabView.getParent());
                badge.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tabBadges.add(badge);
            }
        }
    }

    private void updateTabStyles() {
        // Tells the presenter which tab is current, then gives that tab the primary colour in bold
        // and every other tab the normal colour in the default typeface.
        int currentTab = getCurrentTab();
        messagePresenter.onTabSelected(currentTab);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i != currentTab) {
                tabTitleViews.get(i).setTextColor(normalTabColor);
                tabTitleViews.get(i).setTypeface(Typeface.DEFAULT);
            } else {
                tabTitleViews.get(i).setTextColor(selectedTabColor);
                tabTitleViews.get(i).setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    @Override
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setCurrentTab(int index) {
        // When the page changes, the pager's onPageSelected fires, so the tab styles and the
        // presenter update as well.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void showToast(int resId, boolean isLong) {
        Toast.makeText(this, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openComment(Bundle args) {
        Intent intent = new Intent(this, CommentActivity.class);
        // The NEW_TASK flag is added to every launch of the comment screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void initFragments(Bundle messageConfig, Bundle likeConfig, Bundle hotCommentConfig) {
        commentFragment = new ListFragment();
        // The "index" is written into the caller's bundle so that a fragment restored after
        // recreation can be matched in onCreate.
        messageConfig.putInt("index", COMMENT_TAB_INDEX);
        commentFragment.setArguments(messageConfig);
        commentFragment.setCallback(new ListFragment.ListCallback() {
            @Override
            public void onCreated(ListFragment listFragment) {
                messagePresenter.setCommentSource(listFragment.getDataSource());
                // Only the comment fragment marks the presenter active once its data source
                // exists; the other two only register their sources.
                messagePresenter.setActive(true);
            }
        });

        likeFragment = new ListFragment();
        likeConfig.putInt("index", LIKE_TAB_INDEX);
        likeFragment.setArguments(likeConfig);
        likeFragment.setCallback(new ListFragment.ListCallback() {
            @Override
            public void onCreated(ListFragment listFragment) {
                messagePresenter.setLikeSource(listFragment.getDataSource());
            }
        });

        hotCommentFragment = new ListFragment();
        hotCommentConfig.putInt("index", HOT_COMMENT_TAB_INDEX);
        hotCommentFragment.setArguments(hotCommentConfig);
        hotCommentFragment.setCallback(new ListFragment.ListCallback() {
            @Override
            public void onCreated(ListFragment listFragment) {
                messagePresenter.setHotCommentSource(listFragment.getDataSource());
            }
        });
    }

    @Override
    public void addCommentData(CommentItemPresenter comment) {
        commentFragment.addData(comment);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setCommentBadgeCount(int count) {
        // Before initTabViews the lists are null and the count is dropped. A count of 0 hides the
        // badge with INVISIBLE, which keeps its layout slot; any other count shows it.
        if (tabBadges != null) {
            if (count == 0) {
                tabBadges.get(COMMENT_TAB_INDEX).setVisibility(View.INVISIBLE);
            } else {
                tabBadges.get(COMMENT_TAB_INDEX).setVisibility(View.VISIBLE);
                tabBadges.get(COMMENT_TAB_INDEX).setBadgeMargin(37, 2, 0, 0);
                tabBadges.get(COMMENT_TAB_INDEX).setBadgeCount(count);
            }
        }
    }

    @Override
    public void addLikeData(CommentItemPresenter like) {
        likeFragment.addData(like);
    }

    @Override
    public void addHotCommentData(CommentItemPresenter comment) {
        hotCommentFragment.addData(comment);
    }

    @Override
    public void setLikeBadgeCount(int likeCount) {
        if (tabBadges != null) {
            if (likeCount == 0) {
                tabBadges.get(LIKE_TAB_INDEX).setVisibility(View.INVISIBLE);
            } else {
                tabBadges.get(LIKE_TAB_INDEX).setVisibility(View.VISIBLE);
                tabBadges.get(LIKE_TAB_INDEX).setBadgeMargin(37, 2, 0, 0);
                tabBadges.get(LIKE_TAB_INDEX).setBadgeCount(likeCount);
            }
        }
    }

    @Override
    public void setHotCommentBadgeCount(int hotCommentCount) {
        if (tabBadges != null) {
            if (hotCommentCount == 0) {
                tabBadges.get(HOT_COMMENT_TAB_INDEX).setVisibility(View.INVISIBLE);
            } else {
                tabBadges.get(HOT_COMMENT_TAB_INDEX).setVisibility(View.VISIBLE);
                // This tab's badge gets a larger first margin value (43) than the other two (37).
                tabBadges.get(HOT_COMMENT_TAB_INDEX).setBadgeMargin(43, 2, 0, 0);
                tabBadges.get(HOT_COMMENT_TAB_INDEX).setBadgeCount(hotCommentCount);
            }
        }
    }

    @Override
    public void refreshTab(int index) {
        // An index that matches no tab refreshes nothing.
        if (COMMENT_TAB_INDEX == index) {
            commentFragment.refresh();

        } else if (LIKE_TAB_INDEX == index) {
            likeFragment.refresh();
        } else if (HOT_COMMENT_TAB_INDEX == index) {
            hotCommentFragment.refresh();
        }
    }

    private void showCommentEmptyView() {
        // A fragment that is not yet added has no view to inflate against, so the check is
        // re-posted every 100 ms until it is added. Inflating against the fragment view with
        // attach set to false uses the parent only for layout, and MATCH_PARENT then fills the
        // list area.
        if (commentFragment.isAdded()) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_no_message_comment,
                    (ViewGroup) commentFragment.getView(), false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            commentFragment.setEmptyView(view);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCommentEmptyView();
                }
            }, 100);
        }
    }

    private void showLikeEmptyView() {
        // Same retry rule as showCommentEmptyView, using the likes layout.
        if (likeFragment.isAdded()) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_no_message_like,
                    (ViewGroup) likeFragment.getView(), false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            likeFragment.setEmptyView(view);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLikeEmptyView();
                }
            }, 100);
        }
    }

    private void showHotCommentEmptyView() {
        // Same retry rule as showCommentEmptyView, using the hot-comment layout.
        if (hotCommentFragment.isAdded()) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_no_message_hot_comment,
                    (ViewGroup) hotCommentFragment.getView(), false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            hotCommentFragment.setEmptyView(view);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHotCommentEmptyView();
                }
            }, 100);
        }
    }

    private void showClearDialog() {
        // The dialog cannot be cancelled, so only its two buttons close it. The tab to clear is
        // read when OK is tapped, not when the dialog opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_clear_tips, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.delete_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (messagePresenter != null) {
                    int currentTab = getCurrentTab();
                    messagePresenter.clearMessages(currentTab);
                }
            }
        });
        view.findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        handler = new Handler();

        messagePresenter = new MessagePresenter(this);
        // A non-empty list means fragments were restored after recreation. They are matched by
        // their "index" argument, and all three must be found, because their data sources are used
        // right below.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof ListFragment) {
                    int fragmentIndex = fragments.get(i).getArguments().getInt("index");
                    if (fragmentIndex == COMMENT_TAB_INDEX) {
                        commentFragment = (ListFragment) fragments.get(i);
                    } else if (fragmentIndex == LIKE_TAB_INDEX) {
                        likeFragment = (ListFragment) fragments.get(i);
                    } else if (fragmentIndex == HOT_COMMENT_TAB_INDEX) {
                        hotCommentFragment = (ListFragment) fragments.get(i);
                    }
                }
            }
            messagePresenter.setCommentSource(commentFragment.getDataSource());
            messagePresenter.setLikeSource(likeFragment.getDataSource());
            messagePresenter.setHotCommentSource(hotCommentFragment.getDataSource());
        }
        // Tells the presenter whether the fragments came from a restored state.
        messagePresenter.init(!fragments.isEmpty());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Only positions 0 to 2 are ever requested, because getCount returns the title
                // count; any other position would get null.
                return (COMMENT_TAB_INDEX == position) ? commentFragment :
                        ((LIKE_TAB_INDEX == position) ? likeFragment :
                                ((HOT_COMMENT_TAB_INDEX == position) ? hotCommentFragment : null));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }

        };
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(pagerAdapter);
        // With three tabs the limit is 2, so every page stays created and each fragment stays
        // added while another tab is shown.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        tabLayout.setupWithViewPager(viewPager);

        // Called after the adapter is set so the fragments can become added; until then each call
        // keeps retrying through handler.
        showCommentEmptyView();
        showLikeEmptyView();
        showHotCommentEmptyView();

        // A drag reports scroll start and sets userDragging. Settling that was not started by a
        // drag, such as a tab tap or setCurrentItem, also reports scroll start. Idle reports the
        // page it stopped on and resets the flag, so a drag followed by settling reports its start
        // only once.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean userDragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        messagePresenter.onScrollStart();
                        userDragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        messagePresenter.onScrollIdle(viewPager.getCurrentItem());
                        userDragging = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        if (!userDragging) {
                            messagePresenter.onScrollStart();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.nav_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagePresenter.onBack();
                }
            });
        }
        ImageView clearMessage = (ImageView) findViewById(R.id.clear_message);
        if (clearMessage != null) {
            clearMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClearDialog();
                }
            });
        }

        // The colours must be read before updateTabStyles uses them below.
        selectedTabColor = getResources().getColor(R.color.colorPrimary);
        normalTabColor = getResources().getColor(R.color.tab_text);

        // initTabViews must come before updateTabStyles, which indexes tabTitleViews, and after
        // setupWithViewPager, which creates the tabs.
        initTabViews();
        updateTabStyles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after super.onDestroy().
        messagePresenter.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setActive(true) in onResume, so the presenter is inactive whenever the screen
        // is paused.
        messagePresenter.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extra is applied again on every resume, not only the first. Example: ToTab=1 opens
        // the likes tab each time the screen returns, while ToTab=5 is ignored.
        int toTab = getIntent().getIntExtra(TAB_EXTRA, -1);
        if (toTab != -1 && toTab < TAB_TITLES.length) {
            viewPager.setCurrentItem(toTab);
        }

        messagePresenter.setActive(true);
    }

}
