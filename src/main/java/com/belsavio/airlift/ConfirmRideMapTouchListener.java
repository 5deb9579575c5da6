/*
 * When the map fragment reports a touch, stops the enclosing scroll view from intercepting touch
 * events so the gesture reaches the map, and logs a map-zoom analytics event.
 */
package com.belsavio.airlift;

import android.widget.ScrollView;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.customWidgets.WorkaroundMapFragment;

class ConfirmRideMapTouchListener implements WorkaroundMapFragment.OnTouchListener {
    final ConfirmRideActivity activity;
    final ScrollView scrollView;

    ConfirmRideMapTouchListener(ConfirmRideActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onTouch() {
        scrollView.requestDisallowInterceptTouchEvent(true);
        AppUtils.logFirebaseEvent(activity, "MAP_ZOOMED_UNZOOMED");
    }
}
