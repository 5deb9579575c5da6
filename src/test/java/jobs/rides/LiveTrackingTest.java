/*
 * Robolectric tests of today's live tracking screen, reached the way a rider reaches it: book a
 * seat with the clock set, open My rides, then tap Track. The backend reports bus locations for
 * the trip day held in trip, and each test uses until() to poll for the marker, ETA text or
 * buttons to change. Rider.clockAt returns a zone that is kept in zone and restored with
 * TimeZone.setDefault in tearDown. bookingId lets the tests check the booking's live status
 * afterwards.
 */
package jobs.rides;

import static jobs.rides.Rider.tap;
import static jobs.rides.Rider.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.TripDetailActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.gms.maps.model.Marker;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/**
 * Live tracking of today's ride, from the Track button of the upcoming list: the bus on the map,
 * its ETA, "I have boarded" and reporting a problem. The clock is set before the ride reaches the
 * rider's stop: the 08:15 ride from Saddar (trip 16) is at Nursery at 08:33.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveTrackingTest {
    /**
     * The Nursery stop's coordinates. They are used for the directions link and for placing the
     * bus at the pickup stop.
     */
    private static final double NURSERY_LAT = 24.8627, NURSERY_LNG = 67.0732;
    private Rider rider;
    private TimeZone zone;
    private String bookingId;
    private String trip;

    @Before
    public void setUp() {
        AppHost.backend();
        rider = new Rider();
    }

    @After
    public void tearDown() {
        rider.leave();
        // Only tests that set the clock leave zone non-null, so the others leave the default time
        // zone as it was.
        if (zone != null) TimeZone.setDefault(zone);
    }

    /** Books a seat on today's ride of the trip, with the clock at the given time. */
    private void todaysRide(LocalTime clock, int tripId, String pick, String drop) {
        TimeZone before = Rider.clockAt(clock);
        // Only the first zone replaced is kept. If todaysRide ran twice, tearDown would still
        // restore the zone from before the test.
        if (zone == null) zone = before;
        bookingId = rider.book(tripId, LocalDate.now(), pick, drop, 1);
        // The trip day computed here keys the locations that the tests report.
        trip = Rider.tripDay(tripId, LocalDate.now());
    }

    private void nurseryAtSeven() {
        todaysRide(LocalTime.of(7, 0), Rider.TRIP, "603", "605");
    }

    private TripDetailActivity track() {
        return track("Nursery");
    }

    /** Opens today's ride from the upcoming list's Track button. */
    private TripDetailActivity track(String stop) {
        MyRidesActivityTabs tabs = AppHost.launch(MyRidesActivityTabs.class);
        // Waits for the upcoming list to show its Track button, then taps it by its label.
        assertTrue(until(() -> AppHost.texts(tabs).contains("Track"), 5000));
        tap(tabs.getWindow().getDecorView(), "Track");
        Activity screen = AppHost.next(3000);
        assertTrue(screen instanceof TripDetailActivity);
        TripDetailActivity tracking = (TripDetailActivity) screen;
        // The screen counts as loaded only once it names the expected pickup stop.
        assertTrue(until(() -> stop.contentEquals(text(tracking, R.id.tvYourStop)), 5000));
        AppHost.run(1000); // the socket joins the trip's room
        return tracking;
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** The bus on the map, as the screen keeps it. */
    private static Marker bus(TripDetailActivity tracking) {
        try {
            // driverMarker is a private field of the activity, so it is read by reflection. A
            // reflective failure is rethrown unchecked, which lets the helper be used inside
            // until() lambdas.
            Field f = TripDetailActivity.class.getDeclaredField("driverMarker");
            f.setAccessible(true);
            return (Marker) f.get(tracking);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busAt(TripDetailActivity tracking, double lat, double lng) {
        Marker m = bus(tracking);
        LatLng at = m == null ? null : m.getPosition();
        // A missing marker or position counts as false, so until() keeps polling. Matching within
        // 1e-6 degrees treats the reported point as reached.
        return at != null && Math.abs(at.latitude - lat) < 1e-6 && Math.abs(at.longitude - lng) < 1e-6;
    }

    @Test
    public void theBusMovesOnTheMapAsTheTripsRoomReportsIt() {
        nurseryAtSeven();
        TripDetailActivity tracking = track();

        AppHost.backend().reportLocation(trip, 24.8607, 67.0299, "601");
        // Each position is awaited before the next is sent, so the test sees the marker actually
        // move. After stop 602 is reported, the last-stop label must read Tariq Road.
        assertTrue(until(() -> busAt(tracking, 24.8607, 67.0299), 5000));
        AppHost.backend().reportLocation(trip, 24.8722, 67.0603, "602");
        assertTrue(until(() -> busAt(tracking, 24.8722, 67.0603), 6000));
        assertEquals("Tariq Road", text(tracking, R.id.tvLastStop).toString());
    }

    @Test
    public void withTheSocketStoppedTheLatestPointIsPolled() {
        nurseryAtSeven();
        // This first point is reported before the screen opens.
        AppHost.backend().reportLocation(trip, 24.8607, 67.0299, "601");
        TripDetailActivity tracking = track();
        // With the socket stopped, the second point can only arrive by polling. That is why this
        // test waits up to 15 seconds.
        tap(tracking.getWindow().getDecorView(), "Stop tracking");

        AppHost.backend().reportLocation(trip, 24.8722, 67.0603, "602");
        assertTrue(until(() -> busAt(tracking, 24.8722, 67.0603), 15000));
    }

    @Test
    public void etaCountsTheMinutesToThePickUpPastAnHour() {
        // the 12:30 ride from Liberty Market (trip 12) is at Model Town at 12:48, 93 minutes away
        todaysRide(LocalTime.of(11, 15), 12, "503", "505");
        TripDetailActivity tracking = track("Model Town Link Road");

        AppHost.backend().reportLocation(trip, 31.5104, 74.3416, null); // at the depot, before its first stop
        assertTrue(until(() -> text(tracking, R.id.buttonETA).toString().endsWith(" mins"), 5000));
        // Removes the " mins" suffix and parses what remains. For example, "92 mins" becomes 92.0.
        double minutes = Double.parseDouble(text(tracking, R.id.buttonETA).toString().replace(" mins", ""));
        // From 11:15 to the 12:48 stop is 93 minutes. The ETA must be more than 90 and at most 93,
        // which allows for the time that has passed.
        assertTrue("ETA " + minutes, minutes > 90 && minutes <= 93);
    }

    @Test
    public void directionsStartAWalkToThePickUpStop() {
        nurseryAtSeven();
        TripDetailActivity tracking = track();
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(tracking.getPackageManager()).addActivityIfNotPresent(maps);
        // Without this filter nothing would resolve the navigation intent, and the tap would start
        // no activity.
        shadowOf(tracking.getPackageManager()).addIntentFilterForActivity(maps, navigation);

        tap(tracking.getWindow().getDecorView(), "Directions");
        Intent walk = AppHost.nextIntent(1000);
        // The expected link is built from the Nursery constants. Java prints them as 24.8627 and
        // 67.0732, with mode=w for walking.
        assertEquals("google.navigation:q=" + NURSERY_LAT + "," + NURSERY_LNG + "&mode=w", walk.getDataString());
    }

    /** The bus reports the rider's stop: the boarded and problem buttons show. */
    private TripDetailActivity busAtThePickUp() {
        nurseryAtSeven();
        TripDetailActivity tracking = track();
        // Reporting the bus at stop 603, the rider's pickup, brings up the boarded and problem
        // buttons.
        AppHost.backend().reportLocation(trip, NURSERY_LAT, NURSERY_LNG, "603");
        assertTrue(until(() -> tracking.findViewById(R.id.btnIAmIn).getVisibility() == View.VISIBLE, 5000));
        // Once the pickup is passed, the ETA button shows this text instead of minutes.
        assertEquals("Pickup stop crossed", text(tracking, R.id.buttonETA).toString());
        return tracking;
    }

    @Test
    public void iHaveBoardedChecksTheRiderIn() {
        TripDetailActivity tracking = busAtThePickUp();

        tracking.findViewById(R.id.btnIAmIn).performClick();
        // A successful check-in hides the button. The backend must then record CHECK_IN as the
        // booking's live status.
        assertTrue(until(() -> tracking.findViewById(R.id.btnIAmIn).getVisibility() == View.GONE, 5000));
        assertEquals("You are checked in. Have a good ride!", ShadowToast.getTextOfLatestToast());
        assertEquals("CHECK_IN", rider.booking(bookingId).get("liveStatus").getAsString());
    }

    @Test
    public void aReportedProblemMarksTheStopReported() {
        TripDetailActivity tracking = busAtThePickUp();

        tracking.findViewById(R.id.btnMyStopMissed).performClick();
        // The problem sheet opens asynchronously, so the test waits until the latest dialog is a
        // bottom sheet.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog, 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView problems = sheet.findViewById(R.id.recyclerView);
        // Three options are offered. Submitting before choosing one only shows a toast and keeps
        // the sheet open.
        assertEquals(3, problems.getAdapter().getItemCount());
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());

        // Picks an option by tapping its label inside the list.
        tap(problems, "Bus did not stop");
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertTrue(until(() -> !sheet.isShowing(), 5000));
        assertEquals("We told the driver: Bus did not stop", ShadowToast.getTextOfLatestToast());
        // After a report, the problem button is hidden and the booking's live status becomes
        // REPORTED.
        assertEquals(View.GONE, tracking.findViewById(R.id.btnMyStopMissed).getVisibility());
        assertEquals("REPORTED", rider.booking(bookingId).get("liveStatus").getAsString());
    }
}
