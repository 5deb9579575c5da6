// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): its confirmation
// screen for a donation chosen on EasypayPaymentFeedback. It shows the charity's store, the amount
// and the order id; Confirm pays like Easypay.checkout (UNPAID unless a test marked the order paid)
// and opens EasypayPaymentFeedback with that answer.
package telenor.com.ep_v1_sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import telenor.com.ep_v1_sdk.config.Easypay;
import telenor.com.ep_v1_sdk.config.model.EPConfiguration;
import telenor.com.ep_v1_sdk.config.model.EPPaymentCharityOrder;
import telenor.com.ep_v1_sdk.config.model.EPPaymentOrder;

public class EasypayPaymentConfirmation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EPConfiguration config = (EPConfiguration) getIntent().getSerializableExtra("config");
        final EPPaymentOrder paymentOrder = (EPPaymentOrder) getIntent().getSerializableExtra("paymentOrder");
        final EPPaymentCharityOrder charityOrder = (EPPaymentCharityOrder) getIntent().getSerializableExtra("charityOrder");
        final Serializable charityResponse = getIntent().getSerializableExtra("charityresponse");
        final String orderId = getIntent().getStringExtra("orderId");

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView store = new TextView(this);
        store.setText("Donate to " + charityOrder.getStoreName());
        TextView amount = new TextView(this);
        amount.setText("Amount: PKR " + charityOrder.getAmount());
        TextView order = new TextView(this);
        order.setText("Order ID: " + orderId);
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        content.addView(store);
        content.addView(amount);
        content.addView(order);
        content.addView(confirm);
        setContentView(content);

        confirm.setOnClickListener(v -> {
            Intent result = Easypay.resultIntent(this, config, paymentOrder, orderId,
                    charityOrder.getAmount(), charityOrder.getStoreName());
            result.putExtra("charityOrder", charityOrder);
            result.putExtra("charityresponse", charityResponse);
            result.putExtra("charityresult", "PAID".equals(result.getStringExtra("transactionStatus")) ? "true" : "false");
            startActivity(result);
            finish();
        });
    }
}
