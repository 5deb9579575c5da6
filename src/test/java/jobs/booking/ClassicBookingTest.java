/*
 * Books rides in classic mode. Here the home screen lists zones, a zone lists lines, and a line
 * lists its rides by day or week. The helpers build on each other: rides opens a line's ride list,
 * listStops opens an area's stops, and gulbergStops combines them for one fixed ride. The tests
 * walk the pick-up, drop-off and confirm screens to a boarding pass or to My Rides. One test
 * raises a ride's load on the backend to see the server refuse the booking.
 */
package jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Dialog;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.ConfirmRideWeeklyActivity;
import com.belsavio.airlift.ImageViewActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.utils.ApiUrls;
import java.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;

/** Classic search: zones, lines, rides of a day or a week, stops, confirm and book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ClassicBookingTest {
    @Before
    public void setUp() {
        Ui.newRiderAt(31.5104, 74.3416);
        ApiUrls.isGalaxy = false;
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        ApiUrls.isGalaxy = true; // the app's default mode, for whatever runs next
    }

    /** Home in classic mode to a line's rides. */
    private static Activity rides(String zone, String line) {
        // Each step taps by the text shown and takes the screen that the tap starts; the activity
        // returned is the line's ride list.
        MainActivity main = AppHost.launch(MainActivity.class);
        Ui.tap(main, zone);
        Activity lines = AppHost.next(3000);
        Ui.tap(lines, line);
        return AppHost.next(3000);
    }

    /** Picks the area on a pick-up or drop-off screen and opens its stop list. */
    private static void listStops(Activity screen, String area) {
        // tapUntil keeps tapping the area button until the area's name is shown. The area is then
        // chosen, and the stop button opens its stops.
        Ui.tapUntil(screen, R.id.buttonArea, area);
        Ui.tap(screen, area);
        Ui.tap(screen, R.id.buttonStop);
    }

    /** The Model Town line's ride tomorrow at 12:30: its pick-up screen with Gulberg's stops listed. */
    private static Activity gulbergStops() {
        Activity shifts = rides("Central Lahore", "Model Town");
        Ui.tap(shifts, R.id.buttonTomorrow);
        Ui.tap(shifts, "Start:12:30 PM");
        Activity pick = AppHost.next(3000);
        listStops(pick, "Gulberg");
        return pick;
    }

    @Test
    public void bookingARideOfADay() {
        Activity pick = gulbergStops();
        Ui.tap(pick, "Liberty Market");
        Ui.tap(pick, "Next");

        // The drop-off picked from the list dialogs; the rider changes area after picking a stop.
        Activity drop = AppHost.next(3000);
        Ui.await(drop, "List");
        Ui.tap(drop, "List");
        Ui.choose("Johar Town");
        pickStopFromList(drop, "Emporium Mall");
        Ui.tap(drop, "List");
        Ui.choose("Gulberg");
        // The second area and stop replace the first ones, so the confirm screen must show the
        // later stop.
        pickStopFromList(drop, "Kalma Chowk");
        Ui.tap(drop, "Next");

        Activity confirm = AppHost.next(3000);
        assertNotNull(Ui.await(confirm, "Kalma Chowk"));
        Ui.await(confirm, "Total");
        // The one-seat total is read first so that the doubled total can be checked, for example
        // 150 becoming 300 after tapping +.
        int one = Integer.parseInt(Ui.textOf(confirm, R.id.tvTotal));
        Ui.tap(confirm, "+");
        // Polls up to 30 times, 100 ms each, while the total still shows the one-seat amount.
        for (int i = 0; i < 30 && Ui.textOf(confirm, R.id.tvTotal).equals("" + one); i++) AppHost.run(100);
        assertEquals("" + 2 * one, Ui.textOf(confirm, R.id.tvTotal));
        Ui.tap(confirm, R.id.buttonBookNow);
        Activity pass = AppHost.next(12000);
        assertTrue(pass instanceof BoardingPassActivity);
        assertNotNull(Ui.await(pass, "Liberty Market"));
        assertNotNull(Ui.find(pass, "02"));
        String booking = pass.getIntent().getStringExtra("bookingId");
        // A classic booking must be stored with newUI false, whereas the galaxy test expects true.
        assertFalse(Ui.api("GET", "bookings/" + booking, null).getAsJsonObject("data").get("newUI").getAsBoolean());
    }

    private static void pickStopFromList(Activity drop, String stop) {
        // The search is kept inside the stop row, because the area row has its own List button
        // that a search of the whole screen would find first.
        Ui.find(drop.findViewById(R.id.llStop), "List").performClick();
        // Lets the stop dialog show before it is read as the latest dialog.
        AppHost.run(100);
        Dialog stops = ShadowDialog.getLatestDialog();
        Ui.tapIn(stops, stop);
        Ui.tapIn(stops, "OK");
    }

    @Test
    public void aStopsPhotoOpensFromThePickUpAndDropOffStopLists() {
        Activity pick = gulbergStops();
        seePhoto(pick, "Liberty Market");
        Ui.tap(pick, "Liberty Market");
        Ui.tap(pick, "Next");
        Activity drop = AppHost.next(3000);
        listStops(drop, "Johar Town");
        seePhoto(drop, "Emporium Mall");
    }

    /** Taps the picture in the stop's row: the viewer shows the photo, under no title bar, and Close ends it. */
    private static void seePhoto(Activity list, String stop) {
        android.view.View row = Ui.await(list, stop);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        row.findViewById(R.id.imageView).performClick();
        ImageViewActivity viewer = (ImageViewActivity) AppHost.next(3000);
        android.widget.ImageView photo = viewer.findViewById(R.id.imageView);
        // Allows up to 50 checks of 100 ms each for the photo to appear before asserting it.
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++) AppHost.run(100);
        assertNotNull(photo.getDrawable());
        assertNull(viewer.getSupportActionBar());
        Ui.tap(viewer, "Close");
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void bookingAWeek() {
        Activity shifts = rides("East Lahore", "DHA");
        Ui.tap(shifts, R.id.buttonWeek);
        Ui.tap(shifts, "Start:08:00 AM");
        Activity pick = AppHost.next(3000);
        listStops(pick, "DHA");
        Ui.tap(pick, "DHA Phase 5");
        Ui.tap(pick, "Next");
        Activity drop = AppHost.next(3000);
        listStops(drop, "DHA");
        Ui.tap(drop, "Cavalry Ground");
        Ui.tap(drop, "Next");

        Activity week = AppHost.next(3000);
        assertTrue(week instanceof ConfirmRideWeeklyActivity);
        Ui.await(week, "Week total");
        int days = 0, kept = 0, weekTotal = Integer.parseInt(Ui.textOf(week, R.id.tvTotal));
        for (int id : new int[]{R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix, R.id.tvSeven}) {
            // Keeps the first two selected days and taps every later selected day to deselect it.
            if (!week.findViewById(id).isSelected()) continue;
            days++;
            if (kept < 2) kept++;
            else Ui.tap(week, id);
        }
        assertTrue("weekdays are chosen first", days > 2);
        // The expected total is integer arithmetic: a week total of 500 over 5 days is 100 per
        // day, so 200 is expected for the two days kept.
        assertEquals(weekTotal / days * 2, Integer.parseInt(Ui.textOf(week, R.id.tvTotal)));
        Ui.tap(week, R.id.buttonBookNow);
        Activity myRides = AppHost.next(12000);
        assertTrue(myRides instanceof MyRidesActivityTabs);
    }

    @Test
    public void aRideThatFillsUpShowsTheServersMessage() {
        Activity confirm = Ui.confirmScreen(new double[]{31.5104, 74.3416}, new double[]{31.5048, 74.3315},
                R.id.buttonDay, R.id.btnThirdSlot, "12:30 PM");
        LocalDate date = Ui.dateOf(confirm);
        // The date's load is raised only once the confirm screen is open, so the booking request
        // itself is the thing refused.
        AppHost.backend().othersHold(12, date, 3);
        try {
            Ui.tap(confirm, R.id.buttonBookNow);
            assertEquals("Sorry, this ride is full", Ui.toast(12000));
        } finally {
            // Resets the date to 0 whether or not the toast check passed.
            AppHost.backend().othersHold(12, date, 0);
        }
    }
}
