/*
 * Serializable place suggestion holding description texts, a place id, raw latitude and longitude,
 * and an optional stop location.
 */
package app.api.model;

import java.io.Serializable;

public class PlaceSuggestion implements Serializable {
    private String secondary_text;
    private String description;
    private String main_text;
    private double lat;
    private double lng;
    private StopPoint location;

    public String getDescription() {
        return description;
    }

    /**
     * getLat and getLatitude both read lat, just as getLng and getLongitude both read lng.
     */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Held apart from lat and lng; this class does not check that the two sets of coordinates
     * agree.
     */
    public StopPoint getLocation() {
        return location;
    }

    public String getMainText() {
        return main_text;
    }

    public String getPlaceId() {
        return place_id;
    }

    private String place_id;
    private String _id;

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }
}
