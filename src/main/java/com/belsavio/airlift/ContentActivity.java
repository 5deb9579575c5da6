/*
 * Shows an HTML page fetched from the server in a WebView, titled from an IssueCategory passed in
 * the launch intent. onCreate sets up the session, progress dialog and WebView before calling
 * loadContent. loadContent sends an authenticated request tagged DATA_KEY, and NetworkClient
 * answers through the PairCallback methods. onSuccess matches the tag and loads the returned
 * content. onError shows the server message and, on a 401, logs the user out and restarts at
 * SplashActivity.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.ContentResponse;
import app.api.model.IssueCategory;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ContentActivity extends AppCompatActivity implements PairCallback {
    SessionPrefs userSession;
    Context context;
    /**
     * Tag given to the content request so onSuccess can tell which response arrived; it is matched
     * with equals, not identity.
     */
    private static final Object DATA_KEY = "data";
    Dialog progressDialog;
    IssueCategory content;
    WebView webView;

    @Override
    public void onSuccess(BaseResponse container, Object requestTag, Object extra) {
        try {
            // The dialog is closed before the tag check, so it goes away for any successful
            // response.
            AppUtils.dismissSafely(progressDialog);
            if (requestTag.equals(DATA_KEY)) {
                ContentResponse response = (ContentResponse) container;
                // Concatenating with "" turns null content into the text "null" instead of
                // throwing. The page goes in base64, so a '#' or '%' in it is kept as text; the
                // charset in the MIME type lets non-ASCII text render correctly.
                String page = response.getData().getContent() + "";
                webView.loadData(Base64.encodeToString(page.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                        "text/html; charset=utf-8", "base64");
            }
        } catch (Exception exc) {
            // A missing data object or a response of another type ends up here, and the WebView
            // simply stays as it was.
            exc.printStackTrace();
        }
    }

    /**
     * The dialog is shown only when it exists and is not already up, so repeated calls don't stack
     * dialogs. The session auth key goes in an "auth" header, and the result arrives later through
     * onSuccess or onError.
     */
    void loadContent(boolean showProgress) {
        if (showProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", userSession.getAuthKey());
        client.sendRequestFlagged(ApiUrls.CONTENT_URL, headers, DATA_KEY, null, ContentResponse.class);
    }

    @Override
    public void onError(BaseResponse container, Object requestTag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(container.getMessage());
        // A 401 means the auth key was rejected. Login status is cleared, and NEW_TASK plus
        // CLEAR_TASK drop every screen in the task before SplashActivity opens.
        if (container.getCode() == 401) {
            userSession.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        AppUtils.logFirebaseEvent(context, "HOW_IT_WORKS_SCREEN");
        userSession = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        Intent intent = getIntent();
        // The title is set only when a "name" extra is present; otherwise content stays null and
        // the layout's own title text remains.
        if (getIntent().hasExtra("name")) {
            content = (IssueCategory) getIntent().getSerializableExtra("name");
            TextView tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText(content.getName());

        }

        webView = findViewById(R.id.webView);
        // This is set before loadContent runs, so scripts in the returned page can run when it
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);
        loadContent(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and returns to whichever activity launched it.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
