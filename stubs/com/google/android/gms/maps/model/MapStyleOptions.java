// Stand-in for Google Play services maps (needs the Play services app on a device): a map style,
// the JSON text of a raw resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
  private final String json;

  public MapStyleOptions(String json) {
    this.json = json;
  }

  public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) throws Resources.NotFoundException {
    try (InputStream in = context.getResources().openRawResource(resourceId)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      return new MapStyleOptions(out.toString("UTF-8"));
    } catch (IOException e) {
      throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
    }
  }
}
