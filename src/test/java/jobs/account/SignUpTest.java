/*
 * Takes a phone number with no account through the sign-up screens: the code screen, then email
 * with the terms box, then name with a city picked from a sheet, then password, ending on the
 * route preference screen. Each test gets a fresh number from newNumber. The codes are read back
 * from the backend with lastOtp, keyed by the number with a leading 0. The typing of the number
 * comes from SignInTest and the text lookup from StartTest.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ai.belsavio.airlift.R;
import app.api.model.SignupValidator;
import com.belsavio.airlift.RoutePrefActivity;
import com.belsavio.airlift.newsignin.SignUpEmail;
import com.belsavio.airlift.newsignin.SignUpName;
import com.belsavio.airlift.newsignin.SignUpPassword;
import com.belsavio.airlift.newsignin.SignUpPinActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;

/** Jobs 4 and 5: a new number's code (checked, resent) and the sign-up steps to a new account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignUpTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
    }

    /** A ten-digit number starting with 3 that no other test uses. */
    static String newNumber() {
        // nanoTime modulo 100000000, plus 100000000, always gives nine digits starting with 1.
        // Dropping that 1 leaves eight zero-padded digits. For a remainder of 42 this gives
        // 100000042, then 00000042, then 3400000042.
        return "34" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
    }

    /** SignInNumber with a new number: the PIN screen it opens. */
    private static Activity pinScreenFor(String number) {
        // For a number with no account, the number screen opens the PIN screen rather than the
        // password screen.
        SignInTest.enterNumber(number);
        Activity pin = AppHost.next(5000);
        assertTrue(pin instanceof SignUpPinActivity);
        return pin;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newNumberSignsUpToAnAccountAndTheHomeAndWorkScreen() {
        String number = newNumber();
        Activity pin = pinScreenFor(number);
        type(pin, R.id.etPin, AppHost.backend().lastOtp("0" + number));
        Activity email = AppHost.next(5000);
        assertTrue(email instanceof SignUpEmail);

        type(email, R.id.etEmail, number + "@example.com");
        ((CheckBox) email.findViewById(R.id.checkboxTermsCondition)).setChecked(true);
        email.findViewById(R.id.btnNext).performClick();
        Activity name = AppHost.next(5000);
        assertTrue(name instanceof SignUpName);

        type(name, R.id.etFirstName, "Hina");
        type(name, R.id.etLastName, "Malik");
        name.findViewById(R.id.etCity).performClick();
        // Gives the city sheet time to open and fill its list before it is read as the latest
        // dialog.
        AppHost.run(1500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView cities = sheet.findViewById(R.id.recyclerViewCity);
        assertNotNull(cities);
        View karachi = StartTest.findByText(sheet.getWindow().getDecorView(), "Karachi");
        ((View) karachi.getParent()).performClick();
        AppHost.run(300);
        assertEquals("Karachi", ((EditText) name.findViewById(R.id.etCity)).getText().toString());
        name.findViewById(R.id.btnNext).performClick();
        Activity password = AppHost.next(2000);
        assertTrue(password instanceof SignUpPassword);

        type(password, R.id.etPassword, "hina1");
        password.findViewById(R.id.btnNext).performClick();
        Intent next = AppHost.nextIntent(5000);
        assertEquals(RoutePrefActivity.class.getName(), next.getComponent().getClassName());
        String me = AppHost.call("GET", "api/me", null);
        assertTrue(me, me.contains("\"fullName\":\"Hina Malik\"") && me.contains("\"name\":\"Karachi\""));
        // Signing in with the new number and password checks that the account was created with
        // these credentials.
        AppHost.signIn("0" + number, "hina1");
    }

    @Test
    public void theCodeIsCheckedAndResentAfterItsCountdown() {
        String number = newNumber();
        Activity pin = pinScreenFor(number);
        String sent = AppHost.backend().lastOtp("0" + number);
        // Any code other than the one sent is wrong: 0000 is typed, or 1111 when 0000 is the code
        // that was sent.
        type(pin, R.id.etPin, sent.equals("0000") ? "1111" : "0000");
        AppHost.run(1500);
        assertEquals("The code is not right", ShadowToast.getTextOfLatestToast());
        // The resend link stays hidden while the countdown runs, even after a wrong code.
        assertEquals(View.GONE, pin.findViewById(R.id.tvResendPin).getVisibility());

        // Advancing the main looper's clock by 31 seconds runs the countdown to its end without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        View resend = pin.findViewById(R.id.tvResendPin);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        AppHost.run(1500);
        assertEquals("A new code was sent to 0" + number, ShadowToast.getTextOfLatestToast());
        // Resending starts the countdown again, so the link hides again.
        assertEquals(View.GONE, resend.getVisibility());

        // The newest code, read after the resend, must be the one that is accepted.
        type(pin, R.id.etPin, AppHost.backend().lastOtp("0" + number));
        assertTrue(AppHost.next(5000) instanceof SignUpEmail);
    }

    @Test
    public void anEmailAlreadyUsedIsRefused() {
        // A fresh number is used, so the only reason left for a refusal is the email typed below.
        SignupValidator.getInstance().setPhoneNumber("0" + newNumber());
        SignUpEmail email = AppHost.launch(SignUpEmail.class);
        type(email, R.id.etEmail, "ali@example.com");
        ((CheckBox) email.findViewById(R.id.checkboxTermsCondition)).setChecked(true);
        email.findViewById(R.id.btnNext).performClick();
        assertEquals(null, AppHost.nextIntent(3000));
        assertEquals("This email address is already registered", ShadowToast.getTextOfLatestToast());
    }
}
