/*
 * Robolectric tests for the promo code sheet on a ride's confirm screen, opened for a new rider
 * through Ui.confirmScreen. setUp empties the promo code kept in the SessionPrefs singleton, so no
 * code carries over between tests. applyCode opens the sheet, types a code, presses apply, then
 * waits until the sheet closes or shows an error. total parses the confirm screen's total, so the
 * tests can compare fares before and after.
 */
package jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.textfield.TextInputLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;

/** The promo code sheet on the confirm screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PromoTest {
    /**
     * The confirm screen that setUp opens; total and applyCode both read from it.
     */
    private Activity confirm;

    @Before
    public void setUp() {
        Ui.newRiderAt(24.8607, 67.0299);
        SessionPrefs.getInstance().setPromoCode("");
        // Tomorrow's tab, the first time window and the 08:15 ride lead to the confirm screen for
        // these two points.
        confirm = Ui.confirmScreen(new double[]{24.8607, 67.0299}, new double[]{24.8722, 67.0603},
                R.id.buttonTomorrow, R.id.btnFirstSlot, "08:15 AM");
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    private int total() {
        // The total is trimmed and parsed as an int; any other characters in it would make this
        // throw.
        return Integer.parseInt(Ui.textOf(confirm, R.id.tvTotal));
    }

    private Dialog applyCode(String code) {
        Ui.tap(confirm, R.id.btnAddPromo);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.etPromoCode)).setText(code);
        sheet.findViewById(R.id.btnApply).performClick();
        // Polls up to 40 times, 100 ms apart, stopping once the sheet closes (accepted) or the
        // field shows an error (refused).
        for (int i = 0; i < 40 && sheet.isShowing()
                && ((TextInputLayout) sheet.findViewById(R.id.textInputLayoutPromo)).getError() == null; i++)
            AppHost.run(100);
        return sheet;
    }

    @Test
    public void aValidCodeIsAppliedKeptThroughRequotesAndRemoved() {
        int fare = total();
        // The code is sent with spaces around it, yet it is stored as ride20 and takes 20 off the
        // total.
        Dialog sheet = applyCode(" ride20 ");
        assertFalse(sheet.isShowing());
        assertEquals(fare - 20, total());
        assertEquals("ride20", SessionPrefs.getInstance().getPromoCode());

        Ui.tap(confirm, "+");
        // After +, the discount still applies only once: with a fare of 150 the total becomes 2 ×
        // 150 − 20 = 280.
        for (int i = 0; i < 30 && total() != 2 * fare - 20; i++) AppHost.run(100);
        assertEquals(2 * fare - 20, total());
        assertTrue(Ui.textOf(confirm, R.id.tvPromoStatus).contains("RIDE20 applied"));

        Ui.tap(confirm, R.id.ivRemovePromo);
        // Removing the code restores the full amount, 2 × 150 = 300 in that example, and clears
        // the stored code.
        for (int i = 0; i < 30 && total() != 2 * fare; i++) AppHost.run(100);
        assertEquals(2 * fare, total());
        assertEquals("", SessionPrefs.getInstance().getPromoCode());
    }

    @Test
    public void theSheetIsMadeAgainWhenTheScreenTurnsAndStillAppliesTheCode() {
        Ui.tap(confirm, R.id.btnAddPromo);
        // Recreating the activity as a rotation would, with the sheet open, checks that it is
        // shown again and still works.
        confirm.recreate();
        AppHost.run(500);
        Dialog sheet = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.etPromoCode) != null) sheet = d;
        assertTrue("the sheet shows again", sheet != null);
        ((EditText) sheet.findViewById(R.id.etPromoCode)).setText("ride20");
        sheet.findViewById(R.id.btnApply).performClick();
        for (int i = 0; i < 40 && sheet.isShowing(); i++) AppHost.run(100);
        assertFalse(sheet.isShowing());
        assertEquals("ride20", SessionPrefs.getInstance().getPromoCode());
    }

    @Test
    public void anInvalidCodeShowsTheServersMessage() {
        int fare = total();
        Dialog sheet = applyCode("OLD2019");
        assertTrue(sheet.isShowing());
        assertEquals("This promo code is not valid",
                ((TextInputLayout) sheet.findViewById(R.id.textInputLayoutPromo)).getError().toString());
        // A refused code leaves the total unchanged.
        assertEquals(fare, total());
    }
}
