package com.belsavio.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import ai.belsavio.airlift.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route of a price quote on a map. The route is the quote's direction data as JSON, in
 * the shape of a directions result: {"routes":[{"overview_polyline":{"points":"<encoded>"},
 * "legs":[{"steps":[{"polyline":{"points":"<encoded>"}}]}]}]}. The first route is drawn from its
 * overview line, or from its steps when it has none. Data that holds no route draws nothing.
 */
public class RouteParser {

    public void drawRoute(Context context, String routeJson, GoogleMap map) {
        try {
            JSONObject route = new JSONObject(routeJson).getJSONArray("routes").getJSONObject(0);
            List<LatLng> points = new ArrayList<>();
            JSONObject overview = route.optJSONObject("overview_polyline");
            if (overview != null) {
                points.addAll(PolyUtil.decode(overview.getString("points")));
            } else {
                JSONArray legs = route.getJSONArray("legs");
                for (int i = 0; i < legs.length(); i++) {
                    JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                    for (int j = 0; j < steps.length(); j++) {
                        points.addAll(PolyUtil.decode(steps.getJSONObject(j).getJSONObject("polyline").getString("points")));
                    }
                }
            }
            if (points.isEmpty()) return;
            PolylineOptions line = new PolylineOptions()
                    .width(10f)
                    .color(ContextCompat.getColor(context, R.color.route_line));
            for (LatLng point : points)
                line.add(point);
            map.addPolyline(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
