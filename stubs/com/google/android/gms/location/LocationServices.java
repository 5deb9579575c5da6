// Stand-in for Google Play services location (needs the Play services app on a device): both the
// client and the older API answer from Android's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
  public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

  public static final FusedLocationProviderApi FusedLocationApi = client -> {
    if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    return FusedLocationProviderClient.lastKnown(client.getContext());
  };

  private LocationServices() {}

  public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
    return new FusedLocationProviderClient(activity);
  }
}
