/*
 * Lists the payment gateways the server offers so the user can pick one when raising a payment
 * complaint. onCreate shows a progress dialog and requests the gateway list. A good reply is
 * cached in the session and shown. A failed request falls back to the last cached list. Picking a
 * method opens ComplaintActivity with request code 1, and onActivityResult closes this screen in
 * turn when that screen reports "finish".
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import adapters.FeedbackAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.CreditsResponse;
import app.api.model.IssueSubType;
import app.api.model.NamedItem;

import com.belsavio.enums.PaymentMethod;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpAndSupportPaymentOptionsActivity extends BaseActivity implements PairCallback {

    /**
     * Tags the gateway request so the shared onSuccess and onError can tell its reply apart;
     * matched by equals against the tag passed to sendRequest.
     */
    private static final Object paymentGatewayTag = "payment_gateway";
    private RecyclerView recyclerView;
    private Dialog gatewaysDialog;
    /**
     * Read from the launch intent in onCreate; it stays null if the "sub_complaint_category_model"
     * extra is absent. Its name, helping text and the object itself are forwarded to
     * ComplaintActivity.
     */
    private IssueSubType subComplaintModel;

    private void showPaymentOptions(ArrayList<NamedItem> data) {
        // Unknown gateway names are dropped here, so the adapter may receive fewer items than the
        // server sent.
        ArrayList<PaymentMethod> paymentMethods = toPaymentMethods(data);
        FeedbackAdapter adapter = new FeedbackAdapter(paymentMethods, (ValueCallback<Object>) object -> {
            PaymentMethod paymentMethod = (PaymentMethod) object;
            Intent intent = new Intent(context, ComplaintActivity.class);
            intent.putExtra("title", subComplaintModel.getName());
            intent.putExtra("payment_type", paymentMethod.getLabel());
            intent.putExtra("complaint_detail", subComplaintModel.getHelpingText());
            intent.putExtra("sub_complaint_category_model", subComplaintModel);
            // Request code 1 is the value onActivityResult checks, so both must change together.
            startActivityForResult(intent, 1);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps the server's gateway names to the app's payment methods; PackagesListingActivity uses
     * it too. Names are matched case-insensitively. Any name outside the four cases is skipped by
     * continue, so a reply holding only unknown names gives an empty list.
     */
    static ArrayList<PaymentMethod> toPaymentMethods(ArrayList<NamedItem> data) {
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        for (NamedItem paymentGateway : data) {
            // Every path that reaches the add assigns this, because the default branch leaves the
            // loop iteration first.
            PaymentMethod paymentMethod;
            switch (paymentGateway.getName().toLowerCase()) {
                case "mcb":
                    paymentMethod = PaymentMethod.CREDIT_CARD;
                    break;
                case "easypaisa":
                    paymentMethod = PaymentMethod.EASYPAISA;
                    break;
                case "bank transfer":
                    paymentMethod = PaymentMethod.BANK_TRANSFER;
                    break;
                case "jazzcash":
                    paymentMethod = PaymentMethod.JAZZ_CASH;
                    break;
                default:
                    continue;
            }
            paymentMethods.add(paymentMethod);
        }
        return paymentMethods;
    }

    private void requestPaymentGateways() {
        // The dialog must already exist, so onCreate creates it before calling this; onSuccess and
        // onError dismiss it.
        AppUtils.showDialogSafely(gatewaysDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        headers.put("platform", "android");
        // The reply is parsed as CreditsResponse, and this activity receives it as the
        // PairCallback given to NetworkClient.
        networkClient.sendRequest(ApiUrls.PAYMENT_GATEWAYS_URL, headers, paymentGatewayTag, null, CreditsResponse.class);
    }

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object identifier) {
        AppUtils.dismissSafely(gatewaysDialog);
        if (tag.equals(paymentGatewayTag)) {
            CreditsResponse gateways = (CreditsResponse) baseResponse;
            // An empty list from the server only shows a toast and returns, so neither the cache
            // nor the list is updated.
            if (gateways != null && gateways.getData().isEmpty()) {
                AppUtils.showLongToast(getString(R.string.no_payment_gateway_available_msg));
                return;
            }
            if (gateways.getData().size() > 0) {
                // Cached so that onError can still show the last known gateways when a later
                // request fails.
                sessionManager.setPaymentMethod(gateways);
                showPaymentOptions(gateways.getData());
            }
        }
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object identifier) {
        try {
            AppUtils.dismissSafely(gatewaysDialog);
            if (tag.equals(paymentGatewayTag)) {
                // Falls back to the list saved by the last successful reply. If nothing was ever
                // cached, gateways is null and nothing is shown.
                CreditsResponse gateways = sessionManager.getPaymentMethod();
                if (gateways != null && gateways.getData().isEmpty()) {
                    AppUtils.showLongToast(getString(R.string.no_payment_gateway_available_msg));
                    return;
                }
                if (gateways != null) {
                    showPaymentOptions(gateways.getData());
                }
            }
        }catch (Exception e) {
            AppUtils.logCrash(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 1){
            if(data.hasExtra("finish")){
                // Sets "finish" on this screen's own launch intent and returns it as the result.
                // This passes the signal one level further up before closing.
                Intent intent = getIntent();
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_subcategory);
        AppUtils.logFirebaseEvent(this, "COMPLAINT_SUBCATEGORY_SCREEN");
        // Created before requestPaymentGateways runs, because that method shows this dialog.
        gatewaysDialog = AppUtils.createProgressDialog(context);
        if (launchIntent.hasExtra("sub_complaint_category_model"))
            subComplaintModel = (IssueSubType) launchIntent.getSerializableExtra("sub_complaint_category_model");

        recyclerView = findViewById(R.id.recyclerView);
        setupRecyclerView(recyclerView);
        // Called last, because showPaymentOptions needs recyclerView to be found and set up
        // already.
        requestPaymentGateways();
    }
}
