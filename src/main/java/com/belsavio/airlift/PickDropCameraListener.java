/*
 * Camera-idle handler for the pick-up and drop-off map: once the camera settles, the map centre
 * becomes the chosen point. pickupMode decides whether it becomes the activity's pickLocation,
 * passed with fromSearch to reverseGeocode, or dropLocation, passed with whereSearch. One-shot
 * activity flags are read and cleared before the point is stored.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.view.View;

import app.api.model.StopPoint;

import com.belsavio.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class PickDropCameraListener implements GoogleMap.OnCameraIdleListener {

    final PickDropActivity activity;

    PickDropCameraListener(PickDropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraIdle() {

        // Each time this flag is set, exactly one settle is ignored; clearing it lets the next
        // settle through.
        if (activity.skipNextCameraIdle) {
            activity.skipNextCameraIdle = false;
            return;
        }

        AppUtils.hideKeyboard(activity);

        activity.cameraMoved = true;

        activity.findViewById(R.id.tvChoosePickDrop).setVisibility(View.GONE);

        LatLng center = activity.googleMap.getCameraPosition().target;

        // The forced check runs once: if the destination field has focus, this settle counts as a
        // drop-off.
        if (activity.forceLocationCheck) {
            if (activity.whereSearch.hasFocus())
                activity.pickupMode = false;
            activity.forceLocationCheck = false;
        }

        // The outcome depends only on pickupMode; pickConfirmed does not change which branch
        // runs.
        if ((!activity.pickConfirmed && activity.pickupMode) || activity.pickupMode) {

            activity.pickLocation = new StopPoint(center.latitude, center.longitude);

            activity.reverseGeocode(true, activity.fromSearch, center);
        } else {

            activity.dropLocation = new StopPoint(center.latitude, center.longitude);

            activity.reverseGeocode(false, activity.whereSearch, center);
        }
    }

}
