/*
 * Opens the notifications list as a signed-in user and checks both what it shows and what its
 * use-code button does. A notification belonging to another city must be absent from the rows. Row
 * 0 is an information item whose use-code button is not shown; row 1 is a promo whose button
 * stores its code in SessionPrefs and shows a toast.
 */
package jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.belsavio.airlift.R;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.airlift.NotificationsListActivity;
import com.belsavio.utils.SessionPrefs;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/** NotificationsListActivity: the rider's city's notifications; "use code" applies a promo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationsTest {
    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.signIn("03001234567", "1234");
    }

    @Test
    public void theNotificationsShowAndUseCodeAppliesThePromo() {
        NotificationsListActivity screen = AppHost.launch(NotificationsListActivity.class);
        AppHost.run(800);
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Eid timings", "Rs 20 off", "RIDE20", "Use code")));
        assertFalse(texts.contains("New route")); // Karachi's, not this rider's city

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // This short run lets the RecyclerView lay out its first two rows;
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet.
        AppHost.run(100);
        View info = list.findViewHolderForAdapterPosition(0).itemView, promo = list.findViewHolderForAdapterPosition(1).itemView;
        assertFalse(info.findViewById(R.id.btnUseCode).isShown());
        promo.findViewById(R.id.btnUseCode).performClick();
        assertEquals("RIDE20", SessionPrefs.getInstance().getPromoCode());
        assertEquals("Promo code RIDE20 applied. It will be used on your next booking.", ShadowToast.getTextOfLatestToast());
    }
}
