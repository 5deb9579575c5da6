package com.belsavio.airlift;

import com.belsavio.utils.AppUtils;

import java.util.TimerTask;

/**
 * Timer threads must not touch views, so requestCurrentLocation(true) is posted to the UI thread. The
 * inner TimerTask serves only as a Runnable.
 */
class LastLocationTimerTask extends TimerTask {

    final SelectPlaceActivity activity;

    LastLocationTimerTask(SelectPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.logError("Called", "updateLastLocation.");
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
