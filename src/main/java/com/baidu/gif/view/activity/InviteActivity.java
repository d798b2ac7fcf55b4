/*
 * Shows a two-tab screen, invite friends and my friends, with a ViewPager linked to a TabLayout.
 * Each tab change tells the TabFragment leaving the screen and the one entering it whether it is
 * visible to the user. After recreation, fragments the fragment manager already holds replace the
 * new instances, so visibility calls reach the pages that are actually shown.
 */
package com.baidu.gif.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.gif.R;
import com.baidu.gif.view.fragment.InviteFriendsFragment;
import com.baidu.gif.view.fragment.MyFriendsFragment;
import com.baidu.gif.view.fragment.TabFragment;
import com.baidu.sw.library.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity {
    private static final String[] TAB_TITLES = new String[]{"邀请好友", "我的好友"};

    /**
     * Slot 0 holds the invite-friends page and slot 1 the my-friends page, matching TAB_TITLES.
     */
    private List<TabFragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ImageView navBack = (ImageView) findViewById(R.id.nav_back);
        assert navBack != null;
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        fragments.add(new InviteFriendsFragment());
        fragments.add(new MyFriendsFragment());
        // After recreation the fragment manager already holds the earlier pages, which the pager
        // shows: they take the new ones' places.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabFragment) {
                // Any restored TabFragment that is not an InviteFriendsFragment takes slot 1.
                fragments.set(fragment instanceof InviteFriendsFragment ? 0 : 1, (TabFragment) fragment);
            }
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        // The first tab is shown at start without a selection callback, so it is marked visible
        // here.
        fragments.get(0).setUserVisible(true);
        // Setting this listener replaces the one setupWithViewPager installed, so onTabSelected
        // moves the pager itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                TabFragment fragment = fragments.get(tab.getPosition());
                fragment.setUserVisible(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab being left is marked hidden, pairing with the visible call in
                // onTabSelected.
                TabFragment fragment = fragments.get(tab.getPosition());
                fragment.setUserVisible(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
