// Stand-in for the Fabric logger that Crashlytics internals use, on no registry: logs to Android's log.
package e.a.a.a;

import android.util.Log;

public class c_2 {
  private static final c_2 LOGGER = new c_2();

  public static c_2 f() {
    return LOGGER;
  }

  public void e(String tag, String message) {
    Log.e(tag, message);
  }
}
