package com.belsavio.airlift;

import com.belsavio.utils.AppUtils;

import java.util.TimerTask;

/**
 * Runs on the timer thread and posts the location request to the UI thread.
 */
class MainLocationUpdateTask extends TimerTask {
    final MainActivity activity;

    MainLocationUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.logError("Called", "updateLastLocation.");

        // The inner TimerTask is only used as a Runnable here and is never scheduled.
        activity.runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                // A screen closed meanwhile has let its location client go: no more retries.
                if (!activity.isDestroyed())
                    activity.requestLocation(true);
            }
        });
    }
}
