/*
 * Drives the sign-in screens under Robolectric against the backend that AppHost sets up, and each
 * test starts with a fresh session. Some tests start at the number screen through enterNumber.
 * Others skip that screen by putting the number into the SignupValidator singleton and launching
 * the password screen directly. Each started screen is followed with AppHost.next or nextIntent.
 * Results are checked by the screen opened next, by the latest toast, and by whether SessionPrefs
 * and an api/me call show a signed-in user.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ai.belsavio.airlift.R;
import app.api.model.SignupValidator;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.newsignin.SignInNumber;
import com.belsavio.airlift.newsignin.SignInPassword;
import com.belsavio.airlift.newsignin.SignUpPinActivity;
import com.belsavio.utils.SessionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;

/** Jobs 3, 4 (a registered user's code login) and 7: signing in, and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignInTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
    }

    /** SignInNumber with the number typed and Next clicked. */
    static SignInNumber enterNumber(String tenDigits) {
        // Returns right after the click, without waiting for any answer, so a caller can still see
        // what the screen shows while the lookup is running; the loading-dialog test relies on
        // this.
        SignInNumber screen = AppHost.launch(SignInNumber.class);
        ((EditText) screen.findViewById(R.id.etPhone)).setText(tenDigits);
        screen.findViewById(R.id.btnNext).performClick();
        return screen;
    }

    @Test
    public void registeredUserSignsInWithPasswordAndReachesHome() {
        // The number is typed as ten digits without the leading 0; the same account is written
        // with the 0 where the SignupValidator is set directly.
        enterNumber("3001234567");
        Activity password = AppHost.next(5000);
        assertTrue(password instanceof SignInPassword);
        assertTrue(AppHost.texts(password).toString(), AppHost.texts(password).contains("Welcome back Ali Raza! Enter your password"));
        ((EditText) password.findViewById(R.id.etPassword)).setText("1234");
        password.findViewById(R.id.btnNext).performClick();
        Intent home = AppHost.nextIntent(5000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(SessionPrefs.getInstance().isLoggedIn());
        // api/me answering with success shows that the stored session is accepted by the backend,
        // not only that a local flag was set.
        assertTrue(AppHost.call("GET", "api/me", null).contains("\"success\":true"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The password screen is launched without the number screen, so the number it needs is set
        // on this singleton first.
        SignupValidator.getInstance().setPhoneNumber("03001234567");
        SignInPassword password = AppHost.launch(SignInPassword.class);
        ((EditText) password.findViewById(R.id.etPassword)).setText("9999");
        password.findViewById(R.id.btnNext).performClick();
        // A null intent after three seconds means the wrong password opened no screen.
        assertEquals(null, AppHost.nextIntent(3000));
        assertEquals("The password is not right", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionPrefs.getInstance().isLoggedIn());
    }

    @Test
    public void unverifiedAccountVerifiesItsCodeAndIsSignedInWithItsToken() {
        SignupValidator.getInstance().setPhoneNumber("03007654321");
        SignInPassword password = AppHost.launch(SignInPassword.class);
        ((EditText) password.findViewById(R.id.etPassword)).setText("abcd");
        password.findViewById(R.id.btnNext).performClick();
        Activity pin = AppHost.next(5000);
        assertTrue(pin instanceof SignUpPinActivity);
        ((EditText) pin.findViewById(R.id.etPin)).setText(AppHost.backend().lastOtp("03007654321"));
        Intent home = AppHost.nextIntent(5000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(SessionPrefs.getInstance().isLoggedIn());
        assertTrue(AppHost.call("GET", "api/me", null).contains("Sara Khan"));
    }

    @Test
    public void loadingDialogShowsWhileTheNumberIsLookedUpAndGoesWithTheAnswer() {
        SignInNumber screen = enterNumber("3001234567");
        // Checked straight after the click, before any looper time passes, so the dialog must
        // already be showing.
        assertTrue(screen.progressDialog.isShowing());
        assertNotNull(AppHost.nextIntent(5000));
        // Once the answer has opened the next screen, the dialog must be gone.
        assertFalse(screen.progressDialog.isShowing());
    }
}
