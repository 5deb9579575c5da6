// Stand-in for Google Play services common (needs the Play services app on a device): connect()
// succeeds and calls the connection callbacks on the main looper, unless disconnect() came first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  private final Context context;
  private final List<ConnectionCallbacks> callbacks;
  private boolean connecting;
  private boolean connected;

  private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
    this.context = context;
    this.callbacks = callbacks;
  }

  public Context getContext() {
    return context;
  }

  public boolean isConnected() {
    return connected;
  }

  public void connect() {
    if (connecting || connected) return;
    connecting = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!connecting) return; // disconnected before it connected
      connecting = false;
      connected = true;
      for (ConnectionCallbacks c : callbacks) c.onConnected(null);
    });
  }

  public void disconnect() {
    connecting = false;
    connected = false;
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      callbacks.add(listener);
      return this;
    }

    // The stand-in never fails to connect, so this listener is never called.
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context, callbacks);
    }
  }
}
