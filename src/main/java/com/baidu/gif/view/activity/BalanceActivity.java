/*
 * Shows the coin detail screen as two swipeable ListFragment pages, income and expense, with a tab
 * strip and a header holding the coin totals on the income page. A BalancePresenter drives it: it
 * is started in onCreate, told whether earlier fragments were restored, and calls back into
 * initFragments, showTotals, setCurrentTab and close. Each fragment reports through onReady when
 * its list is ready, and only then is its adapter handed to the presenter and its header inserted.
 * Page drags, settles and selections are forwarded to the presenter, and pause and resume toggle
 * its active flag.
 */
package com.baidu.gif.view.activity;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gif.R;
import com.baidu.gif.presenter.BalancePresenter;
import com.baidu.gif.view.BalanceView;
import com.baidu.gif.view.fragment.ListFragment;
import com.baidu.sw.library.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币明细页面
 */
public class BalanceActivity extends BaseActivity implements BalanceView {

    /**
     * Titles are indexed by page position, so their order must match INDEX_INCOME and
     * INDEX_EXPENSE; the array length is also the pager's page count.
     */
    private static final String[] TAB_TITLES = new String[]{"我的收入", "我的支出"};
    /**
     * Page position of the income list; it is also stored under the "index" argument so a restored
     * fragment can be matched back to its field.
     */
    private static int INDEX_INCOME = 0;
    private static int INDEX_EXPENSE = 1;
    public static final String TO_TAB_KEY = "ToTab";

    private TabLayout tabLayout;

    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;

    // 总金币tv
    private TextView totalCoinView;
    /**
     * Set either by initFragments for a fresh screen or by the restore loop in onCreate; the pager
     * adapter returns these fields, so they must be set before the pager first builds its pages.
     */
    private ListFragment incomeFragment;
    private ListFragment expenseFragment;

    /**
     * Title views of the custom tab layouts, indexed by tab position; filled by setupTabs and
     * restyled by updateTabStyles.
     */
    private List<TextView> tabTitleViews;

    private int selectedColor;
    private int unselectedColor;

    private Handler handler;
    private BalancePresenter presenter;

    /**
     * Returns the pager position, 0 for income and 1 for expense.
     */
    @Override
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setCurrentTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    /**
     * Fills the income header from the "total" and "today" strings, showing "0" for a missing key;
     * a null bundle leaves both views unchanged. The two text views are assigned only in
     * addHeaderView for the income page, so this needs that header to exist first.
     */
    @Override
    public void showTotals(Bundle bundle) {
        if (null != bundle) {
            String totalCoin = bundle.getString("total"); // 金币总数
            String todayCoin = bundle.getString("today"); // 今日获得的金币
            if (totalCoin == null) {
                totalCoin = "0";
            }
            if (todayCoin == null) {
                todayCoin = "0";
            }
            totalCoinView.setText(totalCoin);
            todayCoinView.setText(todayCoin);
        }
    }

    /**
     * Assigned together with totalCoinView when the income header is inflated.
     */
    private TextView todayCoinView;

