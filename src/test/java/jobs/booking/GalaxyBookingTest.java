/*
 * Books rides in galaxy mode, where places are searched on the pick-drop screen and rides are
 * picked from time slots on NewShiftActivity. The tests cover a full booking between two searched
 * places, and leaving the search before the first location fix. They also cover the Work shortcut
 * before the profile has loaded, and a drop-off taken from a saved home and then from the map's
 * centre. The pick and drop points reach the ride list as StopPoint extras.
 */
package jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.belsavio.airlift.R;
import android.app.Activity;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.airlift.PickDropActivity;
import com.belsavio.utils.ApiUrls;
import org.junit.After;
import org.junit.Before;
import android.content.Intent;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import app.api.model.StopPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.AppHost;

/** Galaxy search: places searched and picked, rides in a time window, confirm and book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GalaxyBookingTest {
    @Before
    public void setUp() {
        Ui.newRiderAt(31.4840, 74.3236);
        ApiUrls.isGalaxy = true;
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    @Test
    public void bookingBetweenTwoSearchedPlaces() {
        MainActivity main = AppHost.launch(MainActivity.class);
        Ui.tap(main, "Where to?");
        Activity places = AppHost.next(3000);
        assertTrue(places instanceof PickDropActivity);
        Ui.search(places, R.id.etSearchWhere, "Kalma");
        Ui.tap(places, "Kalma Chowk Flyover");
        // A second search after a pick: the from field.
        Ui.search(places, R.id.etSearchFrom, "Model");
        Ui.tap(places, "Model Town Park");
        // Gives the second pick time to fill its field before confirming.
        AppHost.run(300);
        Ui.tap(places, R.id.buttonConfirm);

        Activity shifts = AppHost.next(3000);
        assertTrue(shifts instanceof NewShiftActivity);
        Ui.tap(shifts, R.id.buttonTomorrow);
        Ui.tap(shifts, R.id.btnSixSlot);
        // Each ride is labelled with both places, which shows that both picks reached the list.
        assertNotNull(Ui.await(shifts, "to Kalma Chowk Flyover"));
        assertNotNull(Ui.find(shifts, "from Model Town Park"));
        Ui.tap(shifts, "09:20 PM");
        Activity confirm = AppHost.next(3000);
        Ui.await(confirm, "Total");
        Ui.tap(confirm, R.id.buttonBookNow);
        Activity pass = AppHost.next(12000);
        assertTrue(pass instanceof BoardingPassActivity);
        // newUiOf reads the booking's flag from the backend as a string, and a galaxy booking must
        // have it set to true.
        assertEquals("true", AppHost.backend().newUiOf(pass.getIntent().getStringExtra("bookingId")));
    }

    @Test
    public void thePlaceSearchLeftBeforeTheFirstFixStopsAskingForIt() {
        // noFixYet is called before launch so that the screen starts without a location fix;
        // leaveBeforeTheFirstFix then does the rest and checks it.
        Ui.noFixYet();
        AppHost.launch(PickDropActivity.class);
        Ui.leaveBeforeTheFirstFix();
    }

    @Test
    public void theWorkShortcutBeforeTheProfileHasComeFillsNothing() {
        // Signed in, but no home screen has loaded the profile (with its saved places) yet.
        Activity places = AppHost.launch(PickDropActivity.class);
        Ui.tap(places, "Work");
        AppHost.run(300);
        // With no saved place the shortcut must change nothing: the query must not read Work and
        // the screen must stay open.
        assertNotEquals("Work", ((SearchView) places.findViewById(R.id.etSearchWhere)).getQuery().toString());
        assertFalse(places.isFinishing());
    }

    @Test
    public void savedHomeAndTheMapFillTheDropOff() {
        // Saves home and work on the backend. The home screen is then opened and its greeting
        // awaited, so that the profile holding these places is loaded before the place search
        // opens.
        Ui.api("PUT", "me/homeWork", "homeLat=31.4835&homeLng=74.3255&workLat=31.5332&workLng=74.3652&city=1");
        Ui.await(AppHost.launch(MainActivity.class), "Hi Rider");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickDropActivity.class);
        Activity places = AppHost.launch(PickDropActivity.class, intent);
        Ui.tap(places, "Home");
        AppHost.run(300);
        assertEquals("Home", ((SearchView) places.findViewById(R.id.etSearchWhere)).getQuery().toString());

        // The rider drags the map: the drop-off follows the map's centre.
        SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) places).getSupportFragmentManager().findFragmentById(R.id.map);
        // Moving the camera acts as the rider's drag, and the 500 ms that follow let the screen
        // react to the new centre.
        map.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.5048, 74.3315), 15)));
        AppHost.run(500);
        // Only the pick-up is searched here; the drop-off keeps what the map set.
        Ui.search(places, R.id.etSearchFrom, "Libe");
        Ui.tap(places, "Liberty Market");
        Ui.tap(places, R.id.buttonConfirm);
        Activity shifts = AppHost.next(3000);
        StopPoint drop = (StopPoint) shifts.getIntent().getSerializableExtra("drop");
        // The drop extra must match the map's centre within 0.0001 degrees, not the saved home
        // point.
        assertEquals(31.5048, drop.getLat(), 0.0001);
        assertEquals(74.3315, drop.getLng(), 0.0001);
    }
}
