/*
 * When the map fragment reports a touch, stops the enclosing scroll view from intercepting touch
 * events so the map gets the gesture. The activity argument is not kept.
 */
package com.belsavio.airlift;

import android.widget.ScrollView;

import com.belsavio.utils.customWidgets.WorkaroundMapFragment;

class ConfirmRideWeeklyMapTouchListener implements WorkaroundMapFragment.OnTouchListener {
    final ScrollView scrollView;

    ConfirmRideWeeklyMapTouchListener(ConfirmRideWeeklyActivity activity, ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onTouch() {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }
}
