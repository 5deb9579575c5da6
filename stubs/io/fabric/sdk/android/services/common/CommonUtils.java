// Stand-in for Fabric's CommonUtils (io.fabric.sdk.android), on no registry: only the root check the app calls.
package io.fabric.sdk.android.services.common;

import android.content.Context;

import java.io.File;

public class CommonUtils {

  /** True when an "su" binary is on one of the usual system paths. */
  public static boolean isRooted(Context context) {
    for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
      if (new File(path).exists()) {
        return true;
      }
    }
    return false;
  }
}
