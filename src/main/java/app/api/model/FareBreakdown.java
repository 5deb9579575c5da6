/*
 * Serializable price breakdown that also extends the base response envelope, mixing float fares
 * with charges held as strings. Several getters are second names for one field, such as getFare
 * for bookingPrice, getOverBookingFare for minimumFare and getRoute for direction, so renaming a
 * field affects both getters. Some string getters turn null into an empty string while their
 * aliases return the raw value, so the two can differ when a field is missing.
 */
package app.api.model;

import java.io.Serializable;

public class FareBreakdown extends BaseResponse implements Serializable {
    private Object direction;
    private float bookingPrice;
   private float minimumFare;
    private String perKmCredit;
    private String chargeForCredits;
    private String chargeForPasses;
    private String seatsCharged;
    private int availableSeats;
    private boolean isPromoValid;
    private String totalCharges;
    private String totalChargesWithoutPromo;
    private String chargeForCreditsWithoutPromo;


    private String totalDistance;
    private String surgePrice;
    private String actualPriceBeforePromo;

    private String promoMessage;

    private int promoCredits;

    public int getAvailableSeats() {
        return availableSeats;
    }

    public float getBookingPrice() {
        return bookingPrice;
    }

    public String getChargeForPasses() {
        return chargeForPasses;
    }



    public Object getDirection() {
        return direction;
    }



    public float getMinimumFare() {
        return minimumFare;
    }

    public String getPromoMessage() {
        // A missing promo message reads as an empty string, so it can be shown without a null
        // check.
        return promoMessage ==null?"":promoMessage;
    }

    public String getSeatsCharged() {
        return seatsCharged==null?"":seatsCharged;
    }

    public String getTotalCharges() {
        return totalCharges;
    }

    public String getTotalChargesWithoutPromo() {
        // Returns an empty string when absent, whereas its alias getTotalWithoutPromo returns null
        // in that case.
        return totalChargesWithoutPromo ==null?"": totalChargesWithoutPromo;
    }

    public boolean isPromoValid() {
        return isPromoValid;
    }

    public float getFare() {
        return bookingPrice;
    }

    public float getOverBookingFare() {
        return minimumFare;
    }

    public String getTotal() {
        return totalCharges;
    }

    public String getTotalWithoutPromo() {
        return totalChargesWithoutPromo;
    }

    public String getSeatCount() {
        // Unlike getSeatsCharged, this alias returns null when no seat count was sent.
        return seatsCharged;
    }

    public String getUsedPasses() {
        // Reads chargeForPasses, the same value as getChargeForPasses.
        return chargeForPasses;
    }

    public int getSeatsAvailable() {
        return availableSeats;
    }

    public Object getRoute() {
        return direction;
    }

    public boolean isPromoApplied() {
        return isPromoValid;
    }
}
