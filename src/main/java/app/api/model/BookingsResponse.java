/*
 * Wraps a list of customer trips as the data payload of a response.
 */
package app.api.model;

import java.util.ArrayList;

public class BookingsResponse extends BaseResponse {
    private ArrayList<CustomerTrip> data;

    public ArrayList<CustomerTrip> getData() {
        return data;
    }
}
