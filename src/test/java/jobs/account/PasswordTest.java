/*
 * Covers resetting a forgotten password with the one-time code and changing it from the settings.
 * Each case proves the result by signing in. Every test starts from a newly signed-up account
 * whose password is old1, so the tests share no account.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ai.belsavio.airlift.R;
import com.belsavio.airlift.ChangePassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.SettingsActivity;
import com.belsavio.airlift.newsignin.SignInForgotPasswordActivity;
import com.belsavio.airlift.newsignin.SignInPassword;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;

/** Job 6 and the password part of job 8: forgot and reset, and change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PasswordTest {
    private String number;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
        number = SignUpTest.newNumber();
        AppHost.signUp("0" + number, "Omar", number + "@example.com", "old1");
    }

    /**
     * Sets the text of an EditText, found by id, on the given screen.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneSignsIn() {
        // Drops the session from setUp so the sign-in flow starts signed out.
        AppHost.freshSession();
        SignInTest.enterNumber(number);
        Activity password = AppHost.next(5000);
        // A number that has an account leads to the password screen.
        assertTrue(password instanceof SignInPassword);
        StartTest.findByText(password, "Forgot password?").performClick();
        Activity reset = AppHost.next(5000);
        assertTrue(reset instanceof SignInForgotPasswordActivity);
        // The code is read back from the backend for the same number in its leading-zero form.
        type(reset, R.id.etPin, AppHost.backend().lastOtp("0" + number));
        type(reset, R.id.etNewPassword, "new12");
        type(reset, R.id.etConfirmNewPassword, "new12");
        StartTest.findByText(reset, "Reset password").performClick();
        // Gives the reset request time to complete before the screen and toast are checked.
        AppHost.run(1500);
        assertTrue(reset.isFinishing());
        assertEquals("Your password was changed. Please sign in.", ShadowToast.getTextOfLatestToast());

        // The password screen stays open behind the reset screen, so the new password is typed
        // into that same instance.
        type(password, R.id.etPassword, "new12");
        password.findViewById(R.id.btnNext).performClick();
        Intent home = AppHost.nextIntent(5000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromTheSettings() {
        SettingsActivity settings = AppHost.launch(SettingsActivity.class);
        StartTest.findByText(settings, "Change password").performClick();
        Activity change = AppHost.next(2000);
        assertTrue(change instanceof ChangePassActivity);
        type(change, R.id.etCurrentPassword, "old1");
        type(change, R.id.etNewPassword, "new34");
        type(change, R.id.etConfirmNewPassword, "new34");
        StartTest.findByText(change, "Change password").performClick();
        AppHost.run(1500);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // Signing in with the new password proves that the server stored it.
        AppHost.signIn("0" + number, "new34");
    }

    @Test
    public void aWrongOldPasswordShowsItsMessage() {
        ChangePassActivity change = AppHost.launch(ChangePassActivity.class);
        type(change, R.id.etCurrentPassword, "nope");
        type(change, R.id.etNewPassword, "new34");
        type(change, R.id.etConfirmNewPassword, "new34");
        StartTest.findByText(change, "Change password").performClick();
        AppHost.run(1500);
        assertEquals(change.getString(R.string.change_password_invalid_current_password),
                ShadowToast.getTextOfLatestToast());
        // Signing in with old1 shows that the failed change left the password untouched.
        AppHost.signIn("0" + number, "old1");
    }
}
