// Stand-in for Google Play services maps (needs the Play services app on a device): what a new
// marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  LatLng position;
  String title;
  BitmapDescriptor icon;
  boolean flat;

  public MarkerOptions position(LatLng latlng) {
    position = latlng;
    return this;
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
    icon = iconDescriptor;
    return this;
  }

  public MarkerOptions flat(boolean flat) {
    this.flat = flat;
    return this;
  }
}
