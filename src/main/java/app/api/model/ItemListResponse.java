/*
 * BaseResponse carrying a list of TripBooking objects.
 */
package app.api.model;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {
    private ArrayList<TripBooking> data;

    public ArrayList<TripBooking> getData() {
        return data;
    }
}
