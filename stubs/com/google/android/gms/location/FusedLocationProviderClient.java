// Stand-in for Google Play services location (needs the Play services app on a device): the last
// location is the newest last-known fix of Android's LocationManager (GPS, network or fused).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
  private final Context context;

  FusedLocationProviderClient(Context context) {
    this.context = context;
  }

  public Task<Location> getLastLocation() {
    return Tasks.forResult(lastKnown(context));
  }

  static Location lastKnown(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    for (String provider : manager.getAllProviders()) {
      if (!provider.equals(LocationManager.GPS_PROVIDER) && !provider.equals(LocationManager.NETWORK_PROVIDER)
          && !provider.equals(LocationManager.FUSED_PROVIDER)) continue;
      Location l = manager.getLastKnownLocation(provider);
      if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
    }
    return newest;
  }
}
