/*
 * Drives the account content screens against the test backend. Each test signs in or up, launches
 * a screen through AppHost and clicks what a user would. It then checks what the screen shows, and
 * what the server or the next started intent records. Because the screens load data
 * asynchronously, most checks first pump the app with waitFor or wait for the next intent with a
 * timeout.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import ai.belsavio.airlift.R;
import com.belsavio.airlift.AlCsRewardedActivity;
import com.belsavio.airlift.ContentActivity;
import com.belsavio.airlift.FullScreenPromptActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.ReferralActivity;
import com.belsavio.airlift.TermsAndConditionsScreen;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.navigation.NavigationView;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AppHost;

/** Job 9: terms, the content page, referral, the sign-up reward, the full-screen prompt, images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContentTest {
    /** A 1x1 PNG, as an image link that needs no network. */
    private static final String IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.freshSession();
    }

    /**
     * Runs the app in 100 ms steps until the condition holds or five seconds pass. It never fails
     * by itself, so the assertion after it reports a timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
    }

    @Test
    public void termsAreReadAndAcceptedOnTheServer() {
        // A new number gives an account whose terms are not yet accepted, as the first server
        // check confirms.
        String number = SignUpTest.newNumber();
        AppHost.signUp("0" + number, "Omar", number + "@example.com", "old1");
        assertTrue(AppHost.call("GET", "api/me", null).contains("\"termsAndConditionsAccepted\":false"));
        // With this extra set to true, the test expects the done button to be visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndConditionsScreen.class)
                .putExtra("is_agree_terms_condition", true);
        TermsAndConditionsScreen terms = AppHost.launch(TermsAndConditionsScreen.class, intent);
        // The web view must have loaded the base address followed by terms.
        assertEquals(ApiUrls.BASE_URL + "terms",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        View done = terms.findViewById(R.id.btnDone);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Waits for the screen to finish, then checks that it returned RESULT_OK and that the
        // server now reports the terms as accepted.
        waitFor(terms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(AppHost.call("GET", "api/me", null).contains("\"termsAndConditionsAccepted\":true"));
    }

    @Test
    public void contentPageShowsTheServersPage() {
        AppHost.signIn("03001234567", "1234");
        ContentActivity content = AppHost.launch(ContentActivity.class);
        WebView page = content.findViewById(R.id.webView);
        // The page arrives as load data rather than a URL, so the test waits for that data to
        // appear.
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertEquals("base64", shadowOf(page).getLastLoadData().encoding);
        // The data is base64, so it is decoded and read as UTF-8 before the heading is searched
        // for.
        String shown = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("<h2>How it works</h2>"));
    }

    @Test
    public void referralSharesTheCodeWithItsAmounts() {
        AppHost.signIn("03001234567", "1234");
        MainActivity main = AppHost.launch(MainActivity.class);
        // Waits until a referral code has been stored in SessionPrefs before going on.
        waitFor(() -> !SessionPrefs.getInstance().getReferalCode().isEmpty());
        // Drains every intent the home screen starts on its own, stopping once none comes within
        // 300 ms, so the next intent read is the one this test causes.
        while (AppHost.nextIntent(300) != null) {
            // screens the home screen opens on its own
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_referral, 0);
        Activity referral = AppHost.next(2000);
        assertTrue(referral instanceof ReferralActivity);
        assertTrue(AppHost.texts(referral).toString(), AppHost.texts(referral).contains("ALI100"));
        assertTrue(AppHost.texts(referral).contains(
                "Win 100 ALC when your referral makes the 1st payment. Dosti karo or jeeto!"));
        referral.findViewById(R.id.buttonShare).performClick();
        // The share button starts a chooser, and the actual share intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = AppHost.nextIntent(1000);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi there! I'd like to offer you 300 ALC for free rides!\nSign up from this link and go places "
                + "http://127.0.0.1/invite/ALI100", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newAccountSeesItsSignUpReward() {
        String number = SignUpTest.newNumber();
        AppHost.signUp("0" + number, "Omar", number + "@example.com", "old1");
        // The reward flag is set by hand before the home screen opens.
        SessionPrefs.getInstance().setAlcsReward(true);
        AppHost.launch(MainActivity.class);
        Intent started;
        // Skips other screens the home screen starts until the reward screen appears. A
        // five-second gap with no intent fails the test.
        do {
            started = AppHost.nextIntent(5000);
            assertNotNull("the home screen opens no reward", started);
        } while (!started.getComponent().getClassName().equals(AlCsRewardedActivity.class.getName()));
        // Launching the started intent by hand gives the reward screen exactly the extras the home
        // screen put in it.
        Activity reward = AppHost.launch(AlCsRewardedActivity.class, started);
        assertTrue(AppHost.texts(reward).contains("You have been rewarded 300 ALCs!"));
        StartTest.findByText(reward, "Done").performClick();
        assertTrue(reward.isFinishing());
    }

    @Test
    public void fullScreenPromptShowsItsTextAndImageAndOpensItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenPromptActivity.class)
                .putExtra("EXTRA_HEADING", "Ramadan timings").putExtra("EXTRA_TITLE", "Later buses")
                .putExtra("EXTRA_TEXT", "Buses leave <b>one hour</b> later.")
                .putExtra("EXTRA_IMAGE_LINK", IMAGE).putExtra("EXTRA_BUTTON_LINK", "http://127.0.0.1/ramadan");
        FullScreenPromptActivity prompt = AppHost.launch(FullScreenPromptActivity.class, intent);
        // The HTML in EXTRA_TEXT must be shown without its tags, so the bold markup is gone from
        // the visible text.
        assertTrue(AppHost.texts(prompt).containsAll(java.util.Arrays.asList(
                "Ramadan timings", "Later buses", "Buses leave one hour later.")));
        ImageView banner = prompt.findViewById(R.id.ivBanner);
        // The data link needs no network, but the banner still fills in later, hence the wait.
        waitFor(() -> banner.getDrawable() != null);
        assertNotNull(banner.getDrawable());
        prompt.findViewById(R.id.btnReadMore).performClick();
        Intent link = AppHost.nextIntent(1000);
        // Read more must open the button link as a view intent.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/ramadan", link.getDataString());
    }
}
