// Stand-in for Google Play services maps (needs the Play services app on a device): a fragment
// showing a plain view whose GoogleMap stand-in keeps camera, markers and listeners.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final List<OnMapReadyCallback> waiting = new ArrayList<>();
  private GoogleMap map;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout view = new FrameLayout(inflater.getContext());
    view.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    map = new GoogleMap(view);
    for (OnMapReadyCallback callback : waiting) deliver(callback);
    waiting.clear();
    return view;
  }

  // As in the library, the map is handed over once the fragment's view (the map) exists.
  public void getMapAsync(OnMapReadyCallback callback) {
    if (map != null) deliver(callback);
    else waiting.add(callback);
  }

  private void deliver(OnMapReadyCallback callback) {
    GoogleMap ready = map;
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
  }
}