    /**
     * Builds both pages for a fresh screen, tagging each argument bundle with its page index. The
     * income callback also marks the presenter active, while the expense one only passes its
     * adapter; each callback then inserts its page header.
     */
    @Override
    public void initFragments(Bundle coinInList, Bundle coinOutList) {
        incomeFragment = new ListFragment();

        coinInList.putInt("index", INDEX_INCOME);
        incomeFragment.setArguments(coinInList);
        incomeFragment.setCallback(new ListFragment.ListCallback() {
            @Override
            public void onReady(ListFragment listFragment) {
                presenter.setIncomeAdapter(listFragment.getAdapter());
                presenter.setActive(true);
                addHeaderView(INDEX_INCOME);
            }
        });

        expenseFragment = new ListFragment();
        coinOutList.putInt("index", INDEX_EXPENSE);
        expenseFragment.setArguments(coinOutList);

        expenseFragment.setCallback(new ListFragment.ListCallback() {
            @Override
            public void onReady(ListFragment listFragment) {
                presenter.setExpenseAdapter(listFragment.getAdapter());
                addHeaderView(INDEX_EXPENSE);
            }
        });
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Inflates the header for the given page with the fragment's view as layout parent but without
     * attaching it, then inserts it at list position 0. Only the income header keeps references to
     * its text views, for showTotals; an index other than 0 or 1 does nothing.
     */
    public void addHeaderView(int index) {
        if (INDEX_INCOME == index) {
            LayoutInflater inflater = LayoutInflater.from(incomeFragment.getContext());
            LinearLayout container = (LinearLayout) inflater
                    .inflate(R.layout.view_balance_coin_in_header, (ViewGroup)incomeFragment.getView(), false);
            totalCoinView = (TextView) container.findViewById(R.id.total_coin);
            todayCoinView = (TextView) container.findViewById(R.id.today_coin);


            // 总收入显示
            incomeFragment.addHeaderView(container, 0);
        } else if (INDEX_EXPENSE == index) {
            LayoutInflater inflater = LayoutInflater.from(expenseFragment.getContext());
            LinearLayout container = (LinearLayout) inflater
                    .inflate(R.layout.view_balance_coin_out_header, (ViewGroup)expenseFragment.getView(), false);
            expenseFragment.addHeaderView(container, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        handler = new Handler();
        presenter = new BalancePresenter(this);
        // After recreation the fragment manager already holds the earlier ListFragments. They are
        // matched back to their fields by their "index" argument. A fresh screen has none (an empty
        // list, never null).
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ListFragment) {
                    Bundle args = fragment.getArguments();
                    int index = args.getInt("index");
                    // A ListFragment with any other index is left unmatched.
                    if (index == INDEX_INCOME) {
                        incomeFragment = (ListFragment) fragments.get(i);
                    } else if (index == INDEX_EXPENSE) {
                        expenseFragment = (ListFragment) fragments.get(i);
                    }
                }
            }
            // With restored fragments the adapters are handed over here, since the restored
            // instances get no onReady callback in this activity.
            presenter.setIncomeAdapter(incomeFragment.getAdapter());
            presenter.setExpenseAdapter(expenseFragment.getAdapter());
        }
        // Passes whether fragments were restored, letting the presenter tell a fresh screen from a
        // recreated one.
        presenter.start(!fragments.isEmpty());
        // FragmentPagerAdapter calls getItem only for a position that has no fragment in the
        // manager yet, so after recreation the restored fragments stay in use.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                if (INDEX_INCOME == position) {
                    return incomeFragment;
                }
                return expenseFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        };
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page from getPageTitle, which setupTabs relies on
        // when it replaces their views.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True between a finger drag starting and the pager going idle, so a settle that
            // follows a drag is not reported twice.
            private boolean dragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            // 0: 空闲, 1: 拖动中, 2: 自动滑动中
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        presenter.onPageDragStarted();
                        dragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Reports the page the pager came to rest on, for example 1 after a swipe
                        // to the expense list.
                        presenter.onPageIdle(viewPager.getCurrentItem());
                        dragging = false;
                        break;
                    // Settling without a prior drag means a change not made by the finger, for
                    // example setCurrentItem. It is reported as a start once. After a drag it was
                    // already reported when the drag started.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        if (!dragging) {
                            presenter.onPageDragStarted();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        //返回键
        ImageView imageView = (ImageView) findViewById(R.id.nav_back);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBackClicked();
                }
            });
        }

        // Colors are read once here; updateTabStyles gives the current tab colorPrimary in bold
        // and the others tab_text in the default typeface.
        Resources resources = getResources();
        selectedColor = resources.getColor(R.color.colorPrimary);
        unselectedColor = resources.getColor(R.color.tab_text);

        // setupTabs must run first, since updateTabStyles indexes the title views it creates; the
        // first style pass also tells the presenter the starting tab.
        setupTabs();
        updateTabStyles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the presenter inactive while the screen is hidden; onResume marks it active again.
        presenter.setActive(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The requested tab is reapplied on every resume. A missing extra gives -1 and leaves the
        // page as is; with two pages, 1 opens the expense list and 2 or more is ignored.
        int currentTab = getIntent().getIntExtra(TO_TAB_KEY, -1);
        if (-1 != currentTab && currentTab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentTab);
        }
        presenter.setActive(true);
    }

    /**
     * Tells the presenter the current tab, then restyles each title, so it runs on every page
     * selection as well as once at creation.
     */
    private void updateTabStyles() {
        int index = getCurrentTab();
        presenter.onTabSelected(index);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i != index) {
                tabTitleViews.get(i).setTextColor(unselectedColor);
                tabTitleViews.get(i).setTypeface(Typeface.DEFAULT);
            } else {
                tabTitleViews.get(i).setTextColor(selectedColor);
                tabTitleViews.get(i).setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Gives each tab a custom title view carrying its title from TAB_TITLES; a null tab is skipped
     * and gets no entry in the list.
     */
    private void setupTabs() {
        tabTitleViews = new ArrayList<>();

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // Inflated with no parent, since the tab takes the view through setCustomView.
            View customView = LayoutInflater.from(this).inflate(R.layout.view_tab_title_layout, null);
            TextView customTitle = (TextView) customView.findViewById(R.id.tv_title);
            customTitle.setText(TAB_TITLES[i]);

            tabTitleViews.add(customTitle);
            tab.setCustomView(customView);
        }
    }
}
