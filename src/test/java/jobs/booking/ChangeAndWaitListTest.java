/*
 * Covers two galaxy-mode booking flows for a rider placed at fixed coordinates. One changes an
 * existing booking through the place search and the ride list. The other asks for a seat on a full
 * ride, and that seat is later offered by a push message. Both flows end on the boarding pass, and
 * their results are checked against the backend through Ui.api or AppHost.backend. All screens are
 * closed after every test, and the full-ride test undoes its backend change in a finally block.
 */
package jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.ConfirmRideActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.services.MyFirebaseMessagingService;
import com.belsavio.utils.ApiUrls;
import com.google.firebase.messaging.RemoteMessage;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import start.AppHost;

/** Changing a booking, and a seat asked for on a full ride that a push later offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChangeAndWaitListTest {
    @Before
    public void setUp() {
        Ui.newRiderAt(31.4840, 74.3236);
        // isGalaxy is a static flag that ClassicBookingTest also changes, so it is set here before
        // every test.
        ApiUrls.isGalaxy = true;
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    @Test
    public void changingABookingReplacesIt() {
        // bookedBefore returns the id of a booking made for four days ahead, and that id is how
        // the My Rides row is found.
        String old = Ui.bookedBefore("42", LocalDate.now().plusDays(4), "21:00:00", "505", "504");
        Activity rides = AppHost.launch(MyRidesActivityTabs.class);
        // Change opens the home screen, and from there the place search starts as it does for a
        // new booking.
        Ui.tapInRow(rides, "Booking ID: " + old, "Change");
        Activity main = AppHost.next(3000);
        Ui.tap(main, "Where to?");
        Activity places = AppHost.next(3000);
        Ui.search(places, R.id.etSearchWhere, "Kalma");
        Ui.tap(places, "Kalma Chowk Flyover");
        Ui.tap(places, R.id.buttonConfirm);
        Activity shifts = AppHost.next(3000);
        assertTrue(shifts instanceof NewShiftActivity);
        // When a booking is being changed only a day can be picked, so the week tab must be
        // hidden.
        assertEquals("no week tab when changing", android.view.View.GONE, shifts.findViewById(R.id.buttonWeek).getVisibility());
        Ui.tap(shifts, R.id.buttonDay);
        Ui.tap(shifts, R.id.btnSixSlot);
        Ui.tap(shifts, "09:20 PM");
        Activity confirm = AppHost.next(3000);
        assertNotNull(Ui.await(confirm, "Update now"));
        Ui.tap(confirm, "Update now");
        Activity pass = AppHost.next(12000);
        assertTrue(pass instanceof BoardingPassActivity);
        // The change makes a new booking with its own id. The old booking must then read as
        // cancelled on the backend.
        assertNotEquals(old, pass.getIntent().getStringExtra("bookingId"));
        assertEquals("cancelled", Ui.api("GET", "bookings/" + old, null).getAsJsonObject("data").get("status").getAsString());
    }

    @Test
    public void aSeatAskedForOnAFullRideIsOfferedByPushAndBooked() {
        LocalDate[] days = {LocalDate.now().plusDays(2), LocalDate.now().plusDays(3)};
        // Every day is set through othersHold before any screen opens, and the ride list must then
        // show the ride as fully booked.
        for (LocalDate d : days) AppHost.backend().othersHold(16, d, 14);
        try {
            Ui.await(AppHost.launch(MainActivity.class), "Hi Rider");
            Intent search = new Intent(RuntimeEnvironment.getApplication(), NewShiftActivity.class);
            search.putExtra("pick", new app.api.model.StopPoint(24.8607, 67.0299));
            search.putExtra("drop", new app.api.model.StopPoint(24.8722, 67.0603));
            Activity shifts = AppHost.launch(NewShiftActivity.class, search);
            Ui.tap(shifts, R.id.buttonDay);
            assertNotNull(Ui.await(shifts, "Fully booked"));
            Ui.tap(shifts, "08:15 AM");
            // Tapping a full ride sends a request instead of a booking, and the toast must be the
            // app's own success string.
            assertEquals(shifts.getString(R.string.over_booking_request_success_msg), Ui.toast(5000));

            List<String> offered = new ArrayList<>();
            // Lowering each day to 13 returns a list of ids. Across both days exactly one id must
            // come back, and that id goes into the push.
            for (LocalDate d : days) offered.addAll(AppHost.backend().othersHold(16, d, 13));
            assertEquals(1, offered.size());
            Bundle push = new Bundle();
            push.putString("type", "over-booking");
            push.putString("jsonResponse", "{\"id\":\"" + offered.get(0) + "\"}");
            push.putString("gcm.notification.title", "A seat is free");
            push.putString("gcm.notification.body", "Book it before it goes");
            // The message is handed straight to the service's onMessageReceived. It is built from
            // a Bundle that holds the type, a JSON body with the id, and the notification title
            // and body keys.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            // The newest notification's content intent is what a tap would send, so launching the
            // splash with it replays the tap.
            Intent tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
            AppHost.launch(SplashActivity.class, tapped);
            // The splash's thread starts home, then the confirm screen on top; home may be seen
            // before the confirm screen is started.
            Activity confirm = AppHost.next(5000);
            if (confirm instanceof MainActivity) confirm = AppHost.next(5000);
            assertTrue(confirm instanceof ConfirmRideActivity);
            // Clears the application's record of started activities, so nothing left over from the
            // splash is taken for the screen that the booking opens.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            assertNotNull(Ui.await(confirm, "Saddar Empress Market"));
            Ui.await(confirm, "Total");
            Ui.tap(confirm, R.id.buttonBookNow);
            Activity pass = AppHost.next(12000);
            assertTrue(pass instanceof BoardingPassActivity);
        } finally {
            // Runs even when an assertion fails, and sets both days back to 0 for later tests.
            for (LocalDate d : days) AppHost.backend().othersHold(16, d, 0);
        }
    }
}
