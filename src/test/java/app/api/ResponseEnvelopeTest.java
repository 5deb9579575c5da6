/*
 * Checks that a full booking envelope served over loopback is mapped, field by field, into
 * BookingResponse and its nested models. Several JSON names differ from the getters that read
 * them, so the assertions pin down each mapping. customerTrip becomes the schedule, total_bookings
 * the booked seats, and bus the vehicle, with numberPlate as its number and model as its name.
 * driverTrip becomes the trip, pickUpStop the origin, and dropOffStop's stopName the destination's
 * display name.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A booking envelope, as the backend sends it, read by RequestTask into its model.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseEnvelopeTest {

    /**
     * Holds one of each nested shape the model reads: objects, a list of time slots, coordinates
     * as numbers and a list of passes.
     */
    private static final String BOOKING_ENVELOPE = "{"
            + "\"success\":true,\"status\":true,\"code\":200,\"message\":\"Booking found\","
            + "\"data\":{"
            + "\"id\":\"b-12\",\"status\":\"ADDED\",\"bookingPrice\":\"150\",\"seatCount\":2,\"bookingCode\":7,"
            + "\"customerTrip\":{\"id\":\"ct-3\",\"date\":\"2024-05-06\",\"price\":\"75\",\"total_bookings\":9,"
            + "\"bus\":{\"numberPlate\":\"LEB-1234\",\"model\":\"Coaster\",\"capacity\":22},"
            + "\"driverTrip\":{\"id\":\"dt-8\"}},"
            + "\"pickUpStop\":{\"id\":\"s-1\",\"name\":\"Liberty\",\"customerTripStopItems\":[{\"time\":\"7:30:00\"}],"
            + "\"coordinates\":{\"lat\":31.51,\"lng\":74.34}},"
            + "\"dropOffStop\":{\"id\":\"s-2\",\"stopName\":\"Gulberg\"},"
            + "\"bookingPasses\":[{\"id\":1,\"bookingCode\":5,\"status\":\"ADDED\"}]"
            + "}}";

    private final List<BaseResponse> answers = new ArrayList<>();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookingEnvelopeIsReadIntoBookingResponse() throws Exception {
        server.answer("/api/bookings/b-12", 200, BOOKING_ENVELOPE);
        NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication(), new PairCallback() {
            @Override
            public void onSuccess(BaseResponse response, Object key, Object tag) {
                answers.add(response);
            }

            @Override
            public void onError(BaseResponse response, Object key, Object tag) {
                // Throwing keeps an error answer from ever being counted as a result, so the size
                // check below cannot pass by mistake.
                throw new AssertionError("error answer: " + response.getMessage());
            }
        });

        client.sendRequest(server.url("/api/bookings/b-12"), new HashMap<String, String>(), "booking", null, BookingResponse.class);
        LoopbackServer.idleUntil(() -> !answers.isEmpty());

        assertEquals(1, answers.size());
        BookingResponse response = (BookingResponse) answers.get(0);
        assertTrue(response.isSuccess());
        assertEquals(200, response.getCode());
        assertEquals("Booking found", response.getMessage());
        Booking booking = response.getData();
        assertEquals("b-12", booking.getId());
        assertEquals("150", booking.getBookingPrice());
        // seatCount in the JSON is read back as the passenger count.
        assertEquals(2, booking.getPassengersCount());
        assertEquals("ct-3", booking.getSchedule().getId());
        assertEquals("2024-05-06", booking.getSchedule().getDate());
        assertEquals(9, booking.getSchedule().getBookedSeats());
        assertEquals("LEB-1234", booking.getSchedule().getVehicle().getNumber());
        assertEquals("Coaster", booking.getSchedule().getVehicle().getName());
        assertEquals("dt-8", booking.getSchedule().getTrip().getId());
        assertEquals("Liberty", booking.getOrigin().getName());
        // customerTripStopItems is exposed as the pick-up stop's time slots.
        assertEquals("7:30:00", booking.getPickUpStop().getTimeSlots().get(0).getTime());
        // The 1e-9 tolerance only absorbs floating-point rounding; lat and lng map to latitude and
        // longitude.
        assertEquals(31.51, booking.getPickUpStop().getCoordinates().getLatitude(), 1e-9);
        assertEquals(74.34, booking.getPickUpStop().getCoordinates().getLongitude(), 1e-9);
        assertEquals("Gulberg", booking.getDestination().getDisplayName());
        // The pass's numeric bookingCode 5 is expected back as the text "05".
        assertEquals("05", booking.getBookingPasses().get(0).getPassCode());
    }
}
