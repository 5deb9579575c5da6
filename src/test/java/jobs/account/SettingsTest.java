/*
 * Exercises the settings screen of a newly signed-up account. It covers reading the profile from
 * the server, editing name and city through the screens its rows start, logging out, and reacting
 * to a session the server has ended. settings() waits for the profile to be drawn. editRow
 * launches the started screen by hand, runs it and delivers its result back to the settings.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import ai.belsavio.airlift.R;
import com.belsavio.airlift.CitiesActivity;
import com.belsavio.airlift.SettingsActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.UpdateProfileActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.SessionPrefs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppHost;

/** Jobs 8 and 10: the profile in the settings, its edits, logging out, and a refused session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {
    private String number;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
        number = SignUpTest.newNumber();
        AppHost.signUp("0" + number, "Omar", number + "@example.com", "old1");
    }

    /** The settings with the server's profile drawn. */
    private SettingsActivity settings() {
        // Lahore appearing is taken as the sign that the server's profile has been drawn, and the
        // wait ends silently after five seconds.
        SettingsActivity settings = AppHost.launch(SettingsActivity.class);
        long end = System.currentTimeMillis() + 5000;
        while (!AppHost.texts(settings).contains("Lahore") && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
        return settings;
    }

    /** Opens the screen a profile row starts, lets it run, and hands its result back. */
    private static void editRow(SettingsActivity settings, String row, java.util.function.Consumer<Activity> edit) {
        // The title text sits two levels below the clickable row, so the click goes to its
        // grandparent.
        View title = StartTest.findByText(settings, row);
        ((View) title.getParent().getParent()).performClick();
        Intent started = AppHost.nextIntent(2000);
        assertNotNull("the " + row + " row opens nothing", started);
        // The screen is launched by hand from the class the intent names, with that intent as its
        // input.
        Activity screen = AppHost.launch(typeOf(started), started);
        edit.accept(screen);
        long end = System.currentTimeMillis() + 5000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
        assertTrue(screen.isFinishing());
        // Passes the screen's result code and data back to settings as the answer to the intent
        // that started it, as the system would after the screen finishes.
        shadowOf(settings).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets settings redraw with the new value before the next row or check.
        AppHost.run(200);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> typeOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void settingsShowTheProfileAndEditTheNameAndTheCity() {
        // Resets the shared static flag so a value left by an earlier test cannot decide the check
        // below.
        ApiUrls.weeklyEnabled = ApiUrls.DEFAULT_WEEKLY;
        SettingsActivity settings = settings();
        List<String> shown = AppHost.texts(settings);
        assertTrue(shown.toString(), shown.contains("Omar") && shown.contains("0" + number)
                && shown.contains(number + "@example.com") && shown.contains("Lahore"));
        assertTrue(ApiUrls.weeklyEnabled);

        editRow(settings, "Name", screen -> {
            assertTrue(screen instanceof UpdateProfileActivity);
            assertEquals("Omar", ((EditText) screen.findViewById(R.id.etName)).getText().toString());
            ((EditText) screen.findViewById(R.id.etName)).setText("Omar Farooq");
            StartTest.findByText(screen, "Update").performClick();
        });
        editRow(settings, "City", screen -> {
            assertTrue(screen instanceof CitiesActivity);
            // Waits for the city list to load, then clicks the Karachi row, which is the parent of
            // its text.
            long end = System.currentTimeMillis() + 5000;
            while (!AppHost.texts(screen).contains("Karachi") && System.currentTimeMillis() < end) {
                AppHost.run(100);
            }
            ((View) StartTest.findByText(screen, "Karachi").getParent()).performClick();
        });
        shown = AppHost.texts(settings);
        assertTrue(shown.toString(), shown.contains("Omar Farooq") && shown.contains("Karachi"));
        String me = AppHost.call("GET", "api/me", null);
        // The server must store both edits, and picking Karachi is expected to set cityId 2.
        assertTrue(me, me.contains("\"fullName\":\"Omar Farooq\"") && me.contains("\"cityId\":\"2\""));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheSplash() {
        SettingsActivity settings = settings();
        StartTest.findByText(settings, "Logout").performClick();
        // Logout asks for confirmation first, and the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent splash = AppHost.nextIntent(5000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(SessionPrefs.getInstance().isLoggedIn());
        // The server now refuses the old session with 401, so logout ended it there too.
        assertTrue(AppHost.call("GET", "api/me", null).contains("\"code\":401"));
    }

    @Test
    public void aRefusedSessionLogsOutToTheSplash() {
        // Ends the session on the server behind the app's back, so the app still holds a session
        // the server refuses.
        AppHost.call("POST", "api/logout", "");
        AppHost.launch(SettingsActivity.class);
        Intent splash = AppHost.nextIntent(5000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(SessionPrefs.getInstance().isLoggedIn());
    }
}
