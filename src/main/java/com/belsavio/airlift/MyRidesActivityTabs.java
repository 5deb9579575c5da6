/*
 * Shows the user's rides in two swipeable tabs, Scheduled and History, each backed by a fragment
 * that the pager adapter creates. pageFragments maps a tab position to a Refreshable. Selecting a
 * tab calls refresh on the entry for that position.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.callback.Refreshable;

import com.belsavio.airlift.rides.BookingHistoryFragment;
import com.belsavio.airlift.rides.UpcomingRidesFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRidesActivityTabs extends AppCompatActivity {

    /**
     * Public and only read in this class. A position must have an entry before its tab is
     * selected, since get would return null and refresh would then throw.
     */
    public HashMap<Integer, Refreshable> pageFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides_tabs);
        pageFragments = new HashMap<>();

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RidesPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Not called for the first page shown at start, because onPageSelected fires only
                // when the page changes.
                pageFragments.get(position).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class RidesPagerAdapter extends FragmentPagerAdapter {

        /**
         * The title list sets the tab count (two) and the labels, and is passed to each fragment
         * as "booking_type".
         */
        ArrayList<String> titles = new ArrayList<>();

        public RidesPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.titles.add("Scheduled");
            this.titles.add("History");
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 gets the upcoming-rides fragment; every other position, here only 1, gets
            // the history fragment.
            if (position == 0) {
                fragment = new UpcomingRidesFragment();
            } else {
                fragment = new BookingHistoryFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("booking_type", titles.get(position));
            // True only for the History tab, e.g. position 1 gives is_past_bookings = true.
            bundle.putBoolean("is_past_bookings", position != 0);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
