/*
 * Robolectric tests that drive the rider's home screen as the seeded rider, from the greeting and
 * drawer through the dialogs that the profile reply triggers to rating the last ride. Each test
 * launches MainActivity through AppHost and finds views by their shown text with Ui helpers. It
 * then checks the intents the screen started, the dialogs it showed, or the backend's state read
 * back through Ui.api. Backend settings outlive a test, so any test that changes them puts the
 * defaults back in a finally block.
 */
package jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;
import com.belsavio.airlift.ContentActivity;
import com.belsavio.airlift.FullScreenPromptActivity;
import com.belsavio.airlift.HelpAndSupportActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.NotificationsListActivity;
import com.belsavio.airlift.PackagesListingActivity;
import com.belsavio.airlift.ReferralActivity;
import com.belsavio.airlift.SettingsActivity;
import com.belsavio.airlift.SuggestLocationActivity;
import com.belsavio.airlift.SuggestionActivity;
import com.belsavio.airlift.TransactionActivity;
import com.belsavio.utils.ApiUrls;
import com.google.android.material.navigation.NavigationView;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/** Home: the profile and what it calls for, the drawer, rating the last ride. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest {
    @Before
    public void setUp() {
        // Starts a fresh session as the seeded rider, grants location, sets both providers'
        // last-known fix to this point and buys credit until the wallet holds at least 600.
        Ui.riderAt(31.5104, 74.3416);
        // isGalaxy is a static that outlives each test, so every test sets it rather than relying
        // on what the previous one left.
        ApiUrls.isGalaxy = true;
    }

    @After
    public void tearDown() {
        // Closing every launched activity keeps a screen from this test running its callbacks
        // during the next one.
        AppHost.closeAll();
        ApiUrls.isGalaxy = true; // the app's default mode, for whatever runs next
    }

    @Test
    public void homeShowsTheProfile() {
        MainActivity main = AppHost.launch(MainActivity.class);
        // await runs the app in 100 ms steps, up to 80 times, so the greeting has time to arrive
        // from the profile call; null means it never showed.
        assertNotNull(Ui.await(main, "Hi Ali Raza, where to?"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Searching from header view 0 limits the match to the drawer header rather than the whole
        // screen.
        assertNotNull(Ui.find(nav.getHeaderView(0), "ali@example.com"));
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        MainActivity main = AppHost.launch(MainActivity.class);
        Ui.await(main, "Hi Ali Raza");
        // Insertion order fixes the order in which items are fired, so a failure always names the
        // same item first.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_your_rides, MyRidesActivityTabs.class);
        screens.put(R.id.nav_notification, NotificationsListActivity.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        screens.put(R.id.nav_transaction, TransactionActivity.class);
        screens.put(R.id.nav_package, PackagesListingActivity.class);
        screens.put(R.id.nav_referral, ReferralActivity.class);
        screens.put(R.id.nav_faq, ContentActivity.class);
        screens.put(R.id.nav_help_and_support, HelpAndSupportActivity.class);
        screens.put(R.id.nav_new_route, SuggestLocationActivity.class);
        screens.put(R.id.nav_suggestion, SuggestionActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            // Fires the item as a tap would, without opening the drawer.
            nav.getMenu().performIdentifierAction(e.getKey(), 0);
            // This pops the oldest recorded start, so each item must start exactly one activity or
            // every later pair is compared against the wrong intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(e.getValue().getName(), started.getComponent().getClassName());
        }

        // The permission is granted first so that the call item can start ACTION_CALL, the action
        // the next asserts expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        nav.getMenu().performIdentifierAction(R.id.nav_call, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:042-111-222-333", call.getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_pass, 0);
        // The latest dialog is the pass dialog that the item just opened. It is dismissed after
        // the check so that later lookups of showing dialogs skip it.
        Dialog passes = ShadowDialog.getLatestDialog();
        assertEquals("0", ((android.widget.TextView) passes.findViewById(R.id.tvPass)).getText().toString());
        passes.dismiss();

        nav.getMenu().performIdentifierAction(R.id.nav_see_all_routes, 0);
        // After the toggle the screen lists zones, and the same menu item is now titled for the
        // mode it switches back to.
        assertNotNull("classic search lists the zones", Ui.await(main, "Central Lahore"));
        assertEquals("Galaxy View", nav.getMenu().findItem(R.id.nav_see_all_routes).getTitle().toString());
    }

    @Test
    public void theProfileCallsForUpdateLowBalanceAndPrompt() {
        // androidVersion is set above the 87 restored below so an update is offered, and
        // minimumFare far above the 600-credit top-up so the balance counts as low.
        AppHost.backend().setting("androidVersion", 88);
        AppHost.backend().setting("minimumFare", 100000);
        AppHost.backend().setting("showPrompt", true);
        try {
            MainActivity main = AppHost.launch(MainActivity.class);
            // Waits up to 5 s for the next activity the app starts.
            Activity prompt = AppHost.next(5000);
            assertTrue(prompt instanceof FullScreenPromptActivity);
            assertNotNull(Ui.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Update available"));
            boolean limitShown = false;
            // The shown-dialog list also keeps dismissed dialogs, so each one must still be
            // showing to count; the |= keeps the flag true once any dialog matches.
            for (Dialog d : ShadowDialog.getShownDialogs())
                limitShown |= d.isShowing() && Ui.find(d.getWindow().getDecorView(), "Below ALC 100000") != null;
            assertTrue("low-balance dialog", limitShown);
            Ui.tap(main, "Where to?");
            assertEquals(FullScreenPromptActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppHost.backend().setting("androidVersion", 87);
            AppHost.backend().setting("minimumFare", 60);
            AppHost.backend().setting("showPrompt", false);
        }
    }

    @Test
    public void theLowBalanceDialogShowsOnceWhenHomeComesBack() {
        AppHost.backend().setting("minimumFare", 100000);
        try {
            MainActivity main = AppHost.launch(MainActivity.class);
            Ui.await(main, "Below ALC 100000");
            // Two leave-and-return cycles, each followed by 1.5 s of app time, give each return a
            // chance to show the dialog again.
            for (int i = 0; i < 2; i++) {
                AppHost.leaveAndComeBack(main);
                AppHost.run(1500);
            }
            int shown = 0;
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && Ui.find(d.getWindow().getDecorView(), "Below ALC 100000") != null) shown++;
            // Exactly one: zero means the dialog was lost, and two or more means the returns
            // stacked copies.
            assertEquals(1, shown);
        } finally {
            AppHost.backend().setting("minimumFare", 60);
        }
    }

    @Test
    public void homeLeftBeforeTheFirstFixStopsAskingForIt() {
        // Clears both providers' last-known fix while the location permission from setUp stays
        // granted.
        Ui.noFixYet();
        AppHost.launch(MainActivity.class);
        // The test passes if nothing throws while the app runs on for 2 s after every screen has
        // closed.
        Ui.leaveBeforeTheFirstFix();
    }

    @Test
    public void termsMustBeAccepted() {
        // Marking the terms as not accepted on the backend is what makes home ask for them.
        Ui.api("PUT", "me", "termsAndConditionsAccepted=false");
        MainActivity main = AppHost.launch(MainActivity.class);
        Ui.await(main, "Hi Ali Raza");
        Dialog terms = null;
        // When several showing dialogs hold the checkbox, the last one in the list is kept.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.checkboxTermsCondition) != null) terms = d;
        assertNotNull("terms dialog", terms);
        CheckBox agree = terms.findViewById(R.id.checkboxTermsCondition);
        agree.performClick();
        terms.findViewById(R.id.btnDone).performClick();
        // Polls for up to 5 s while the acceptance reaches the backend and the dialog closes.
        for (int i = 0; i < 50 && terms.isShowing(); i++) AppHost.run(100);
        assertFalse(terms.isShowing());
        // Reading the profile back shows the acceptance was stored, not only that the dialog
        // closed.
        assertTrue(Ui.api("GET", "me", null).getAsJsonObject("data").get("termsAndConditionsAccepted").getAsBoolean());
    }

    @Test
    public void ratingTheLastRide() {
        // The profile's booking field counts as pending while it is above zero; after a successful
        // rating the same field reads 0.
        int unrated = Ui.api("GET", "me", null).getAsJsonObject("data").get("booking").getAsInt();
        assertTrue("the seed has an unrated past ride", unrated > 0);
        MainActivity main = AppHost.launch(MainActivity.class);
        assertNotNull(Ui.await(main, "Rate your ride"));
        Dialog sheet = Ui.dialogWith("Rate your ride");
        RatingBar stars = sheet.findViewById(R.id.ratingBar);
        View submit = sheet.findViewById(R.id.buttonSubmit);
        stars.setRating(5);
        // Submit follows the stars: at 5 it is enabled straight away; at 3 it waits for an issue
        // and a subcategory.
        assertTrue("five stars need no category", submit.isEnabled());
        stars.setRating(3);
        assertFalse("three stars need a category", submit.isEnabled());
        ((Spinner) sheet.findViewById(R.id.spIssues)).setSelection(1);
        // Time is run after each choice so the screen can react before the next spinner is set and
        // before submit is checked.
        AppHost.run(200);
        ((Spinner) sheet.findViewById(R.id.spSubCategory)).setSelection(1);
        AppHost.run(200);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Polls for up to 5 s for the toast that follows the rating call.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.run(100);
        assertEquals("Thanks for rating your ride!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Ui.api("GET", "me", null).getAsJsonObject("data").get("booking").getAsInt());
    }
}
