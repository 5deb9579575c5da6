// Stand-in for a Crashlytics internal, on no registry: the custom attributes z.java copies.
package com.crashlytics.android.e;

import java.util.HashMap;
import java.util.Map;

class p0 {
  static final Map<String, String> g = new HashMap<>();
}
