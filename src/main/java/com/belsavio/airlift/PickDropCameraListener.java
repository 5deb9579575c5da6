package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.view.View;

import app.api.model.StopPoint;

import com.belsavio.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Runs when the map camera settles and places the pick or drop stop at the map centre.
 */
class PickDropCameraListener implements GoogleMap.a_2 {

    final PickDropActivity activity;

    PickDropCameraListener(PickDropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void l() {

        // A set skip flag swallows exactly one event and is reset here.
        if (activity.skipNextCameraIdle) {
            activity.skipNextCameraIdle = false;
            return;
        }

        AppUtils.hideKeyboard(activity.context);

        activity.cameraMoved = true;

        activity.findViewById(R.id.tvChoosePickDrop).setVisibility(View.GONE);

        LatLng center = activity.googleMap.a().target;

        // A pending focus check sends this move to the drop stop if the drop field has focus. The
        // check is cleared after one use.
        if (activity.checkDropFocus) {
            if (activity.dropField.hasFocus())
                activity.isPickSelected = false;
            activity.checkDropFocus = false;
        }

        // The outcome depends only on isPickSelected; pickConfirmed does not change which branch
        // runs.
        if ((!activity.pickConfirmed && activity.isPickSelected) || activity.isPickSelected) {

            activity.pickStop = new StopPoint(center.latitude, center.longitude);

            activity.updateLatLng(true, activity.pickField, center);
        } else {

            activity.dropStop = new StopPoint(center.latitude, center.longitude);

            activity.updateLatLng(false, activity.dropField, center);
        }
    }

}
