package com.belsavio.airlift;

import app.api.model.StopPoint;

import com.belsavio.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Runs on every camera settle. It replaces selectedStop with the map centre and refreshes the
 * address text, with no skip flag.
 */
class SelectPlaceCameraListener implements GoogleMap.a_2 {

    final SelectPlaceActivity activity;

    SelectPlaceCameraListener(SelectPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void l() {

        activity.cameraMoved = true;
        AppUtils.hideKeyboard(activity.context);

        LatLng center = activity.googleMap.a().target;
        activity.selectedStop = new StopPoint(center.latitude, center.longitude);
        activity.updateLatLng(activity.addressField,center);
    }

}
