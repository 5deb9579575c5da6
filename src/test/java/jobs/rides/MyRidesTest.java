/*
 * Robolectric tests for the My rides tabs, plus one for the new-shift screen's weekly showcase.
 * Most tests book rides through Rider and then open the tabs with openWithRows. That helper waits
 * until both page fragments exist and their lists hold the expected counts. The tests then click
 * buttons inside bound rows and check the next started intent, the dialogs, or the booking as the
 * backend reports it. Tests that set the clock keep the returned zone in zone, and tearDown
 * restores it.
 */
package jobs.rides;

import static jobs.rides.Rider.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.api.model.Booking;
import app.api.model.StopPoint;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.NewShiftActivity;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import me.toptas.fancyshowcase.FancyShowCaseView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;

/** My rides: the upcoming tab, the history tab, and the weekly tab's first-run showcase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyRidesTest {
    private Rider rider;
    private TimeZone zone;

    @Before
    public void setUp() {
        AppHost.backend();
        rider = new Rider();
    }

    @After
    public void tearDown() {
        rider.leave();
        if (zone != null) TimeZone.setDefault(zone);
    }

    private static RecyclerView list(MyRidesActivityTabs tabs, int page) {
        // Page 0 is the upcoming tab and page 1 the history tab.
        return ((Fragment) tabs.pageFragments.get(page)).getView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // The list is scrolled and given time to lay out first, because
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        list.scrollToPosition(position);
        AppHost.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens My rides and waits, as a user would, until both tabs have loaded. */
    private static MyRidesActivityTabs openWithRows(int upcoming, int past) {
        MyRidesActivityTabs tabs = AppHost.launch(MyRidesActivityTabs.class);
        // The condition checks the fragment count first, so list() is never asked for a page that
        // has not been created yet.
        assertTrue(until(() -> tabs.pageFragments.size() == 2 && list(tabs, 0).getAdapter().getItemCount() == upcoming
                && list(tabs, 1).getAdapter().getItemCount() == past, 8000));
        // Gives the lists a moment to settle after the counts match, before rows are read.
        AppHost.run(300);
        return tabs;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void upcomingRowOpensItsBoardingPass() {
        String id = rider.book(LocalDate.now().plusDays(1), "602", "604", 2);
        MyRidesActivityTabs tabs = openWithRows(1, 0);
        assertTrue(AppHost.texts(tabs).contains("Booking ID: " + id));

        row(list(tabs, 0), 0).performClick();
        Activity pass = AppHost.next(3000);
        assertTrue(pass instanceof BoardingPassActivity);
        assertTrue(until(() -> AppHost.texts(pass).contains(id), 5000));
        assertTrue(AppHost.texts(pass).contains("Tariq Road"));
    }

    @Test
    public void changeOpensTheBookingFlowWithTheBooking() {
        String id = rider.book(LocalDate.now().plusDays(1), "602", "604", 1);
        MyRidesActivityTabs tabs = openWithRows(1, 0);

        row(list(tabs, 0), 0).findViewById(R.id.buttonChange).performClick();
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((Booking) next.getSerializableExtra("booking")).getId());
    }

    @Test
    public void changeUnderTwoHoursAsksFirst() {
        // From 07:30 to the 08:27 stop is 57 minutes, which is under two hours.
        zone = Rider.clockAt(LocalTime.of(7, 30)); // the 08:15 ride is at Tariq Road at 08:27
        String id = rider.book(LocalDate.now(), "602", "604", 1);
        MyRidesActivityTabs tabs = openWithRows(1, 0);

        row(list(tabs, 0), 0).findViewById(R.id.buttonChange).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Nothing may start before the rider answers the dialog.
        assertTrue(started() == null);
        ask.findViewById(R.id.btnYes).performClick();
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, ((Booking) next.getSerializableExtra("booking")).getId());
    }

    @Test
    public void cancelUnderTwoHoursShowsThePolicyFreesTheSeatsAndReloads() {
        zone = Rider.clockAt(LocalTime.of(7, 30)); // the 08:15 ride is at Tariq Road at 08:27
        LocalDate today = LocalDate.now();
        String id = rider.book(today, "602", "604", 2);
        int left = rider.seatsLeft(today);
        MyRidesActivityTabs tabs = openWithRows(1, 0);

        row(list(tabs, 0), 0).findViewById(R.id.buttonCancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The ride is under two hours away, so the confirmation dialog shows the cancellation
        // policy.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvCancellationPolicy).getVisibility());
        confirm.findViewById(R.id.btnYes).performClick();

        assertTrue(until(() -> list(tabs, 0).getAdapter().getItemCount() == 0
                && tabs.findViewById(R.id.tvNoRide).getVisibility() == View.VISIBLE, 8000));
        assertEquals("cancelled", rider.booking(id).get("status").getAsString());
        // Both booked seats come back to the ride.
        assertEquals(left + 2, rider.seatsLeft(today));
    }

    @Test
    public void cancelDaysAheadHidesThePolicyAndNoKeepsTheBooking() {
        String id = rider.book(LocalDate.now().plusDays(2), "602", "604", 1);
        MyRidesActivityTabs tabs = openWithRows(1, 0);

        row(list(tabs, 0), 0).findViewById(R.id.buttonCancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The ride is two days ahead, so the policy text stays hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.tvCancellationPolicy).getVisibility());
        confirm.findViewById(R.id.btnNo).performClick();
        AppHost.run(500);
        assertFalse(confirm.isShowing());
        // Answering No leaves the booking's backend status as ADDED and keeps its row in the list.
        assertEquals("ADDED", rider.booking(id).get("status").getAsString());
        assertEquals(1, list(tabs, 0).getAdapter().getItemCount());
    }

    @Test
    public void onlyTheHistoryTabIsToldItListsPastRides() {
        MyRidesActivityTabs tabs = openWithRows(0, 0);

        assertFalse(((Fragment) tabs.pageFragments.get(0)).getArguments().getBoolean("is_past_bookings"));
        assertTrue(((Fragment) tabs.pageFragments.get(1)).getArguments().getBoolean("is_past_bookings"));
    }

    /** Past rides (booked, then cancelled): the history tab lists them ten a page. */
    private void pastRides(int n) {
        // Each ride is booked and then cancelled at once. Dates cycle through 1, 2 and 3 days
        // ahead with i % 3: i=0 gives +1, i=1 gives +2, i=2 gives +3, and i=3 gives +1 again.
        for (int i = 0; i < n; i++) rider.cancel(rider.book(LocalDate.now().plusDays(1 + i % 3), "601", "602", 1));
    }

    private static Set<String> ids(RecyclerView history) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < history.getAdapter().getItemCount(); i++)
            ids.add(((android.widget.TextView) row(history, i).findViewById(R.id.tvBusdetails)).getText().toString());
        return ids;
    }

    @Test
    public void historyPagesOnAsItScrolls() {
        pastRides(12);
        MyRidesActivityTabs tabs = openWithRows(0, 12);
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView history = list(tabs, 1);
        AppHost.run(1000);
        // Twelve distinct rows with ten per page means the second page loaded as the list
        // scrolled, and no row was added twice.
        assertEquals(12, ids(history).size());
        assertEquals(12, history.getAdapter().getItemCount());
    }

    @Test
    public void historyAfterACancelIsNotDoubledAndPagesOn() {
        pastRides(12);
        String id = rider.book(LocalDate.now().plusDays(2), "602", "604", 1);
        MyRidesActivityTabs tabs = openWithRows(1, 12);
        row(list(tabs, 0), 0).findViewById(R.id.buttonCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(until(() -> list(tabs, 0).getAdapter().getItemCount() == 0, 5000));

        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView history = list(tabs, 1);
        // 13 is the 12 earlier past rides plus the booking just cancelled.
        assertTrue(until(() -> history.getAdapter().getItemCount() == 13, 5000));
        AppHost.run(500);
        Set<String> ids = ids(history);
        assertEquals(13, history.getAdapter().getItemCount());
        assertEquals(13, ids.size());
        // The cancelled booking must appear once among the 13 distinct rows, not repeated by the
        // reload.
        assertTrue(ids.contains("Booking ID: " + id));
    }

    @Test
    public void rebookOpensNewShiftWithTheRidesStops() {
        pastRides(1);
        MyRidesActivityTabs tabs = openWithRows(0, 1);
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView history = list(tabs, 1);
        assertTrue(until(() -> history.getAdapter().getItemCount() == 1, 5000));

        row(history, 0).findViewById(R.id.buttonRebooking).performClick();
        // A one-element array holds the intent because a lambda can only assign into an
        // effectively final holder. The assignment inside until() keeps the first non-null start.
        Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = started()) != null, 5000));
        assertEquals(NewShiftActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isReBooking", false));
        StopPoint pick = (StopPoint) next[0].getSerializableExtra("pick");
        StopPoint drop = (StopPoint) next[0].getSerializableExtra("drop");
        // The past ride used stops 601 and 602, so the rebooking carries Saddar Empress Market as
        // pick and Tariq Road as drop.
        assertEquals("Saddar Empress Market", pick.getName());
        assertEquals(24.8607, pick.getLatitudeFromCoordinates(), 1e-6);
        assertEquals("Tariq Road", drop.getName());
        assertEquals(67.0603, drop.getLongitudeFromCoordinates(), 1e-6);
    }

    private static FancyShowCaseView showcase(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.getWindow().getDecorView();
        // Only the decor view's direct children are searched for the overlay. The method returns
        // null when there is none.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof FancyShowCaseView) return (FancyShowCaseView) root.getChildAt(i);
        return null;
    }

    @Test
    public void weeklyTabShowcaseShowsOnTheFirstRunOnlyAndOpensTheWeekTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShiftActivity.class)
                .putExtra("pick", new StopPoint(24.8722, 67.0603)).putExtra("drop", new StopPoint(24.9177, 67.0971));
        NewShiftActivity first = AppHost.launch(NewShiftActivity.class, intent);
        AppHost.run(500);
        FancyShowCaseView overlay = showcase(first);
        assertTrue(overlay != null);
        assertTrue(overlay.findViewById(R.id.btnYes) != null);

        Fragment weekly = first.getSupportFragmentManager().findFragmentById(R.id.container);
        // Choosing the week button dismisses the showcase and leaves that button selected.
        weekly.getView().findViewById(R.id.buttonWeek).performClick();
        AppHost.run(500);
        assertTrue(showcase(first) == null);
        assertTrue(first.findViewById(R.id.buttonWeek).isSelected());

        // A second launch with the same intent must show no overlay, so the first-run state lasts
        // across launches within the test.
        NewShiftActivity second = AppHost.launch(NewShiftActivity.class, intent);
        AppHost.run(500);
        assertTrue(showcase(second) == null);
    }
}
