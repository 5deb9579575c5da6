/*
 * Moves the driver's car marker on the trip map to the activity's latest location. When no marker
 * exists yet, it adds a flat car marker, increments the activity's marker count and animates the
 * camera to it at zoom 15.5. Every run then passes the position to the activity's animateMarker.
 * Any exception, including one from a null location or map, is printed and the update is skipped.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

class DriverMarkerUpdater implements Runnable{
    final TripDetailActivity activity;

    DriverMarkerUpdater(TripDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            LatLng driverLatLng = new LatLng(activity.latestLocation.getLatitude(), activity.latestLocation.getLongitude());
            // driverMarker serves as the first-run check: once it is set, later runs skip creating
            // the marker and moving the camera.
            if (activity.driverMarker == null) {
                activity.driverMarker = activity.googleMap.addMarker(new MarkerOptions()
                        .position(driverLatLng)
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_top_view_car_3)));
                activity.markerCount++;
                CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                cameraBuilder.target(driverLatLng);
                cameraBuilder.zoom(15.5f);
                activity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
            }
            activity.animateMarker(driverLatLng, activity.driverMarker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
