/*
 * BaseResponse whose payload is a single BookingRequest.
 */
package app.api.model;

public class BookingRequestResponse extends BaseResponse {

    private BookingRequest data;

    public BookingRequest getData() {
        return data;
    }

}
