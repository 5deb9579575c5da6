/*
 * BaseResponse whose payload is a single Booking.
 */
package app.api.model;

public class BookingResponse extends BaseResponse {
    private Booking data;

    public Booking getData() {
        return data;
    }
}
