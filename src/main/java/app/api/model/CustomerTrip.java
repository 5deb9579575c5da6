/*
 * Serializable trip record whose values come from a response. Several getters are second names for
 * the same field: getBus and getVehicle, getTotalBookings and getBookedSeats, getPrice and
 * getFare, getDriverTrip and getTrip. Renaming one of these fields therefore affects both getters.
 */
package app.api.model;

import java.io.Serializable;

public class CustomerTrip implements Serializable {
    private String startTime;
    private String endTime;
    private String id;
    private IssueCategory driverTrip;
    private Vehicle bus;
    private String date;
    private String price;
    private String passes;
    private float surgePrice;

    public Vehicle getBus() {
        return bus;
    }

    /**
     * Only setter on the trip; requested starts false and is the one value callers can change.
     */
    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public String getDate() {
        // Returns an empty string instead of null when no date was set, so callers can use it
        // without a null check.
        return date==null?"":date;
    }

    public IssueCategory getDriverTrip() {
        return driverTrip;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getTotalBookings() {
        return total_bookings;
    }

    /**
     * Defaults to zero; getTotalBookings and getBookedSeats both return this value.
     */
    private int total_bookings = 0;

    private boolean requested = false;

    public boolean isRequested() {
        return requested;
    }

    public Vehicle getVehicle() {
        return bus;
    }

    public int getBookedSeats() {
        return total_bookings;
    }

    public String getFare() {
        return price;
    }

    /**
     * The driver trip; its id is the live trip id.
     */
    public IssueCategory getTrip() {
        return driverTrip;
    }
}
