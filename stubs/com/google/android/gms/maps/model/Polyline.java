// Stand-in for Google Play services maps (needs the Play services app on a device): a line the map
// keeps, a copy of its options' points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final List<LatLng> points;
  private final float width;
  private final int color;

  public Polyline(PolylineOptions options) {
    points = new ArrayList<>(options.points);
    width = options.width;
    color = options.color;
  }
}
