/*
 * Checks where the app goes after the splash screen, depending on the session. On a first run it
 * goes to the tutorial, whose last page leads to the number screen. Once the tutorial has been
 * shown it goes to sign-in, and for a signed-in user it goes to home. Without a network it shows
 * an error dialog that closes the splash. startedFromSplash launches the splash and returns the
 * class name of the first screen it starts, and fails if none starts within five seconds. The
 * findByText helpers, which other test classes also use, find a view by the text it shows.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ai.belsavio.airlift.R;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TutorialActivity;
import com.belsavio.airlift.newsignin.SignInNumber;
import com.belsavio.utils.SessionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppHost;

/** Jobs 1 and 2: the start routes by the session, and the tutorial's pages end in sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
    }

    private static String startedFromSplash() {
        AppHost.launch(SplashActivity.class);
        Intent next = AppHost.nextIntent(5000);
        assertNotNull("the splash opens no screen", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheTutorialWhoseLastPageEndsInSignIn() {
        AppHost.launch(SplashActivity.class);
        Activity tutorial = AppHost.next(5000);
        assertTrue(tutorial instanceof TutorialActivity);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // Found once, and the same reference is clicked for all three pages.
        TextView continueButton = findByText(tutorial, "Continue");
        continueButton.performClick();
        // Lets the page change settle before the next click.
        AppHost.run(300);
        continueButton.performClick();
        AppHost.run(300);
        // Two clicks move the pager from page 0 to page 2.
        assertEquals(2, pager.getCurrentItem());
        // Only checks that the page's text is shown, since findByText fails when nothing matches.
        findByText(tutorial, "Get on the bus");
        continueButton.performClick();
        // A third click, on page 2, must start the number screen and finish the tutorial.
        Intent next = AppHost.nextIntent(1000);
        assertEquals(SignInNumber.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialPagesLeftBehindAreRemovedFromThePager() {
        TutorialActivity tutorial = AppHost.launch(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        AppHost.run(200);
        pager.setCurrentItem(0, false);
        AppHost.run(200);
        // pages 0 and 1 are kept (one page either side), the third page's view is gone
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void secondRunOpensSignIn() {
        SessionPrefs.getInstance().setTutorialsShown(true);
        assertEquals(SignInNumber.class.getName(), startedFromSplash());
    }

    @Test
    public void aSplashRotatedDuringItsWaitOpensTheNextScreenOnce() {
        SessionPrefs.getInstance().setTutorialsShown(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate destroys and rebuilds the splash, as a rotation does, while its wait is still
        // pending.
        splash.recreate();
        Intent next = AppHost.nextIntent(5000);
        assertNotNull("the splash opens no screen", next);
        assertEquals(SignInNumber.class.getName(), next.getComponent().getClassName());
        // Another start within three seconds would mean both the old and the rebuilt splash opened
        // the next screen.
        assertEquals(null, AppHost.nextIntent(3000));
    }

    @Test
    public void signedInUserOpensTheHomeScreen() {
        AppHost.signIn("03001234567", "1234");
        assertEquals(MainActivity.class.getName(), startedFromSplash());
    }

    @Test
    public void withoutNetworkTheSplashShowsItsErrorAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the splash finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = AppHost.launch(SplashActivity.class);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds of real time, running 100 ms of looper time per step, until
        // any dialog has been shown.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no error dialog", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.no_internet_connection), message.getText().toString());
        // No screen may be started while the error is showing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(splash.isFinishing());
    }

    static TextView findByText(Activity activity, String text) {
        return findByText(activity.getWindow().getDecorView(), text);
    }

    static TextView findByText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText collects every view under root whose text contains the given text, not
        // only exact matches.
        root.findViewsWithText(found, text,
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        for (android.view.View view : found) {
            // When several views match, the first clickable one is returned, and with none
            // clickable the first match is. A match that is not a TextView fails the cast.
            if (view.isClickable()) {
                return (TextView) view; // the button, where a title shows the same text
            }
        }
        return (TextView) found.get(0);
    }
}
