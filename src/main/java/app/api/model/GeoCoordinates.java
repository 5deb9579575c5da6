/*
 * Position that prefers a coordinates list over separate latitude and longitude fields. Index 0
 * gives latitude and index 1 gives longitude, and each falls back to its own field, which defaults
 * to 0, when the list is missing or too short.
 */
package app.api.model;

import java.util.ArrayList;

public class GeoCoordinates {
    private ArrayList<Double> coordinates;

    private double latitude = 0;
    private double longitude = 0;

    public double getLatitude() {
        if (coordinates != null && coordinates.size() > 0)
            return coordinates.get(0);
        else return latitude;
    }

    public double getLongitude() {
        if (coordinates != null && coordinates.size() > 1)
            return coordinates.get(1);
        else return longitude;
    }
}
