/*
 * Robolectric tests for the boarding pass screen and its change sheet, run against the backend
 * reached through AppHost. Each test first books a ride with Rider, then opens the pass either by
 * its booking id or from My rides. It taps on-screen labels and uses until() to poll for
 * asynchronous loads, and it checks the views together with the booking and seat counts the
 * backend reports. setUp clears the local broadcast manager's static instance before each test,
 * and tearDown calls rider.leave().
 */
package jobs.rides;

import static jobs.rides.Rider.tap;
import static jobs.rides.Rider.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import app.api.model.StopPoint;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.fragments.BoardingPassSheet;
import com.belsavio.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/** The boarding pass and its change sheet (add seats, cancel a pass). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BoardingPassTest {
    private Rider rider;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.backend();
        rider = new Rider();
        // as in a fresh process: the local broadcast manager keeps its instance in a static,
        // which would otherwise outlive the test that made it
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is not public, so it must be made accessible before it can be cleared. The
        // receiver passed to set is null because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        rider.leave();
    }

    private static LocalDate tomorrow() {
        return LocalDate.now().plusDays(1);
    }

    /** The pass as the confirm screens open it after a booking: by its id. */
    private static BoardingPassActivity open(String bookingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardingPassActivity.class).putExtra("bookingId", bookingId);
        BoardingPassActivity pass = AppHost.launch(BoardingPassActivity.class, intent);
        // Both conditions are needed because the booking loads asynchronously. The id can show up
        // before the pass list has an adapter, and the callers read that adapter right away. If
        // neither appears within 5 seconds, the assertion fails the test.
        assertTrue(until(() -> AppHost.texts(pass).contains(bookingId) && passes(pass).getAdapter() != null, 5000));
        return pass;
    }

    private static RecyclerView passes(BoardingPassActivity pass) {
        return pass.findViewById(R.id.recyclerView);
    }

    private static View screen(BoardingPassActivity pass) {
        return pass.getWindow().getDecorView();
    }

    private static Intent started() {
        // Takes the oldest activity start that Robolectric recorded and removes it from the queue.
        // It returns null when nothing has been started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void passOpenedByIdShowsTheBooking() {
        String id = rider.book(tomorrow(), "602", "604", 2);
        // The expected boarding number comes from the backend's bookingCode, not from a fixed
        // value.
        int code = rider.booking(id).get("bookingCode").getAsInt();
        BoardingPassActivity pass = open(id);

        List<String> texts = AppHost.texts(pass);
        // Codes under 10 get a leading zero. For example, code 7 expects "Boarding No: 07", while
        // code 12 expects "Boarding No: 12".
        assertTrue(texts.contains("Boarding No: " + (code < 10 ? "0" + code : code)));
        assertTrue(texts.contains("Tariq Road"));
        assertTrue(texts.contains("NIPA Chowrangi"));
        // Two seats were booked, so the pass list holds one row per seat.
        assertEquals(2, passes(pass).getAdapter().getItemCount());
    }

    @Test
    public void cancelOnThePassFreesTheSeatAndEmptiesTheUpcomingList() {
        String id = rider.book(tomorrow(), "602", "604", 1);
        int left = rider.seatsLeft(tomorrow());
        // The tabs are built with a controller instead of AppHost.launch so the test can drive the
        // lifecycle itself. It stops the tabs here and restarts them later, as happens when the
        // user leaves and comes back.
        ActivityController<MyRidesActivityTabs> rides = Robolectric.buildActivity(MyRidesActivityTabs.class).setup();
        MyRidesActivityTabs tabs = rides.get();
        assertTrue(until(() -> AppHost.texts(tabs).contains("Booking ID: " + id), 5000));

        tap(tabs.getWindow().getDecorView(), "Booking ID: " + id);
        // The tabs are stopped before the pass opens, so the later restart() and resume() calls
        // replay the return to the list.
        rides.pause().stop();
        BoardingPassActivity pass = (BoardingPassActivity) AppHost.next(3000);
        assertTrue(until(() -> AppHost.texts(pass).contains(id), 5000));
        tap(screen(pass), "Cancel ride");
        // The cancel only reaches the backend after the confirmation dialog's Yes button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(until(pass::isFinishing, 5000));
        assertEquals("cancelled", rider.booking(id).get("status").getAsString());
        // One seat was booked, so cancelling it raises the remaining seats by exactly one.
        assertEquals(left + 1, rider.seatsLeft(tomorrow()));

        rides.restart().resume();
        // Page 0 of pageFragments is the upcoming tab.
        RecyclerView upcoming = ((Fragment) tabs.pageFragments.get(0)).getView().findViewById(R.id.recyclerView);
        // After the return, the list must reload to zero rows and the no-ride label must show. A
        // stale row would fail this check.
        assertTrue(until(() -> upcoming.getAdapter().getItemCount() == 0
                && tabs.findViewById(R.id.tvNoRide).getVisibility() == View.VISIBLE, 5000));
        assertFalse(AppHost.texts(tabs).contains("Booking ID: " + id));
        rides.pause().stop().destroy();
    }

    @Test
    public void invoiceSheetListsThePassesAndTheTotal() {
        String id = rider.book(tomorrow(), "602", "604", 2);
        // The price is read as a string so it can be compared character for character with the
        // invoice total text.
        String price = rider.booking(id).get("bookingPrice").getAsString();
        BoardingPassActivity pass = open(id);

        tap(screen(pass), "Invoice");
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertTrue(invoice.isShowing());
        assertEquals(price, ((TextView) invoice.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals(2, ((RecyclerView) invoice.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void findMyStopOpensWalkingDirectionsOrSaysThereIsNoMapsApp() {
        String id = rider.book(tomorrow(), "602", "604", 1);
        BoardingPassActivity pass = open(id);

        tap(screen(pass), "Find my stop");
        // No installed activity handles the navigation intent yet, so the screen falls back to
        // this toast.
        assertEquals("Not Map Application found.", ShadowToast.getTextOfLatestToast());

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
        // Registers a maps activity and, below, an intent filter for VIEW with the
        // google.navigation scheme. This lets the second tap resolve to a real target.
        shadowOf(pass.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(pass.getPackageManager()).addIntentFilterForActivity(maps, navigation);
        tap(screen(pass), "Find my stop");
        Intent directions = started();
        // These coordinates belong to the pickup stop, Tariq Road (its latitude is asserted in the
        // return-ride test). The mode=w parameter asks for walking directions.
        assertEquals("google.navigation:q=24.8722,67.0603&mode=w", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void doneGoesBackHomeToTheRides() {
        BoardingPassActivity pass = open(rider.book(tomorrow(), "602", "604", 1));

        tap(screen(pass), "Done");
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity is expected to receive the route flag set to true.
        assertTrue(home.getBooleanExtra("route", false));
        assertTrue(pass.isFinishing());
    }

    @Test
    public void returnRideOpensNewShiftWithPickAndDropSwapped() {
        BoardingPassActivity pass = open(rider.book(tomorrow(), "602", "604", 1));

        tap(screen(pass), "Book return ride");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The return sheet swaps the stops, so the booking's drop-off, NIPA Chowrangi, becomes the
        // new pickup.
        assertEquals("NIPA Chowrangi", ((TextView) sheet.findViewById(R.id.tvPickUpStop)).getText().toString());
        sheet.findViewById(R.id.btnBookNow).performClick();
        Intent next = started();
        assertEquals(NewShiftActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isReturnBooking", false));
        // The stops travel as serializable extras. Both the names and the latitudes are checked,
        // which confirms that whole stop objects were swapped, not just their labels.
        StopPoint pick = (StopPoint) next.getSerializableExtra("pick");
        StopPoint drop = (StopPoint) next.getSerializableExtra("drop");
        assertEquals("NIPA Chowrangi", pick.getName());
        assertEquals(24.9177, pick.getLatitudeFromCoordinates(), 1e-6);
        assertEquals("Tariq Road", drop.getName());
        assertEquals(24.8722, drop.getLatitudeFromCoordinates(), 1e-6);
    }

    // ------------------------------------------------------------------ the change sheet
    private static BoardingPassSheet openSheet(BoardingPassActivity pass) {
        tap(screen(pass), "Change");
        // The sheet is found by the tag "test", so this lookup only works while the screen adds it
        // under that tag.
        BoardingPassSheet sheet = (BoardingPassSheet) pass.getSupportFragmentManager().findFragmentByTag("test");
        // The fragment's view is created asynchronously, and callers read it immediately after
        // this returns.
        assertTrue(until(() -> sheet.getView() != null, 3000));
        return sheet;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addingASeatQuotesItThenAddsAPass() {
        String id = rider.book(tomorrow(), "602", "604", 1);
        // Asks the price endpoint for one extra seat on the same trip and stops. The sheet's total
        // must equal this quote.
        String quote = rider.call("GET", "api/price?customerTripId=" + Rider.tripDay(tomorrow())
                + "&pickUpStopId=602&dropOffStopId=604&seatCount=1", null).getAsJsonObject("data").get("totalCharges").getAsString();
        BoardingPassActivity pass = open(id);
        BoardingPassSheet sheet = openSheet(pass);
        View root = sheet.getView();

        root.findViewById(R.id.btnAddSeats).performClick();
        assertTrue(until(() -> text(root, R.id.tvSeatsCount).equals("1") && text(root, R.id.tvTotal).equals(quote), 5000));
        // Submits the add-seat request after the quote has been shown.
        root.findViewById(R.id.addSeatsBookingRequestId).performClick();

        // Success means the sheet has closed and the pass list has grown from one row to two. The
        // longer wait covers the request being processed.
        assertTrue(until(() -> !sheet.isAdded() && passes(pass).getAdapter().getItemCount() == 2, 8000));
        assertEquals(2, rider.booking(id).get("seatCount").getAsInt());
    }

    @Test
    public void cancellingOnePassFreesItsSeat() {
        String id = rider.book(tomorrow(), "602", "604", 2);
        int left = rider.seatsLeft(tomorrow());
        BoardingPassActivity pass = open(id);
        BoardingPassSheet sheet = openSheet(pass);
        RecyclerView list = sheet.getView().findViewById(R.id.recyclerView);

        // Cancels the first pass in the sheet's list. The view holder exists because the sheet has
        // already laid the list out.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCancelButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        // The booking is polled until the backend records one seat, and only then is the pass list
        // on the screen checked.
        assertTrue(until(() -> rider.booking(id).get("seatCount").getAsInt() == 1, 8000));
        assertTrue(until(() -> passes(pass).getAdapter().getItemCount() == 1, 3000));
        assertEquals(left + 1, rider.seatsLeft(tomorrow()));
        // The sheet's own list must also shrink, not just the pass list behind it.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPassCancelTheBackendRefusesLeavesThePassListed() {
        // clockAt returns the zone that the finally block puts back, so later tests get the
        // original clock.
        TimeZone zone = Rider.clockAt(LocalTime.of(8, 0)); // the 08:15 ride is at Tariq Road at 08:27
        try {
            // Books today's ride, so the departure time set through the clock applies.
            String id = rider.book(LocalDate.now(), "602", "604", 2);
            BoardingPassActivity pass = open(id);
            BoardingPassSheet sheet = openSheet(pass);
            RecyclerView list = sheet.getView().findViewById(R.id.recyclerView);
            // the bus leaves the stop while the sheet is open: 40 minutes on, the same day
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(TimeZone.getDefault().getRawOffset() / 1000 + 2400)));

            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCancelButton).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

            // The backend refuses the cancel, and its message appears as a toast.
            assertTrue(until(() -> "This ride has already left your stop".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Both lists must keep their two passes, and the booking's seat count on the backend
            // must stay at 2.
            assertTrue(until(() -> list.getAdapter().getItemCount() == 2 && passes(pass).getAdapter().getItemCount() == 2, 5000));
            assertEquals(2, rider.booking(id).get("seatCount").getAsInt());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theBookingPushEndsTheWaitAndAClosedSheetHearsNoMore() {
        String id = rider.book(tomorrow(), "602", "604", 1);
        BoardingPassActivity pass = open(id);
        BoardingPassSheet sheet = openSheet(pass);
        // The number of request ids before the click is stored, so growth in that number shows
        // that the add-seat request reached the backend.
        int requests = AppHost.backend().requestIds().size();
        sheet.getView().findViewById(R.id.btnAddSeats).performClick();
        sheet.getView().findViewById(R.id.addSeatsBookingRequestId).performClick();
        assertTrue(until(() -> AppHost.backend().requestIds().size() > requests, 3000));

        // the backend accepts the request and pushes its result, before the sheet's first poll
        List<String> ids = AppHost.backend().requestIds();
        // The last id is taken as the request just made, and its data becomes the body of the
        // success push.
        JsonObject request = rider.call("GET", "api/bookingRequests/" + ids.get(ids.size() - 1), null).getAsJsonObject("data");
        push("status", "true", "data", request.toString());
        // Lets the push be delivered and handled before the sheet's state is checked.
        AppHost.run(200);
        assertFalse(sheet.isAdded());
        assertEquals("1 seat(s) added to your booking", ShadowToast.getTextOfLatestToast());
        assertTrue(until(() -> passes(pass).getAdapter().getItemCount() == 2, 5000));

        // The sheet has already closed. A later failure push must not show its message, which
        // proves the closed sheet stopped listening.
        push("status", "false", "message", "Your request was turned down");
        AppHost.run(200);
        assertNotEquals("Your request was turned down", ShadowToast.getTextOfLatestToast());
    }

    private static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app");
        // The arguments are read as key-value pairs, so there must be an even number of them. An
        // odd count would read past the end of the array.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // The push goes through the real messaging service's receive method, the same path a
        // delivered message takes.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    @Test
    public void aBookingHoldsAtMostThreePasses() {
        // Three seats are booked, so the pass already holds its maximum.
        BoardingPassActivity pass = open(rider.book(tomorrow(), "602", "604", 3));
        BoardingPassSheet sheet = openSheet(pass);

        // With no room left, the add-seats button is disabled rather than hidden.
        assertFalse(sheet.getView().findViewById(R.id.btnAddSeats).isEnabled());
    }
}
