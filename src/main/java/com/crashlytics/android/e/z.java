/*
 * Holds a report's identifier and its files and exposes them through the o0 methods. It also holds
 * a map that starts as a copy of p0.g, and deletes every file on remove.
 */
package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements o0 {
  private final Map<String, String> customAttributes;
  private final File[] files;
  private final String identifier;
  
  public z(String identifier, File[] files) {
    this.files = files;
    // The HashMap copy constructor takes p0.g's entries at construction, so later changes to
    // either map do not reach the other.
    this.customAttributes = new HashMap<>(p0.g);
    this.identifier = identifier;
  }
  
  @Override
  public Map<String, String> e() {
    // Callers get a read-only view, so they cannot change the attributes through it.
    return Collections.unmodifiableMap(this.customAttributes);
  }
  
  @Override
  public File i() {
    // Only the first file is used; an empty array makes this and g() throw
    // ArrayIndexOutOfBoundsException.
    return this.files[0];
  }
  
  @Override
  public String g() {
    return this.files[0].getName();
  }
  
  @Override
  public File[] f() {
    return this.files;
  }
  
  @Override
  public String h() {
    return this.identifier;
  }
  
  @Override
  public o0.a_2 d() {
    return o0.a_2.JAVA;
  }
  
  @Override
  public void remove() {
    // Each file is logged and then deleted one by one; the boolean that delete() returns is
    // ignored, so the loop continues after a file that could not be removed.
    for (File file : this.files) {
      e.a.a.a.c_2.f().e("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
      file.delete();
    } 
  }
}
