/*
 * Hosts two tabs, a first page and a subscribe page, in a ViewPager kept in step with a
 * RadioGroup, and tells each tab through setActive whether it is the one showing. A tap on a radio
 * button moves the pager, and a swipe on the pager checks the matching button. mIsViewPageDragging
 * tells the check listener when a change came from the pager, so it leaves activation to the
 * pager's scroll-state callback. The lifecycle drives setTabsActive: resume activates the current
 * tab, pause deactivates both, and a one-shot layout listener covers the first layout. It also
 * sends boot reports, registers for network callbacks and shows a warning toast on the
 * mobile-network callback.
 */
package com.baidu.gif.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.receiver.NetStatusReceiver;
import com.baidu.gif.update.UpdateManager;
import com.baidu.gif.view.fragment.BaseTabFragment;
import com.baidu.gif.view.fragment.FirstFragment;
import com.baidu.gif.view.fragment.SubscribeFragment;
import com.baidu.sw.library.app.BaseActivity;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.ui.statusbar.StatusBarUtil;
import com.baidu.sw.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements NetStatusReceiver.Listener {
    private String TAG = "MainActivity";

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
     * first press, so the first press always shows the toast.
     */
    private long mPressedTime = 0;
    RadioGroup mRadioGroupTabs;
    // 首页和订阅标签页切换
    private ViewPager mViewPager;
    /**
     * Index 0 is FirstFragment and 1 is SubscribeFragment; the check listener, the pager callbacks
     * and setTabsActive all rely on this order and cast every item to BaseTabFragment.
     */
    private ArrayList<Fragment> listFragment;
    /**
     * Starts at 0, matching the pager's first page, and only the check listener changes it.
     */
    private int mCurTabID; // 当前tab id
    /**
     * Also raised around the programmatic check in onPageSelected, so the check listener skips its
     * own activate and deactivate step whenever the change came from the pager.
     */
    private boolean mIsViewPageDragging = false; // viewpager是否在手动拖拽
    /**
     * True between onResume and onPause; the layout listener reads it so a late first layout does
     * not activate a tab while the activity is paused.
     */
    private boolean mIsResumed;
    /**
     * Serves the prebuilt fragment and title lists by position, so each page gets the right title
     * only if both lists share the same order and length.
     */
    private class HomeTabFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public HomeTabFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        // Boot report on a fresh create; onRestart sends the same command with 1 instead of 2 in
        // the second field.
        Reporter.getInstance().report(ReportCmds.kReportCmdIDBoot, "1", 1, "2", 2, "3", "", "4", "");

        // 启动的时候不允许自动熄屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered for the whole life of the activity; onDestroy removes it again.
        NetStatusReceiver.getInstance().addListener(this);

        setContentView(R.layout.activity_main);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark));

        mRadioGroupTabs = $(R.id.radio_group);
        mViewPager = $(R.id.viewpager);

        ArrayList<String> listTabName = new ArrayList<>();
        listTabName.add(getText(R.string.tab_first).toString());
        listTabName.add(getText(R.string.tab_subscribe).toString());

        // Init Fragment
        listFragment = new ArrayList<>();
        listFragment.add(new FirstFragment());
        listFragment.add(new SubscribeFragment());

        mRadioGroupTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than tab_first maps to page 1, so the group is assumed to hold
                // exactly these two buttons.
                int now = checkedId == R.id.tab_first ? 0 : 1;
                LogUtils.d(TAG, String.format("onCheckedChanged,%d,%b",checkedId,mIsViewPageDragging));
                // On a tap, activation switches here directly, with 1 - now naming the other tab:
                // now = 1 deactivates tab 0 and activates tab 1. During a swipe this is skipped,
                // because the IDLE scroll state does it.
                if (!mIsViewPageDragging) {
                    LogUtils.d(TAG, "onCheckGroupClicked");
                    ((BaseTabFragment)listFragment.get(1 - now)).setActive(false);
                    ((BaseTabFragment)listFragment.get(now)).setActive(true);
                }
                // On a tap this moves the pager; on a swipe it only records the new page in
                // mCurTabID, because setCurrentItem then names the page already selected.
                if (mCurTabID != now) {
                    mCurTabID = now;
                    mViewPager.setCurrentItem(mCurTabID);
                }
            }
        });

        mViewPager.setAdapter(new HomeTabFragmentAdapter(getSupportFragmentManager(), listFragment,
                listTabName));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.d("addOnPageChangeListener", String.format("onPageScrolled,%d,%f,%d",position,positionOffset,positionOffsetPixels));
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d("addOnPageChangeListener", String.format("onPageSelected,%d",position));
                // The flag is raised only for the duration of check(), so the check listener that
                // runs inside it skips activation and leaves it to the scroll-state callback.
                mIsViewPageDragging = true;
                mRadioGroupTabs.check(position == 0 ? R.id.tab_first : R.id.tab_subscribe);
                mIsViewPageDragging = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.d("addOnPageChangeListener", String.format("onPageScrollStateChanged,%d,%d", state, mViewPager.getCurrentItem()));
                // Dragging deactivates the page under the finger at once, and IDLE activates
                // whichever page the pager settled on; for example, a drag from 0 to 1 deactivates
                // 0 and then activates 1.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mIsViewPageDragging = true;
                    ((BaseTabFragment)listFragment.get(mViewPager.getCurrentItem())).setActive(false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A drag released back onto the same page selects nothing, so the flag is
                    // cleared here too; left set, the next tab tap would not deactivate the old tab.
                    mIsViewPageDragging = false;
                    ((BaseTabFragment)listFragment.get(mViewPager.getCurrentItem())).setActive(true);

                }
            }
        });

        // The pager makes the tabs' views on its first layout, which comes after onResume: the
        // shown tab is activated then.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits until the current tab has a view, then removes itself so it acts only
                // once; activation is skipped if onPause has already cleared mIsResumed.
                if (listFragment.get(mCurTabID).getView() != null) {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mIsResumed) {
                        setTabsActive(true);
                    }
                }
            }
        });

        // 检查更新
        UpdateManager.getInstance().checkUpdate(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "OnRestart");

        // Restart report, sent in place of the onCreate boot report when the activity comes back
        // from stopped.
        Reporter.getInstance().report(ReportCmds.kReportCmdIDBoot, "1", 1, "2", 1, "3", "", "4", "");
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit: a press at 10000 shows the toast, a press at 11500
        // (1500 later) finishes, while a press at 12500 (2500 later) shows the toast again and
        // restarts the window.
        if (nowTime - mPressedTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mPressedTime = nowTime;
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        setTabsActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // Pausing deactivates both tabs whatever mCurTabID is.
        setTabsActive(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        NetStatusReceiver.getInstance().removeListener(this);
    }

    /**
     * 显示的 tab 激活，另一个反激活；只通知已经有视图的 tab
     */
    private void setTabsActive(boolean active) {
        // FirstFragment adds its channels fragment from onCreateView: that commit runs here first
        getSupportFragmentManager().executePendingTransactions();
        // Only the tab at mCurTabID can end up active: with mCurTabID = 1, true gives tab 0 false
        // and tab 1 true, and false gives both false. Tabs without a view are left untouched.
        for (int i = 0; i < listFragment.size(); i++) {
            BaseTabFragment tab = (BaseTabFragment) listFragment.get(i);
            if (tab.getView() != null) {
                tab.setActive(active && i == mCurTabID);
            }
        }
    }

    @Override
    public void onNetworkTypeChangeToWifi() {
    }

    @Override
    public void onNetworkTypeChangeToMobile() {
        Toast.makeText(this, "未连接wifi，会消耗流量哦", Toast.LENGTH_LONG).show();
    }
}
