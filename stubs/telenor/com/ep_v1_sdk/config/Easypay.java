// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): its entry point. A
// billing service: no payment can be made here, so a checkout answers UNPAID and opens the SDK's
// result screen EasypayPaymentFeedback with that answer (method "MA", the Easypaisa wallet). Only a
// test's own call to markPaid(orderRefNum) makes that order's checkout answer paid.
package telenor.com.ep_v1_sdk.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import telenor.com.ep_v1_sdk.config.model.AllowedPaymentMethods;
import telenor.com.ep_v1_sdk.config.model.DonationBaseResponse;
import telenor.com.ep_v1_sdk.config.model.EPConfiguration;
import telenor.com.ep_v1_sdk.config.model.EPPaymentOrder;
import telenor.com.ep_v1_sdk.config.model.PaymentBaseResponse;
import telenor.com.ep_v1_sdk.config.model.Status;

public class Easypay {
    private static final String FEEDBACK_SCREEN = "telenor.com.ep_v1_sdk.ui.activities.EasypayPaymentFeedback";
    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<>());

    private EPConfiguration configuration;

    /** For tests only: the next checkout of this order answers paid. */
    public static void markPaid(String orderRefNum) {
        paidOrders.add(orderRefNum);
    }

    /**
     * Sets the merchant store payments go to. The stand-in issues no over-the-counter tokens, so
     * tokenExpiry and bankIdentifier are not kept.
     */
    public void configure(Context context, String storeId, String storeName, String tokenExpiry,
                          String bankIdentifier, String hashKey, String baseUrl) {
        configuration = new EPConfiguration(storeId, storeName, hashKey, baseUrl);
    }

    /**
     * Pays an order from the payer's mobile account and shows the result.
     * @param amount the amount asked, as text (EasypayPaymentHandler passes its description here)
     */
    public void checkout(Context context, String mobileAccountNo, String emailAddress, String orderRefNum,
                         String amount) {
        EPPaymentOrder order = new EPPaymentOrder(orderRefNum, amount);
        Intent intent = resultIntent(context, configuration, order, orderRefNum, amount, configuration.getStoreName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The stand-in's own: the result screen's intent for a payment of amount under orderRefNum to
     * the store storeName, answered UNPAID unless markPaid(orderRefNum) was called. It offers no
     * charities to donate to.
     */
    public static Intent resultIntent(Context context, EPConfiguration configuration, EPPaymentOrder order,
                                      String orderRefNum, String amount, String storeName) {
        boolean paid = paidOrders.contains(orderRefNum);
        PaymentBaseResponse response;
        if (paid) {
            String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
            response = new PaymentBaseResponse(new Status("0000", "PAID"),
                    new PaymentBaseResponse.Data(String.valueOf(System.currentTimeMillis()), amount, date, orderRefNum));
        } else {
            response = new PaymentBaseResponse(new Status("0001", "UNPAID: the payment was not made"), null);
        }
        Intent intent = new Intent().setClassName(context, FEEDBACK_SCREEN);
        intent.putExtra("config", configuration);
        intent.putExtra("paymentOrder", order);
        intent.putExtra("paymenttype", new AllowedPaymentMethods("MA"));
        intent.putExtra("paymentresponse", response);
        intent.putExtra("orderId", orderRefNum);
        intent.putExtra("amount", amount);
        intent.putExtra("storeName", storeName);
        intent.putExtra("transactionStatus", paid ? "PAID" : "UNPAID");
        intent.putExtra("charityresponse", new DonationBaseResponse(new ArrayList<>()));
        intent.putExtra("charityresult", "false");
        return intent;
    }
}
