/*
 * Replays the activity's stored latest location through its onLocationUpdate handler.
 */
package com.belsavio.airlift;

class TripDetailRefresher implements Runnable{
    final TripDetailActivity activity;

    TripDetailRefresher(TripDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onLocationUpdate(activity.latestLocation);
    }
}
