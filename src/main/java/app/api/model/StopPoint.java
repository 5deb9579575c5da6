/*
 * Serializable map point that can carry a coordinates list alongside separate lat and lng fields,
 * plus names, a stop id, a code, a bearing and an image resource. The coordinate getters read from
 * the list when it is non-null and non-empty, and otherwise return the lat or lng field.
 * getLatitude and getLongitude delegate to the FromCoordinates getters, which treat index 1 as
 * latitude and index 0 as longitude.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StopPoint implements Serializable {

    private ArrayList<Double> coordinates;
    private String name;

    private String stopId;
    private String stopName;

    private double lat = 0;
    private double lng = 0;

    private boolean completed;


    private String code;

    private float bearing = 0;
    private int imageDrawable;


    /**
     * Sets ids to null and position and bearing to 0, the same values the field declarations
     * already give.
     */
    public StopPoint() {
        this.stopId = null;
        this.stopName = null;
        this.lat = 0;
        this.lng = 0;
        this.bearing = 0;
    }

    public ArrayList<Double> getCoordinates() {
        return coordinates;
    }

    /**
     * Sets only the fallback fields and leaves coordinates null, so every coordinate getter
     * returns these two values; for example, new StopPoint(24.9, 67.1).getLatitude() returns 24.9.
     */
    public StopPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * setLat and setLng change only the fallbacks; once a coordinates list is present, the getters
     * ignore them.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * With a list such as [67.1, 24.9] this returns 24.9, the element at index 1; with no list it
     * returns lat.
     */
    public double getLatitudeFromCoordinates() {
        if (getCoordinates() != null && getCoordinates().size() > 0)
            return getCoordinates().get(1);
        else
            return lat;
    }

    /**
     * Reads index 0 like getLongitudeFromCoordinates but falls back to lat instead of lng, so new
     * StopPoint(1, 2) gives 1 here and 2 from getLongitudeFromCoordinates.
     */
    public double getFirstCoordinate() {
        if (getCoordinates() != null && getCoordinates().size() > 0)
            return getCoordinates().get(0);
        else return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLongitudeFromCoordinates() {
        if (getCoordinates() != null && getCoordinates().size() > 0)
            return getCoordinates().get(0);
        else
            return lng;
    }

    /**
     * Reads index 1 like getLatitudeFromCoordinates but falls back to lng instead of lat, so new
     * StopPoint(1, 2) gives 2 here and 1 there.
     */
    public double getSecondCoordinate() {
        if (getCoordinates() != null && getCoordinates().size() > 0)
            return getCoordinates().get(1);
        else return lng;
    }

    public String getName() {
        return name;
    }


    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public double getLatitude() {
        return getLatitudeFromCoordinates();
    }

    public double getLongitude() {
        return getLongitudeFromCoordinates();
    }

    /**
     * Returns the same list as getCoordinates, as stored and possibly null.
     */
    public ArrayList<Double> getPoints() {
        return coordinates;
    }
}
