// Stand-in for Google Play services tasks (needs the Play services app on a device).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
