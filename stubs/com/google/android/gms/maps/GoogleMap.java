// Stand-in for Google Play services maps (needs the Play services app on a device): keeps camera,
// markers, polylines, style, UI settings and listeners; a camera change takes effect at once and,
// as on a map, the camera-idle listener runs on the main looper once the camera has settled.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  private static final float MIN_ZOOM = 2;
  private static final float MAX_ZOOM = 21;

  private final View view;
  private final UiSettings uiSettings = new UiSettings();
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
  private MapStyleOptions style;
  private boolean myLocationEnabled;
  private OnCameraIdleListener onCameraIdleListener;
  private boolean idlePending;

  GoogleMap(View view) {
    this.view = view;
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void moveCamera(CameraUpdate update) {
    CameraPosition p = update.change.apply(camera, view);
    camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
    if (!idlePending) {
      idlePending = true;
      new Handler(Looper.getMainLooper()).post(() -> {
        idlePending = false;
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
      });
    }
  }

  // The stand-in's animation ends at once.
  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options);
    polylines.add(polyline);
    return polyline;
  }

  // The style is kept; the stand-in draws no map, so it always "parses".
  public boolean setMapStyle(MapStyleOptions style) {
    this.style = style;
    return true;
  }

  // As in the library, the my-location layer needs a location permission.
  public void setMyLocationEnabled(boolean enabled) {
    if (enabled
        && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    myLocationEnabled = enabled;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    onCameraIdleListener = listener;
  }

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }
}
