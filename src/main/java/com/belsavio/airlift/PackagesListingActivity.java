/*
 * Wallet top-up flow, driven by three server requests told apart by their tags in onSuccess and
 * onError. onCreate loads the package list. Tapping a package stores it in selectedPackage and
 * requests the payment gateways. Each gateway answer is kept in the session and offered in a
 * bottom sheet, whose choice calls pay. pay sends the stored package to the chosen method, and the
 * card method makes one more request, the order, whose reply opens the payment page.
 * selectedPackage is set only by a package tap, so pay always follows one.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PackageAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.CreditsResponse;
import app.api.model.EntriesResponse;
import app.api.model.Fare;
import app.api.model.RedirectResponse;
import app.payment.EasypayPaymentHandler;

import com.belsavio.enums.PaymentMethod;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.BottomSheetDialogs;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wallet top-up: lists the fare packages. Paying for one asks the server which payment gateways
 * are on and offers them in a sheet: Easypaisa through the Easypay SDK, JazzCash and bank transfer
 * on their own screens, card through an order whose page opens in PaymentWebViewWalletActivity.
 */
public class PackagesListingActivity extends AppCompatActivity implements PairCallback {

    /**
     * Fetched once in onCreate, with the "auth" header only.
     */
    static final String PACKAGES_URL = ApiUrls.API + "packages";

    /**
     * Each of the three tags below is checked in onSuccess, and paymentGatewayTag also in onError,
     * to route the reply.
     */
    private static final Object packagesTag = "packages";
    private static final Object paymentGatewayTag = "payment_gateway";
    private static final Object orderTag = "order";

    Context context;
    Dialog progressDialog;
    SessionPrefs session;
    RecyclerView recyclerView;
    /**
     * The package whose pay button was tapped last; the chosen payment method pays for it.
     */
    Fare selectedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_listing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The list stays empty, with no adapter, until the packages answer arrives.
        loadPackages();
    }

    void loadPackages() {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        networkClient.sendRequest(PACKAGES_URL, headers, packagesTag, null, EntriesResponse.class);
    }

    void loadPaymentGateways() {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        // The "platform" header is sent only on the gateway request.
        headers.put("platform", "android");
        networkClient.sendRequest(ApiUrls.PAYMENT_GATEWAYS_URL, headers, paymentGatewayTag, null, CreditsResponse.class);
    }

    /**
     * The order's payment page opens in PaymentWebViewWalletActivity when the reply arrives.
     */
    void createOrder(Fare fare) {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        // The amount is appended directly to CREATE_ORDER_URL, followed by "&packageId=" and the
        // id. For example, amount 500 and id p1 append "500&packageId=p1".
        networkClient.sendRequest(ApiUrls.CREATE_ORDER_URL + fare.getAmount() + "&packageId=" + fare.getId(), headers, orderTag, null, RedirectResponse.class);
    }

    void showPaymentOptions(CreditsResponse gateways) {
        // A null response, null data or an empty list ends here with a toast and no sheet.
        if (gateways == null || gateways.getData() == null || gateways.getData().isEmpty()) {
            AppUtils.showLongToast(getString(R.string.no_payment_gateway_available_msg));
            return;
        }
        ArrayList<PaymentMethod> methods = HelpAndSupportPaymentOptionsActivity.toPaymentMethods(gateways.getData());
        // The sheet hands the chosen method to pay.
        BottomSheetDialogs.showPaymentOptions(this, methods, this::pay);
    }

    void pay(PaymentMethod method) {
        // Read at the moment of choosing, so it is the package tapped last, even if earlier sheets
        // were left open.
        Fare fare = selectedPackage;
        // Any other method value falls through the switch with no action.
        switch (method) {
            case EASYPAISA:
                // The amount goes to the Easypay handler as text, for example 500 becomes "500",
                // along with the session's number and email.
                new EasypayPaymentHandler(context).subscribe(session.getNumber(), session.getEmail(), "" + fare.getAmount(), fare.getId());
                break;
            case JAZZ_CASH:
                Intent jazzCash = new Intent(context, JazzCashActivity.class);
                // JazzCash receives only the package id, while the bank transfer screen below
                // receives the whole Fare.
                jazzCash.putExtra("package", fare.getId());
                startActivity(jazzCash);
                break;
            case BANK_TRANSFER:
                Intent bankTransfer = new Intent(context, BankTransferPaymentReceiptActivity.class);
                bankTransfer.putExtra("package", fare);
                startActivity(bankTransfer);
                break;
            case CREDIT_CARD:
                // For the card method nothing opens yet. The payment page opens only when the
                // order reply reaches onSuccess.
                createOrder(fare);
                break;
        }
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(packagesTag)) {
                ArrayList<Fare> packages = ((EntriesResponse) response).getData();
                // A missing list is treated as empty, so the no-record text shows.
                if (packages == null) packages = new ArrayList<>();
                findViewById(R.id.tvNoRecord).setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
                // Each tap asks the server for gateways again instead of reusing a sheet.
                recyclerView.setAdapter(new PackageAdapter(packages, packageItem -> {
                    selectedPackage = packageItem;
                    loadPaymentGateways();
                }));
            }
            if (tag.equals(paymentGatewayTag)) {
                CreditsResponse gateways = (CreditsResponse) response;
                // Kept, so a later failed request can still offer the gateways last known.
                if (gateways.getData() != null && gateways.getData().size() > 0)
                    session.setPaymentMethod(gateways);
                showPaymentOptions(gateways);
            }
            if (tag.equals(orderTag)) {
                Intent intent = new Intent(context, PaymentWebViewWalletActivity.class);
                // A reply with no data throws here and is caught below, so no page opens and no
                // message is shown.
                intent.putExtra("url", ((RedirectResponse) response).getData().getRedirectUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        // Without an answer about the gateways, the ones cached by an earlier answer are offered.
        if (tag.equals(paymentGatewayTag) && session.getPaymentMethod() != null) {
            // The fallback shows no toast and skips the 401 check below for this request.
            showPaymentOptions(session.getPaymentMethod());
            return;
        }
        AppUtils.showLongToast(response.getMessage());
        // 401 means the session was rejected: log out and start again at the splash screen.
        if (response.getCode() == 401) {
            session.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
