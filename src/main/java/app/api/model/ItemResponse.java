/*
 * BaseResponse whose payload is a single TripBooking.
 */
package app.api.model;

public class ItemResponse extends BaseResponse {
    private TripBooking data;

    public TripBooking getData() {
        return data;
    }
}
