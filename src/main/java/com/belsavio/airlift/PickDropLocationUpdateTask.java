package com.belsavio.airlift;

import com.belsavio.utils.AppUtils;

import java.util.TimerTask;

/**
 * Timer task that posts requestCurrentLocation(true) to PickDropActivity's UI thread.
 */
class PickDropLocationUpdateTask extends TimerTask {
    final PickDropActivity activity;

    PickDropLocationUpdateTask(PickDropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.logError("Called", "updateLastLocation.");

        // The update goes through runOnUiThread because timer threads must not touch the
        // activity's views.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                // A screen closed meanwhile has let its location client go: no more retries.
                if (!activity.isDestroyed())
                    activity.requestCurrentLocation(true);
            }
        });
    }
}
