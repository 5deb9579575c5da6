/*
 * Drives the help-and-support and suggestion screens under Robolectric as a signed-in user,
 * tapping list rows and buttons and checking the texts shown, the toasts and which screens finish.
 * Each move from one list to the next goes through pick, which clicks a RecyclerView row and takes
 * the screen that click opened. After a form is sent, returnResult passes each finished screen's
 * result to the screen that started it, innermost first, so a test can see the whole chain close.
 */
package jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.airlift.ComplaintActivity;
import com.belsavio.airlift.FeedbackSubCategoryActivity;
import com.belsavio.airlift.HelpAndSupportActivity;
import com.belsavio.airlift.HelpAndSupportPaymentOptionsActivity;
import com.belsavio.airlift.SelectRideActivity;
import com.belsavio.airlift.SuggestLocationActivity;
import com.belsavio.airlift.SuggestionActivity;
import com.belsavio.airlift.SuggestionSubmitActivity;
import com.belsavio.utils.SessionPrefs;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/**
 * Help and support (categories, sub-types, a ride or a payment gateway, the complaint) and
 * suggestions (topics, the free-text form, the location form).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HelpTest {
    /**
     * The toast every successful send is expected to show, for a ride complaint, a payment
     * complaint and a suggestion alike.
     */
    private static final String SENT = "Thank you! Your feedback has been submitted.";

    /**
     * Before each test the backend is fetched and the same account signs in, so every test opens
     * its screens with a session.
     */
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.signIn("03001234567", "1234");
    }

    /** Taps a row of the screen's list and opens the screen it starts. */
    private static Activity pick(Activity screen, int row) {
        AppHost.clickItem(screen.findViewById(R.id.recyclerView), row);
        Activity next = AppHost.next(5000);
        // The 300 ms run after taking the new screen gives it time to fill its list before the
        // caller reads its texts or picks from it again.
        AppHost.run(300);
        return next;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // Robolectric does not deliver a finished activity's result by itself; receiveResult calls
        // the parent's onActivityResult with the child's intent, result code and result data,
        // which lets a parent that finishes on a result close too.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void waitUntilFinishing(Activity screen) {
        // Polls in 100 ms steps at most 50 times (about 5 seconds of app time) and returns quietly
        // on timeout, leaving the failure to the assertions that follow.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) AppHost.run(100);
    }

    @Test
    public void aComplaintAboutARideIsSentAndClosesTheChain() {
        HelpAndSupportActivity help = AppHost.launch(HelpAndSupportActivity.class);
        AppHost.run(800);
        assertTrue(AppHost.texts(help).containsAll(List.of("My ride", "Payments", "The app")));
        Activity subTypes = pick(help, 0);
        assertTrue(subTypes instanceof FeedbackSubCategoryActivity);
        Activity rides = pick(subTypes, 0);
        assertTrue(rides instanceof SelectRideActivity);
        // The extra 700 ms gives the rides list time to fill before its rows are searched for one
        // starting with "Booking ID: ".
        AppHost.run(700);
        assertTrue(AppHost.texts(rides).stream().anyMatch(t -> t.startsWith("Booking ID: ")));
        Activity complaint = pick(rides, 0);
        assertTrue(AppHost.texts(complaint).containsAll(List.of("The bus was late", "Tell us which ride and how late it was.")));

        assertEquals("a ride complaint goes without text", View.GONE, complaint.findViewById(R.id.etSuggestion).getVisibility());
        complaint.findViewById(R.id.btnComplaint).performClick();
        // The toast is read only once the complaint screen is finishing, after the send has
        // completed.
        waitUntilFinishing(complaint);
        assertEquals(SENT, ShadowToast.getTextOfLatestToast());
        // Results go back from the innermost screen outward, the reverse of the order the screens
        // were opened in, and the last assertion expects every screen, the help screen included,
        // to have finished on the result it got.
        returnResult(complaint, rides);
        returnResult(rides, subTypes);
        returnResult(subTypes, help);
        assertTrue(complaint.isFinishing() && rides.isFinishing() && subTypes.isFinishing() && help.isFinishing());
    }

    @Test
    public void aPaymentComplaintNamesTheGatewayAndNeedsItsText() {
        HelpAndSupportActivity help = AppHost.launch(HelpAndSupportActivity.class);
        AppHost.run(800);
        // pick(help, 1) opens the sub-types of the second category, and row 0 there opens the
        // gateway list.
        Activity gateways = pick(pick(help, 1), 0);
        assertTrue(gateways instanceof HelpAndSupportPaymentOptionsActivity);
        AppHost.run(700);
        assertTrue(AppHost.texts(gateways).containsAll(List.of("JazzCash", "Easypaisa", "Credit / Debit card")));
        Activity complaint = pick(gateways, 0);
        assertTrue(complaint instanceof ComplaintActivity);
        assertEquals("JazzCash", complaint.getTitle().toString());

        // The first tap is made with the text box still empty, so it must leave the screen open
        // and show the empty-complaint message; only the second tap, after text is set, sends.
        complaint.findViewById(R.id.btnComplaint).performClick();
        assertEquals(complaint.getString(R.string.complaint_empty_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(complaint.isFinishing());
        ((TextView) complaint.findViewById(R.id.etSuggestion)).setText("Paid Rs 500, the wallet shows nothing");
        complaint.findViewById(R.id.btnComplaint).performClick();
        waitUntilFinishing(complaint);
        assertEquals(SENT, ShadowToast.getTextOfLatestToast());
        // Only the gateway list is handed the result here, and it is expected to finish on it.
        returnResult(complaint, gateways);
        assertTrue(gateways.isFinishing());
    }

    @Test
    public void aSuggestionIsSentAndCanBeSentAgainAfterAnError() {
        SuggestionActivity topics = AppHost.launch(SuggestionActivity.class);
        AppHost.run(800);
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        assertTrue(AppHost.texts(topics).containsAll(List.of("A new route", "Timings", "Other")));
        // The last row, at item count minus one, is the one that opens the free-text form.
        Activity form = pick(topics, list.getAdapter().getItemCount() - 1);
        assertTrue(form instanceof SuggestionSubmitActivity);
        assertTrue(AppHost.texts(form).contains("Anything else you would like to tell us?"));

        ((TextView) form.findViewById(R.id.etSuggestion)).setText("Please add a stop at the Canal bridge");
        // An auth key the backend does not accept makes this send fail with the session-expired
        // toast checked below.
        SessionPrefs.getInstance().setAuthKey("expired");
        form.findViewById(R.id.btnComplaint).performClick();
        // Waits for the submit button to be enabled again after the failed request, at most 50
        // steps of 100 ms, before checking it can be tapped again.
        for (int i = 0; i < 50 && !form.findViewById(R.id.btnComplaint).isEnabled(); i++) AppHost.run(100);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertTrue("submit can be tapped again", form.findViewById(R.id.btnComplaint).isEnabled());

        // Signing in again stores a valid key, and the same form, its text still in place, is sent
        // the second time.
        AppHost.signIn("03001234567", "1234");
        form.findViewById(R.id.btnComplaint).performClick();
        waitUntilFinishing(form);
        assertEquals(SENT, ShadowToast.getTextOfLatestToast());
        returnResult(form, topics);
        assertTrue(topics.isFinishing());
    }

    @Test
    public void aRouteTopicOpensTheLocationForm() {
        SuggestionActivity topics = AppHost.launch(SuggestionActivity.class);
        AppHost.run(800);
        // Row 0 of the topics opens the location form rather than the free-text one.
        Activity form = pick(topics, 0);
        assertTrue(form instanceof SuggestLocationActivity);
        assertTrue(AppHost.texts(form).containsAll(List.of("Select pickup location", "Select dropoff location", "Select time")));
    }
}
