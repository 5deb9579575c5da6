// Stand-in for Google Play services maps (needs the Play services app on a device): the map's UI
// switches, kept (all on at first, as in the library).
package com.google.android.gms.maps;

public final class UiSettings {
  private boolean compassEnabled = true;
  private boolean mapToolbarEnabled = true;
  private boolean myLocationButtonEnabled = true;

  UiSettings() {}

  public void setCompassEnabled(boolean enabled) {
    compassEnabled = enabled;
  }

  public void setMapToolbarEnabled(boolean enabled) {
    mapToolbarEnabled = enabled;
  }

  public void setMyLocationButtonEnabled(boolean enabled) {
    myLocationButtonEnabled = enabled;
  }
}
