// Stand-in for a Crashlytics internal (a crash report), on no registry: only what z.java names.
package com.crashlytics.android.e;

import java.io.File;
import java.util.Map;

interface o0 {
  Map<String, String> e();

  File i();

  String g();

  File[] f();

  String h();

  a_2 d();

  void remove();

  enum a_2 { JAVA, NATIVE }
}
