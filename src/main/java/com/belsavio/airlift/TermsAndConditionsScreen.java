/*
 * Shows the terms page from the backend in a WebView, with a progress bar while pages load. When
 * the screen is launched with the "is_agree_terms_condition" extra, a Done button appears. Tapping
 * Done sends a PUT to ACCEPT_TERMS with termsAndConditionsAccepted set to true. A successful reply
 * returns RESULT_OK and closes the screen, while an error shows the server's message and leaves
 * the screen open.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class TermsAndConditionsScreen extends BaseActivity implements PairCallback {

    SessionPrefs session;
    WebView webView;
    private Button doneButton;
    /**
     * Identifies the accept-terms reply in onSuccess.
     */
    private String termsUpdateTag = "update_terms_conditions";
    ProgressBar progressBar;

    @Override
    public void onSuccess(BaseResponse apiResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        if (tag.equals(termsUpdateTag)) {
            finishWithAcceptance();
        }
    }

    @Override
    public void onError(BaseResponse apiResponse, Object tag, Object extra) {
        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(apiResponse.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickDone(View v) {
        acceptTerms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        context = this;
        session = SessionPrefs.getInstance();
        doneButton = findViewById(R.id.btnDone);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress_bar);
        String url = getIntent().getStringExtra("url");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PageLoadWebViewClient());
        // The page path comes from the termsAndConditionsURl string resource, under the backend's base URL.
        webView.loadUrl(ApiUrls.BASE_URL + getString(R.string.termsAndConditionsURl));
        webView.reload();
        progressBar.setVisibility(View.VISIBLE);

        // Without this extra the Done button keeps its layout visibility, and the screen works as
        // a viewer only.
        if (getIntent().hasExtra("is_agree_terms_condition")) {
            doneButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses a PUT request, unlike the mapped requests on the other screens. The reply is routed by
     * termsUpdateTag. If sending throws, the dialog is dismissed so it does not stay on screen.
     */
    void acceptTerms() {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> header = new HashMap<>();
            header.put("auth", session.getAuthKey());
            HashMap<String, String> params = new HashMap<>();
            params.put("termsAndConditionsAccepted", "true");
            networkClient.sendPutRequest(ApiUrls.ACCEPT_TERMS, params, header, termsUpdateTag, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * The result intent carries no extras, so the caller learns only that the user accepted.
     */
    public void finishWithAcceptance() {
        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * Shows the progress bar when each page starts loading and hides it when the page finishes,
     * including pages reached through links.
     */
    class PageLoadWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
