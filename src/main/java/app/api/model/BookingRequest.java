/*
 * Serializable booking request with ids, a nested Booking, a status and a list of message strings.
 * getBookingRequestId and getRequestId both return booking_request_id, status starts as an empty
 * string, and getMessages may return null.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingRequest implements Serializable {

    private String id;
    private String bookingId;
    private String booking_request_id;
    private Booking booking;
    private String status = "";
    private ArrayList<String> message;

    public String getBookingId() {
        return bookingId;
    }

    public String getBookingRequestId() {
        return booking_request_id;
    }

    public ArrayList<String> getMessages() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getRequestId() {
        return booking_request_id;
    }
}
