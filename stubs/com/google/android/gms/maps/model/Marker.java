// Stand-in for Google Play services maps (needs the Play services app on a device): a marker the
// map keeps, with its position, rotation and stacking order.
package com.google.android.gms.maps.model;

public final class Marker {
  private LatLng position;
  private final String title;
  private final BitmapDescriptor icon;
  private final boolean flat;
  private float rotation;
  private float zIndex;

  public Marker(MarkerOptions options) {
    position = options.position;
    title = options.title;
    icon = options.icon;
    flat = options.flat;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng latlng) {
    position = latlng;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public float getZIndex() {
    return zIndex;
  }

  public void setZIndex(float zIndex) {
    this.zIndex = zIndex;
  }

  // No info window is ever shown here (markers are not tapped), so there is none to hide.
  public void hideInfoWindow() {}
}
