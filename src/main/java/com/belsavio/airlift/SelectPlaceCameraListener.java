package com.belsavio.airlift;

import app.api.model.StopPoint;

import com.belsavio.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Runs on every camera settle. It replaces selectedLocation with the map centre and refreshes the
 * address text, with no skip flag.
 */
class SelectPlaceCameraListener implements GoogleMap.OnCameraIdleListener {

    final SelectPlaceActivity activity;

    SelectPlaceCameraListener(SelectPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraIdle() {

        activity.cameraMoved = true;
        AppUtils.hideKeyboard(activity);

        LatLng center = activity.map.getCameraPosition().target;
        activity.selectedLocation = new StopPoint(center.latitude, center.longitude);
        activity.reverseGeocode(activity.fromEditText,center);
    }

}
