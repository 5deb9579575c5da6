/*
 * BaseResponse carrying a list of Booking objects as its payload.
 */
package app.api.model;

import java.util.ArrayList;

public class BookingListResponse extends BaseResponse {
    private ArrayList<Booking> data;

    public ArrayList<Booking> getData() {
        return data;
    }
}
