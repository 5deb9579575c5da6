/*
 * Runs a JazzCash payment for one package inside a WebView. onCreate reads the package id and
 * requests the payment details from the server. The reply's fields are then posted as a form to
 * the reply's post URL. The returnUrl set from that reply is shared with the WebViewClient. When a
 * page starting with it begins to load, the activity finishes.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.PaymentRequest;
import app.api.model.PaymentResponse;

import com.belsavio.utils.ApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JazzCashActivity extends BaseActivity implements PairCallback {
    WebView webView;

    private static final Object jazzCashTag = "getJazzCash";

    /**
     * Stays -1 when the "package" extra is missing, and that value is still sent in the request
     * URL.
     */
    private int packageId = -1;

    /**
     * Where the payment page sends the browser when the payment has ended; reaching it closes
     * this screen.
     */
    private String returnUrl;

    /**
     * Builds an x-www-form-urlencoded body in the map's iteration order, with "&" between entries
     * and none after the last. For example, two fields give "a=1&b=2". An entry whose encoding
     * throws is left out of the body.
     */
    private String buildQuery(HashMap<String, String> fields) {
        String formBody = "";
        int index = 0;
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            index++;
            try {
                String delimiter = "&";
                // index is compared with the map size to tell the last entry, which gets no
                // delimiter.
                if (fields.size() == index)
                    delimiter = "";
                // URL values are passed through without encoding
                if (entry.getValue().toString().startsWith("http"))
                    formBody += entry.getKey() + "=" + entry.getValue().toString() + delimiter;
                else
                    formBody += entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8") + delimiter;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return formBody;
    }


    public void postPaymentForm(PaymentRequest paymentRequest) {
        HashMap<String, String> fields = PaymentRequest.toParamMap(paymentRequest);
        // Stored before the form is posted, so the WebViewClient can recognise the return page
        // from the first redirect on.
        returnUrl = paymentRequest.getReturnURL();
        String postParam = buildQuery(fields);
        webView.postUrl(paymentRequest.getPostURL(), postParam.getBytes());
    }

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object identifier) {
        showLoading();
        // Only the reply tagged jazzCashTag is handled; its data becomes the posted form.
        if (tag.equals(jazzCashTag)) {
            PaymentResponse paymentResponse = (PaymentResponse) baseResponse;
            postPaymentForm(paymentResponse.getData());
        }
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object identifier) {
        // The error reply is not shown to the user; only the loading state changes.
        showLoading();
    }

    public void loadJazzCash(int packageId){
        hideLoading();
        NetworkClient networkClient = new NetworkClient(activity, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        // The package id is appended to the URL path, e.g. JAZZ_CASH_URL + 12.
        networkClient.sendRequest(ApiUrls.JAZZ_CASH_URL + packageId, headers, jazzCashTag, null, PaymentResponse.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jazz_cash);
        packageId = launchIntent.getIntExtra("package", -1);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                showLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hideLoading();
                // startsWith also matches the return URL when it carries a query string added by
                // the payment page.
                if (returnUrl != null && url.startsWith(returnUrl))
                    finish();
                super.onPageStarted(view, url, favicon);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Enabled because the payment pages are loaded inside this WebView.
        webSettings.setJavaScriptEnabled(true);

        loadJazzCash(packageId);
    }
}
