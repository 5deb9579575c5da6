// Stand-in for Google Play services maps (needs the Play services app on a device): a change of
// camera, worked out from the current camera and the map view's size.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
  interface Change {
    CameraPosition apply(CameraPosition current, View mapView);
  }

  final Change change;

  CameraUpdate(Change change) {
    this.change = change;
  }
}
