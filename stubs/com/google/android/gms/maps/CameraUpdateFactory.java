// Stand-in for Google Play services maps (needs the Play services app on a device): camera updates
// that move the stand-in map's camera; zoom z shows a world 256 * 2^z dp wide (Web Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  public static CameraUpdate newLatLng(LatLng latLng) {
    return new CameraUpdate((c, v) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
    return new CameraUpdate((c, v) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
  }

  public static CameraUpdate zoomTo(float zoom) {
    return new CameraUpdate((c, v) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
  }

  public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
    return new CameraUpdate((c, v) -> cameraPosition);
  }

  // As in the library, this needs a laid-out map view: the largest zoom that shows the bounds
  // inside the view less the padding (px) on each side, centred on them, tilt and bearing 0.
  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return new CameraUpdate((c, v) -> {
      if (v == null || v.getWidth() == 0 || v.getHeight() == 0)
        throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
      float density = v.getResources().getDisplayMetrics().density;
      double width = (v.getWidth() - 2 * padding) / density;
      double height = (v.getHeight() - 2 * padding) / density;
      if (width <= 0 || height <= 0)
        throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
      double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
      double yNorth = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(bounds.northeast.latitude) / 2));
      double ySouth = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(bounds.southwest.latitude) / 2));
      double zoomX = Math.log(width * 360 / (256 * lngSpan)) / Math.log(2);
      double zoomY = Math.log(height * 2 * Math.PI / (256 * (yNorth - ySouth))) / Math.log(2);
      LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
          (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
      return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0, 0);
    });
  }
}
