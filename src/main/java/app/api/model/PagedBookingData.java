/*
 * Page of bookings with paging counters that extends BaseResponse; getData and getBookings return
 * the same list.
 */
package app.api.model;

import java.util.ArrayList;

public class PagedBookingData extends BaseResponse {

    private ArrayList<Booking> data;
    private int page;
    private int totalPages;
    private int count;
    private int limit;

    public ArrayList<Booking> getData() {
        return data;
    }

    public ArrayList<Booking> getBookings() {
        return data;
    }
}
