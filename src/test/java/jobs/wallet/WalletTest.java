/*
 * Builds a new rider through the backend's sign-up calls, gives it twelve paid card top-ups, signs
 * in, and waits until TransactionActivity's list holds all thirteen entries. Thirteen is more than
 * one page from the backend. Tapping the first row must open a dialog that describes the newest
 * top-up.
 */
package jobs.wallet;

import static org.junit.Assert.assertEquals;

import ai.belsavio.airlift.R;
import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.airlift.TransactionActivity;
import com.google.gson.JsonParser;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;
import start.AppHost;

/** The wallet: TransactionActivity pages the transactions and a row opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WalletTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
    }

    @Test
    public void theTransactionsComePageByPageAndARowOpensItsDetails() {
        // a new rider with twelve paid card top-ups: more than the backend's page of ten
        String phone = "0345" + (1000000 + (int) (Math.random() * 8999999));
        AppHost.call("POST", "api/signup", "contact=" + phone, null);
        AppHost.call("POST", "api/signup/verify/OTP", "contact=" + phone + "&verificationCode=" + backend.lastOtp(phone), null);
        // Registration replies with the rider's token, which the order calls below use.
        String token = JsonParser.parseString(AppHost.call("POST", "api/signup", "contact=" + phone + "&email=" + phone
                + "@example.com&password=pass&firstName=Sara&cityId=1", null)).getAsJsonObject()
                .getAsJsonObject("data").get("token").getAsString();
        for (int i = 0; i < 12; i++) {
            AppHost.call("GET", "api/payments/order?amount=500&packageId=1", null, token);
            List<String> ids = backend.orderIds();
            // The last order id is the order just made; marking it paid makes it a top-up.
            backend.markPaid(ids.get(ids.size() - 1));
        }
        List<String> ids = backend.orderIds();
        AppHost.signIn(phone, "pass");

        TransactionActivity wallet = AppHost.launch(TransactionActivity.class);
        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        // the twelve top-ups and the sign-up credit
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() < 13; i++) AppHost.run(100);
        // The loop stops at thirteen rows or after about 4 seconds (40 runs of 100 ms); fewer rows
        // means a later page never loaded.
        assertEquals(13, list.getAdapter().getItemCount());

        AppHost.clickItem(list, 0);
        AppHost.run(200);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Wallet top-up", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        // Row 0 must be the twelfth top-up, the last id in ids, so the list shows the newest
        // first.
        assertEquals("Paid by card (order " + ids.get(ids.size() - 1) + ")",
                ((TextView) details.findViewById(R.id.tvValue1)).getText().toString());
        assertEquals("500", ((TextView) details.findViewById(R.id.tvValue2)).getText().toString());
    }
}
