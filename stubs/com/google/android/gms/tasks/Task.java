// Stand-in for Google Play services tasks (needs the Play services app on a device): a finished task
// that hands its result or failure to its listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
  private final TResult result;
  private final Exception exception;

  Task(TResult result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public Exception getException() {
    return exception;
  }

  public TResult getResult() {
    if (exception != null) throw new RuntimeException(exception);
    return result;
  }

  // Like the library, a listener scoped to an activity is dropped once that activity is gone.
  public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
    if (isSuccessful())
      post(() -> {
        if (!activity.isDestroyed()) listener.onSuccess(result);
      });
    return this;
  }

  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    post(() -> listener.onComplete(this));
    return this;
  }

  private static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
