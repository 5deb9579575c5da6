/*
 * Robolectric tests for picking and saving home and work places, suggesting a route, voting on and
 * adding routes, and rebooking a past ride from home. Most tests run as a new rider made by
 * Ui.newRiderAt, whose phone number differs from call to call; the rebooking test signs in as the
 * seeded rider instead. pickPlace and confirm drive SelectPlaceActivity: they type a search, pick
 * a row, confirm, then feed the picker's result code and intent back to the opening screen with
 * receiveResult. Each pick must follow exactly one start-for-result, because confirm pops that
 * start. Results are checked through toasts, the intents of started screens, and the profile read
 * back from the backend.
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
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import app.api.model.StopPoint;
import com.belsavio.airlift.AddVoteActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.airlift.RoutePrefActivity;
import com.belsavio.airlift.SelectPlaceActivity;
import com.belsavio.airlift.SuggestLocationActivity;
import com.belsavio.airlift.VoteRouteActivity;
import com.belsavio.utils.ApiUrls;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;

/** Home and work places, suggesting a route, route votes, rebooking from home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlacesAndRoutesTest {
    @Before
    public void setUp() {
        // Signs up a new rider with a phone number not used before, accepts the terms, places the
        // device at this point and tops the wallet up.
        Ui.newRiderAt(31.5104, 74.3416);
        // Only setUp sets isGalaxy, so every test here starts in galaxy mode.
        ApiUrls.isGalaxy = true;
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    /** Opens the place picker with the button, searches, picks and confirms: the name shown back. */
    private static void pickPlace(Activity from, String button, String title, String typed, String place) {
        Ui.tap(from, button);
        // Waits up to 3 s for the picker to start; the title check shows that the button opened it
        // for the intended field.
        Activity picker = AppHost.next(3000);
        assertTrue(picker instanceof SelectPlaceActivity);
        assertEquals(title, picker.getTitle().toString());
        // Types one character at a time, then runs 1.3 s so the suggestions can load before a row
        // is tapped.
        Ui.search(picker, R.id.etFrom, typed);
        Ui.tap(picker, place);
        // Lets the tapped place fill in before Confirm location is pressed.
        AppHost.run(300);
        confirm(from, picker);
    }

    /** Confirms the picker's place: its result goes back to the screen that opened it. */
    private static void confirm(Activity from, Activity picker) {
        Ui.tap(picker, "Confirm location");
        // Pops the opener's start-for-result and delivers the picker's code and intent to the
        // opener's onActivityResult, so the opener shows the chosen place.
        org.robolectric.Shadows.shadowOf(from).receiveResult(
                org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
    }

    /** The home and work screen opened from the settings, both places picked. */
    private static Activity homeAndWorkPicked() {
        // Opens the screen the way the settings do, with the home extra set to true.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), RoutePrefActivity.class).putExtra("home", true);
        Activity prefs = AppHost.launch(RoutePrefActivity.class, settings);
        // Both picks return to the same screen, home first, then work.
        pickPlace(prefs, "Select home location", "Select home location", "Model", "Model Town Park");
        pickPlace(prefs, "Select work location", "Select work location", "Fortr", "Fortress Stadium");
        return prefs;
    }

    @Test
    public void homeAndWorkArePickedAndSaved() {
        Activity prefs = homeAndWorkPicked();
        Ui.tap(prefs, "Update");
        // Waits up to 5 s for the save's toast.
        assertEquals("Home and work locations saved", Ui.toast(5000));
        // The screen's own progressDialog field must not be left showing once the save is done.
        assertFalse("no spinner left over the closed screen", ((RoutePrefActivity) prefs).progressDialog.isShowing());
        JsonObject me = Ui.api("GET", "me", null).getAsJsonObject("data");
        // Model Town Park's saved latitude, within 0.001 degree.
        assertEquals(31.4835, me.getAsJsonObject("savedPlaces").getAsJsonObject("home").get("lat").getAsDouble(), 0.001);
        assertEquals(74.3652, me.getAsJsonObject("savedPlaces").getAsJsonObject("work").get("lng").getAsDouble(), 0.001);

        MainActivity main = AppHost.launch(MainActivity.class);
        // The greeting uses the name Rider given at sign-up.
        Ui.await(main, "Hi Rider");
        // The extra half second lets the saved places load before Work is tapped.
        AppHost.run(500);
        Ui.tap(main, "Work");
        Activity shifts = AppHost.next(3000);
        assertTrue(shifts instanceof NewShiftActivity);
        // The Work button passes a StopPoint named Work as the drop of the shift list.
        StopPoint drop = (StopPoint) shifts.getIntent().getSerializableExtra("drop");
        assertEquals("Work", drop.getName());
        assertEquals(31.5332, drop.getLat(), 0.001);
    }

    @Test
    public void thePlacePickerLeftBeforeTheFirstFixStopsAskingForIt() {
        Ui.noFixYet();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), RoutePrefActivity.class).putExtra("home", true);
        // The picker opens while there is no fix, so it is still waiting for one when the user
        // leaves.
        Ui.tap(AppHost.launch(RoutePrefActivity.class, settings), "Select home location");
        assertTrue(AppHost.next(3000) instanceof SelectPlaceActivity);
        Ui.leaveBeforeTheFirstFix();
    }

    @Test
    public void aFailedSaveOfHomeAndWorkTakesTheSpinnerDown() {
        Activity prefs = homeAndWorkPicked();
        // Ending the session on the backend makes Update fail, which tests the error path's
        // handling of the spinner.
        Ui.api("POST", "logout", null); // the session ends meanwhile
        Ui.tap(prefs, "Update");
        assertEquals("Your session has expired. Please sign in again.", Ui.toast(5000));
        assertFalse(((RoutePrefActivity) prefs).progressDialog.isShowing());
    }

    @Test
    public void aRouteIsSuggested() {
        Activity suggest = AppHost.launch(SuggestLocationActivity.class);
        Ui.tap(suggest, "Submit");
        // Submitting empty reports the missing pickup before anything else.
        assertEquals("Please select pickup location", Ui.toast(1000));
        pickPlace(suggest, "Select pickup location", "Pickup location", "Empor", "Emporium Mall");
        pickPlace(suggest, "Select dropoff location", "Dropoff location", "DHA", "DHA Phase 5 Park");
        Ui.tap(suggest, "Select time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button sets 08:30, which the screen then shows.
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Ui.find(suggest, "08:30"));
        Ui.tap(suggest, "Submit");
        assertEquals("Thank you. We will tell you when a ride runs between these places.", Ui.toast(5000));
        // A successful suggestion closes the screen.
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void aRouteTheServerRefusesLeavesTheScreenInUse() {
        Activity suggest = AppHost.launch(SuggestLocationActivity.class);
        // The pick-up is the map's point with its name erased.
        Ui.tap(suggest, "Select pickup location");
        Activity picker = AppHost.next(3000);
        // Waits 1 s so the picker settles on the device's point before its name field is emptied.
        AppHost.run(1000);
        ((android.widget.TextView) picker.findViewById(R.id.etFrom)).setText("");
        confirm(suggest, picker);
        pickPlace(suggest, "Select dropoff location", "Dropoff location", "DHA", "DHA Phase 5 Park");
        Ui.tap(suggest, "Select time");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog was accepted at its default, so the pickup without a name is what the
        // server refuses.
        Ui.tap(suggest, "Submit");
        assertEquals("Please enter where you get on", Ui.toast(5000));
        assertFalse("the progress dialog is gone", ((SuggestLocationActivity) suggest).progressDialog.isShowing());
        // The screen stays open so the rider can correct the pickup.
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void routesAreVotedForAndAdded() {
        MainActivity main = AppHost.launch(MainActivity.class);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_vote_route, 0);
        Activity votes = AppHost.next(3000);
        assertTrue(votes instanceof VoteRouteActivity);
        android.widget.TextView title = Ui.await(votes, "Johar Town → DHA");
        // The title's parent is taken as the row, which holds the like count and the like button.
        android.view.View row = (android.view.View) title.getParent();
        android.widget.TextView count = row.findViewById(R.id.tvCount);
        int likes = Integer.parseInt(count.getText().toString());
        row.findViewById(R.id.ivLike).performClick();
        AppHost.run(1000);
        // The row is found again after the like, since the old view may no longer show the list's
        // current data.
        row = (android.view.View) Ui.await(votes, "Johar Town → DHA").getParent();
        assertEquals(String.valueOf(likes + 1), ((android.widget.TextView) row.findViewById(R.id.tvCount)).getText().toString());

        Ui.tap(votes, "Suggest a route");
        Activity add = AppHost.next(3000);
        // Taps up to 25 times, 200 ms apart, because the area list loads before it can show
        // Gulberg.
        Ui.tapUntil(add, R.id.buttonPickArea, "Gulberg");
        Ui.tapIn(ShadowDialog.getLatestDialog(), "Gulberg");
        Ui.tapUntil(add, R.id.buttonDropArea, "DHA");
        Ui.tapIn(ShadowDialog.getLatestDialog(), "DHA");
        Ui.tap(add, "Submit");
        assertEquals(add.getString(R.string.add_route_success_msg), Ui.toast(5000));
        assertTrue(add.isFinishing());
        // Returning to the vote list must show the newly added route.
        AppHost.comeBack(votes);
        assertNotNull(Ui.await(votes, "Gulberg → DHA"));
    }

    @Test
    public void aPickedAreaStaysMarkedWhileTheAreasAreSearched() {
        Activity add = AppHost.launch(AddVoteActivity.class);
        Ui.tapUntil(add, R.id.buttonPickArea, "Johar Town");
        Ui.tapIn(ShadowDialog.getLatestDialog(), "Johar Town");
        Ui.tap(add, R.id.buttonPickArea);
        Dialog areas = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) areas.findViewById(R.id.etSearch)).setText("t"); // Model Town, Johar Town, Cantt
        AppHost.run(500);
        // marked walks up from the text to the RecyclerView row and reads ivCheck's selected
        // state.
        assertTrue(marked(areas, "Johar Town"));
        assertFalse(marked(areas, "Cantt"));
        Ui.tapIn(areas, "Cantt");
        Ui.tap(add, R.id.buttonPickArea);
        // Cantt was picked from the filtered list; the list is then opened again and Cantt must
        // still carry the mark.
        assertTrue("the area picked in a search is marked when the list opens again", marked(ShadowDialog.getLatestDialog(), "Cantt"));
    }

    /** Whether the area's row in the picker shows the check mark. */
    private static boolean marked(Dialog picker, String area) {
        // The search starts at the dialog's decor view, so the row is found among the views the
        // dialog shows.
        android.view.View row = Ui.find(picker.getWindow().getDecorView(), area);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        // A missing ivCheck in the row would throw here rather than return false.
        return row.findViewById(R.id.ivCheck).isSelected();
    }

    @Test
    public void aRideIsRebookedFromHomeUntilTheSheetIsTurnedOff() {
        // Replaces setUp's new rider with the seeded one, who has the past ride to rebook.
        Ui.riderAt(31.5104, 74.3416); // the seeded rider: the last ride went from Emporium Mall to Kalma Chowk
        MainActivity main = AppHost.launch(MainActivity.class);
        Ui.await(main, "Book a past ride again");
        Ui.tap(main, "Book a past ride again");
        assertNotNull(Ui.await(main, "Book one of your previous rides"));
        Ui.tapIn(Ui.dialogWith("Book one of your previous rides"), "Emporium Mall");
        Activity shifts = AppHost.next(3000);
        assertTrue(shifts instanceof NewShiftActivity);
        StopPoint drop = (StopPoint) shifts.getIntent().getSerializableExtra("drop");
        assertEquals("Kalma Chowk", drop.getName());
        // The tight 1e-6 tolerance requires the past ride's drop point unchanged.
        assertEquals(31.5048, drop.getLat(), 1e-6);
        // The shift list is told it is a rebooking through this extra.
        assertTrue(shifts.getIntent().getBooleanExtra("isReBooking", false));

        Ui.tap(main, "Book a past ride again");
        Ui.await(main, "Do not show again");
        Dialog sheet = Ui.dialogWith("Do not show again");
        // The option is ticked and the sheet then cancelled, so it is the tick alone that turns
        // the sheet off.
        Ui.tapIn(sheet, "Do not show again");
        Ui.tapIn(sheet, "Cancel");
        Ui.tap(main, "Book a past ride again");
        // Gives the sheet 1.5 s in which it would have shown, before the assert says it did not.
        AppHost.run(1500);
        assertNull("no sheet once turned off", Ui.dialogWith("Do not show again"));
    }
}
