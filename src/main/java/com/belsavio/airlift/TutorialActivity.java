/*
 * Onboarding pager shown before the sign-in-by-number screen, built from three tutorial entries.
 * onCreate marks the tutorial as shown in SessionPrefs, logs a tutorial_begin analytics event and
 * fills the pager. The page-change listener keeps currentPage current and logs a per-page screen
 * event. Continue advances page by page and, on the last page, logs tutorial_complete and replaces
 * this screen with sign-in; Skip goes there at once without that event.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import adapters.ImagePagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.api.model.IssueCategory;

import com.belsavio.airlift.newsignin.SignInNumber;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class TutorialActivity extends AppCompatActivity {

    Context context;

    ViewPager viewPager;

    ImagePagerAdapter adapter;

    /**
     * Index of the visible page, written only by onPageSelected and read by onClickContinue to
     * choose between advancing and finishing.
     */
    int currentPage = 0;
    private FirebaseAnalytics analytics;

    /**
     * Maps pages 0, 1 and 2 to their screen event names; any other index returns without logging,
     * so a page added after the third would log nothing.
     */
    private void logTutorialScreen(int page) {
        String screenName;
        switch (page) {
            case 0:
                screenName = "TUTORIAL_SCREEN1";
                break;
            case 1:
                screenName = "TUTORIAL_SCREEN2";
                break;
            case 2:
                screenName = "TUTORIAL_SCREEN3";
                break;
            default:
                return;
        }
        AppUtils.logFirebaseEvent(TutorialActivity.this, screenName);
    }

    public void onClickContinue(View view) {

        // If the adapter reports 3 pages, indices 0 and 1 scroll smoothly to the next page, while
        // index 2 leaves for sign-in.
        if (currentPage < adapter.getCount() - 1) {
            viewPager.setCurrentItem(currentPage + 1, true);
        } else {
            startActivity(new Intent(context, SignInNumber.class));
            Bundle bundle = new Bundle();
            bundle.putString("Screen", "tutorial_screen");
            analytics.logEvent("tutorial_complete", bundle);

            finish();
        }
    }

    public void onClickSkip(View view) {
        startActivity(new Intent(context, SignInNumber.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        context = this;
        analytics = FirebaseAnalytics.getInstance(this);

        viewPager = findViewById(R.id.view_pager);

        // Set at creation, so the tutorial counts as shown even if the user skips it or leaves
        // early.
        SessionPrefs.getInstance().setTutorialsShown(true);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "tutorial_screen");

        analytics.logEvent("tutorial_begin", bundle);

        ArrayList<IssueCategory> tutorials = new ArrayList<>();
        // Each entry passes two display strings to the pager adapter; list order is page order.
        tutorials.add(new IssueCategory("You have a balance of PKR 300 in free Airlift Credits (ALCs)! \nBook A Ride for Free!", "Choose your route, select your pick and drop off points, and book your ride."));
        tutorials.add(new IssueCategory("Track your bus", "Go to your pick up spot, you can track your bus in real-time."));
        tutorials.add(new IssueCategory("Get on the bus", "Get to your destination on time and with less money."));

        adapter = new ImagePagerAdapter(context, tutorials);
        viewPager.setAdapter(adapter);

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                logTutorialScreen(position);
            }
        });
        // The pager selects its first page without calling onPageSelected.
        logTutorialScreen(currentPage);

    }
}
