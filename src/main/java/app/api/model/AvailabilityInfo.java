/*
 * Serializable availability entry with a date, an available seat count and a booking price; only
 * those three of its seven fields have getters.
 */
package app.api.model;

import java.io.Serializable;

public class AvailabilityInfo implements Serializable {

    private int id;
    private String date;
    private int availableSeats;
    private String perKmCredit;
    private float bookingPrice;
    private float minimumFare;
    private String surgePrice;

    public int getAvailableSeats() {
        return availableSeats;
    }

    public float getBookingPrice() {
        return bookingPrice;
    }

    public String getDate() {
        return date;
    }
}
