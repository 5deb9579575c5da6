package jobs.booking;

import static org.junit.Assert.assertEquals;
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
        AppHost.run(300);
        Ui.tap(places, R.id.buttonConfirm);

        Activity shifts = AppHost.next(3000);
        assertTrue(shifts instanceof NewShiftActivity);
        Ui.tap(shifts, R.id.buttonTomorrow);
        Ui.tap(shifts, R.id.btnSixSlot);
        assertNotNull(Ui.await(shifts, "to Kalma Chowk Flyover"));
        assertNotNull(Ui.find(shifts, "from Model Town Park"));
        Ui.tap(shifts, "09:20 PM");
        Activity confirm = AppHost.next(3000);
        Ui.await(confirm, "Total");
        Ui.tap(confirm, R.id.buttonBookNow);
        Activity pass = AppHost.next(12000);
        assertTrue(pass instanceof BoardingPassActivity);
        assertEquals("true", AppHost.backend().newUiOf(pass.getIntent().getStringExtra("bookingId")));
    }
}
