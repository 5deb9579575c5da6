/*
 * Starts an Easypay checkout for a package. subscribe stores the contact details, then sendRequest
 * shows a progress dialog and asks the payment-config endpoint for an order, sending the session
 * auth key as a parameter. The network client reports back through this object's PairCallback
 * methods. onSuccess hides the dialog and, for the request keyed by the payment type, configures
 * the Easypay SDK from the returned order and launches checkout with the stored phone, email and
 * description. onError hides the dialog, shows the server message and, on a 401, clears the login
 * status and restarts at the splash screen.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.PaymentConfigResponse;
import app.api.model.PaymentOrder;

import com.belsavio.airlift.SplashActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

import telenor.com.ep_v1_sdk.config.Easypay;

public class EasypayPaymentHandler implements PairCallback {

    private Dialog progressDialog;
    Easypay easypay;
    Context context;
    private SessionPrefs session;
    /**
     * Also passed as the request key, so onSuccess can recognize the config response by it.
     */
    private String paymentType = "easy_paisa";
    private String phoneNumber, email, description;

    public EasypayPaymentHandler(Context context) {
        this.context = context;
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
    }

    /**
     * Must run before checkout, because onSuccess calls checkout on the instance created here.
     */
    private void startPayment(PaymentOrder data) {
        easypay = new Easypay();
        easypay.configure(context, data.getStoreId(), data.getStoreName(),
                data.getExpiryToken(), "", data.getHashKey(), data.getBaseUrl());
    }

    @Override
    public void onSuccess(BaseResponse response, Object key, Object tag) {
        try {
            AppUtils.dismissSafely(progressDialog);
            if (key.equals(paymentType)) {
                PaymentConfigResponse configResponse = (PaymentConfigResponse) response;
                startPayment(configResponse.getData());
                easypay.checkout(context, phoneNumber, email, configResponse.getData().getOrderId(), description);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribe(String phone, String mail, String des, int packageId) {

        // A null phone or email becomes an empty string before being stored for checkout; a null
        // description is kept as null.
        if (mail == null)
            mail = "";

        if (phone == null)
            phone = "";

        phoneNumber = phone;
        email = mail;
        description = des;
        sendRequest(true, packageId);
    }

    public void sendRequest(boolean isShowProgress, int packageId) {
        if (isShowProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // A new client is created for each request, with this handler as its callback.
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthKey());
        client.sendRequest(ApiUrls.PAYMENT_CONFIG + "?packageId=" + packageId, params, paymentType, null, PaymentConfigResponse.class);
    }

    @Override
    public void onError(BaseResponse response, Object key, Object tag) {
        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(response.getMessage());
            // session expired: log out and restart from the splash screen
            if (response.getCode() == 401) {
                session.setLoginStatus(false);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
