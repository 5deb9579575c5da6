/*
 * Collects a free-text suggestion for the HelpTopic passed in as the "suggestion_model" extra, and
 * posts it with the topic's id to the SUBMIT_SUGGESTION endpoint. onCreate has to run first,
 * because it sets the context, session, progress dialog, input field and topic that the submit
 * path uses. Submitting checks the text, disables the tapped button and sends the request. On
 * success the user sees a toast and the caller gets RESULT_OK with a "finish" extra. On an error,
 * or if sending throws, the btnComplaint view is enabled again.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.NetworkClient;
import app.api.RequestParams;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.HelpTopic;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class SuggestionSubmitActivity extends AppCompatActivity implements PairCallback {

    /**
     * Trimmed copy of the input, written by validateInput each time submit is tapped.
     */
    String suggestionText;
    SessionPrefs session;
    Context context;
    Dialog progressDialog;
    private HelpTopic suggestionModel;
    private TextView titleView;
    private TextView helpingTextView;
    /**
     * Passed with the request and matched in onSuccess to decide whether to close the screen.
     */
    private static final Object suggestionTag = "suggestion";
    EditText suggestionInput;
    private Intent launchIntent = null;

    @Override
    public void onSuccess(BaseResponse apiResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(suggestionTag)) {
                AppUtils.showLongToastRes(R.string.feed_back_success_msg);
                Intent resultIntent = getIntent();
                resultIntent.putExtra("finish", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the topic id and the text, with the auth key in the "auth" header. If building or
     * sending the request throws, the dialog is dismissed and btnComplaint is enabled so the user
     * can try again.
     */
    void sendSuggestion(String suggestionString, HelpTopic topic) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> header = new HashMap<>();
            header.put("auth", session.getAuthKey());
            HashMap<String, String> params = RequestParams.categoryParams(topic.getId(), suggestionString);
            networkClient.sendMappedRequest(ApiUrls.SUBMIT_SUGGESTION, params, header, suggestionTag, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
            findViewById(R.id.btnComplaint).setEnabled(true);
        }
    }

    @Override
    public void onError(BaseResponse apiResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(apiResponse.getMessage());
        // Enabled again so the user can retry after an error.
        findViewById(R.id.btnComplaint).setEnabled(true);
    }

    /**
     * Input that is only whitespace trims to empty and fails; for example, "   " becomes "" and
     * shows the empty-suggestion toast. Valid input clears any error shown on the field.
     */
    boolean validateInput() {
        suggestionText = suggestionInput.getText().toString().trim();
        boolean isValid = true;
        if (suggestionText.isEmpty()) {
            isValid = false;
            AppUtils.showLongToastRes(R.string.suggestion_empty_msg);
        } else {
            suggestionInput.setError(null);
        }
        return isValid;
    }

    /**
     * The tapped view is disabled before sending, to block a second submission while the first
     * request is still in flight.
     */
    public void onClickSubmit(View view) {
        if (validateInput()) {
            view.setEnabled(false);
            sendSuggestion(suggestionInput.getText().toString(), suggestionModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_submit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        launchIntent = getIntent();
        suggestionInput = findViewById(R.id.etSuggestion);
        AppUtils.logFirebaseEvent(context, "COMPLAINT_SCREEN");
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        titleView = findViewById(R.id.tvTitle);
        helpingTextView = findViewById(R.id.tvHelpingText);
        if (launchIntent.hasExtra("title")) {
            titleView.setText(launchIntent.getStringExtra("title"));
        }
        suggestionModel = (HelpTopic) launchIntent.getSerializableExtra("suggestion_model");

        if (!suggestionModel.getHelpingText().isEmpty())
            findViewById(R.id.cardHelpingText).setVisibility(View.VISIBLE);
        helpingTextView.setText(suggestionModel.getHelpingText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
