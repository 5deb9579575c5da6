/*
 * Serializable booking record holding the trip, its stops, passes, promo and live tracking fields.
 * Several getters turn missing values into defaults: status and price become empty strings,
 * liveStatus falls back to DEFAULT, and the pass list becomes an empty list. getOrigin,
 * getDestination, getPassengersCount and getSchedule are second names over pickUpStop,
 * dropOffStop, seatCount and customerTrip.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Booking implements Serializable {

    private String id;
    private CustomerTrip customerTrip;
    private String trip_Id;
    private String bookingPrice;
    private String status;
    private TripStop pickUpStop;
    private TripStop dropOffStop;

    private String pickupName;
    private String dropoffName;
    private ArrayList<BookingPass> bookingPasses;
    private PromoCode promo;
    private ArrayList<TripStop> lastStopsList;
    private TripStop lastCrossedStop;

    private String dropOffStopId;
    private String pickUpStopId;
    private String customerTripId;
    private String busColor;
    private String busReg;
    private int bookingCode = 0;
    private String chargeBy;
    private int seatCount;
    private TripStop firstStop;
    private float perKm;
    private String totalDistance;
    /**
     * Starts as DEFAULT, and getLiveStatus still returns DEFAULT if the field is later set to null
     * or an empty string.
     */
    private String liveStatus = "DEFAULT";
    private boolean newUI;
    private double surgePrice;

    public int getBookingCode() {
        return bookingCode;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public Booking() {
    }

    public ArrayList<BookingPass> getBookingPasses() {
        // A missing list yields a fresh empty list that is not stored, so anything added to it is
        // lost.
        if (bookingPasses == null) return new ArrayList<>();
        try {
            // Sorts the stored list in place by ascending booking code on every call, so callers
            // get the same list object reordered. For example, codes 12, 3 and 7 come back as 3, 7
            // and 12.
            Collections.sort(bookingPasses, (item1, item2) -> Integer.valueOf(item1.getBookingCode())
                    .compareTo(Integer.valueOf(item2.getBookingCode())));
        } catch (Exception e) {
            // An exception during sorting, such as a null element, is only printed, and the list
            // is returned in whatever order it was left.
            e.printStackTrace();
        }

        return bookingPasses;
    }

    public String getBookingPrice() {
        if (this.bookingPrice == null) return "";
        return bookingPrice;
    }

    public String getChargeBy() {
        return chargeBy;
    }

    public CustomerTrip getCustomerTrip() {
        return customerTrip;
    }

    public TripStop getDropOffStop() {
        return dropOffStop;
    }

    public String getId() {
        return id;
    }

    public TripStop getLastCrossedStop() {
        return lastCrossedStop;
    }

    public ArrayList<TripStop> getLastStopsList() {
        return lastStopsList;
    }

    public String getLiveStatus() {
        if (this.liveStatus != null && !this.liveStatus.isEmpty())
            return this.liveStatus;

        return "DEFAULT";
    }

    public TripStop getPickUpStop() {
        return pickUpStop;
    }

    public PromoCode getPromo() {
        return promo;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public String getStatus() {
        if (this.status == null) return "";
        return status;
    }

    public TripStop getOrigin() {
        return pickUpStop;
    }

    public TripStop getDestination() {
        return dropOffStop;
    }

    public int getPassengersCount() {
        return seatCount;
    }

    public CustomerTrip getSchedule() {
        return customerTrip;
    }
}
