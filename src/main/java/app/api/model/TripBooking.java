/*
 * Serializable booking that links a customer trip to its pickup and drop-off stops and holds a
 * local requested flag. Several getters are aliases: getPickUp, getPickStop and getPickUpStop
 * return the same stop, getDropOff and getDropStop return the same stop, and getCustomerTrip and
 * getTrip return the same trip.
 */
package app.api.model;

import java.io.Serializable;

public class TripBooking implements Serializable {
    private TripStop pickUp;
    private TripStop dropOff;
    private CustomerTrip customerTrip;

    public CustomerTrip getCustomerTrip() {
        return customerTrip;
    }

    /**
     * Starts false, and setRequested is the only way to change it.
     */
    private boolean requested = false;

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public TripStop getDropOff() {
        return dropOff;
    }

    public TripStop getPickUp() {
        return pickUp;
    }

    public boolean isRequested() {
        return requested;
    }

    public TripStop getPickStop() {
        return pickUp;
    }

    public TripStop getPickUpStop() {
        return pickUp;
    }

    public TripStop getDropStop() {
        return dropOff;
    }

    public CustomerTrip getTrip() {
        return customerTrip;
    }
}
