/*
 * Single-method callback that hands one Booking object to its implementer.
 */
package app.api.callback;

import app.api.model.Booking;

public interface BookingCallback {
    void onBooking(Booking booking);
}
