/*
 * Serializable trip stop that holds snake_case and camelCase copies of its name, id and
 * coordinates, and some getters choose between them. getName prefers name over stopName, and
 * getLocation prefers location over stop_coordinates, while getRawStopId, getRawStopName and
 * getTitle expose the snake_case copies. The list of time slots is reached through three getters,
 * and only getCustomerTripStopItems replaces a missing list with an empty one.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TripStop implements Serializable {
    private String stop_name;
    private String stopName;
    private String time;
    private String walkingTime;

    private String stopTime;
    private String image;
    private String status;
    private String id;

    private String stop_id;
    private String stopId;
    private StopPoint stop_coordinates;
    private StopPoint location;
    private String name;

    private StopPoint coordinates;

    private RouteEstimate dist;

    /**
     * Reads coordinates, a third position field that getLocation does not consult.
     */
    public StopPoint getCoordinates() {
        return coordinates;
    }

    public void setImage(String image) {
        this.image = image;
    }

    private ArrayList<TimeSlot> customerTripStopItems;

    public ArrayList<TimeSlot> getCustomerTripStopItems() {
        // Returns a new empty list when none was sent, whereas getTimeSlots and getTimings return
        // null in that case.
        return customerTripStopItems == null ? new ArrayList<>() : customerTripStopItems;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public StopPoint getLocation() {
        // Example: with location null and stop_coordinates set, stop_coordinates is returned; the
        // result is null only when both are absent.
        if(location!=null){
            return location;
        }
        return stop_coordinates;
    }

    public String getName() {
        // Falls back to stopName and not stop_name, so a stop that carries only stop_name gives
        // null here and in getDisplayName.
        if(name!=null){
            return name;
        }
        return stopName;
    }

    public String getStatus() {
        // A missing status reads as an empty string, so status checks need no null test.
        return status==null?"":status;
    }

    public IssueCategory getStop() {
        return stop;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getRawStopId() {
        return stop_id;
    }

    public String getRawStopName() {
        return stop_name;
    }

    public String getTime() {
        return time==null?"":time;
    }

    public String getWalkingTime() {
        return walkingTime;
    }

    private IssueCategory stop;
    private String areaName;

    public ArrayList<TimeSlot> getTimeSlots() {
        return customerTripStopItems;
    }

    public ArrayList<TimeSlot> getTimings() {
        return customerTripStopItems;
    }

    public String getDisplayName() {
        return getName();
    }

    public String getTitle() {
        // Reads stop_name directly, so the result can differ from getDisplayName, which follows
        // name and stopName.
        return stop_name;
    }

    public String getDistance() {
        // Returns walkingTime, the same value as getWalkingTime.
        return walkingTime;
    }

    public String getAreaName() {
        return areaName;
    }
}
