/*
 * Collects and submits a complaint for one issue sub-type. onCreate reads the sub-type, an
 * optional booking or payment type, and a title from the intent; the sub-type sets the
 * related-entity key and whether free text is required. onClickSubmit validates the text, disables
 * the tapped view and calls submitComplaint. The reply goes to onSuccess, which returns RESULT_OK
 * with "finish" set, or to onError, which re-enables the submit button.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.IssueSubType;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

import org.json.JSONObject;

public class ComplaintActivity extends AppCompatActivity implements PairCallback {

    private static final Object COMPLAINT_TAG = "suggestion";

    String complaintText;
    Context context;
    Dialog progressDialog;
    EditText suggestionField;
    SessionPrefs session;

    Button submitButton;
    private TextView titleView;
    private TextView helpingTextView;
    /**
     * Sub-type from the intent; submitComplaint reads its id, and the related-entity key comes
     * from it.
     */
    private IssueSubType subComplaintCategory;
    private String relatedEntityKey;
    /**
     * Defaults to empty, so the related entity's "name" is "" when no payment type was passed.
     */
    private String paymentType = "";

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(COMPLAINT_TAG)) {

                AppUtils.showLongToastRes(R.string.feed_back_success_msg);

                Intent intent = getIntent();

                // The caller's own intent is returned with "finish" set to true.
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);

                finish();


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-enables the submit button so the user can try again. A failure while doing so is ignored,
     * so the error message is still shown.
     */
    @Override
    public void onError(BaseResponse error, Object tag, Object extra) {
        try {
            submitButton.setEnabled(true);
        } catch (Exception ignored) {

        }
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(error.getMessage());
    }

    void submitComplaint() {
        try {
            AppUtils.showDialogSafely(progressDialog);

            NetworkClient client = new NetworkClient(context, this);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthKey());

            HashMap<String, String> params = new HashMap<>();

            // The related entity nests one object under the sub-type's key. With key "trip",
            // booking id "B1" and no payment type, it becomes {"trip":{"id":"B1","name":""}} and
            // is sent as a string field.
            JSONObject jsonObjectRelatedEntity = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", booking == null ? "" : booking.getId());
            jsonObject.put("name", paymentType);
            jsonObjectRelatedEntity.put(relatedEntityKey, jsonObject);

            params.put("complainTypeId", "" + subComplaintCategory.getId());
            params.put("complainText", complaintText);
            params.put("relatedEntity", jsonObjectRelatedEntity.toString());

            client.sendMappedRequest(ApiUrls.COMPLAINT, params, headers, COMPLAINT_TAG, null, BaseResponse.class);

        } catch (Exception ex) {
            // Any exception while building the request, such as one caused by a missing sub-type
            // or key, is printed and the progress dialog dismissed; no request is sent.
            ex.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    public void onClickSubmit(View v) {
        if (validateText()) {

            // Disabling the tapped view blocks repeated submits until onError re-enables the
            // submit button.
            v.setEnabled(false);

            submitComplaint();
        }

    }

    Booking booking;

    private Intent intent = null;

    /**
     * Cleared when the sub-type's tag is "bus", compared ignoring case, which also hides the text
     * field.
     */
    private boolean textRequired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = this;

        intent = getIntent();

        suggestionField = findViewById(R.id.etSuggestion);

        AppUtils.logFirebaseEvent(context, "COMPLAINT_SCREEN");

        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);

        submitButton = findViewById(R.id.btnComplaint);
        titleView = findViewById(R.id.tvTitle);
        helpingTextView = findViewById(R.id.tvHelpingText);


        if (intent.hasExtra("title")) {
            titleView.setText(intent.getStringExtra("title"));
        }

        if (intent.hasExtra("sub_complaint_category_model")) {

            subComplaintCategory = (IssueSubType) intent.getSerializableExtra("sub_complaint_category_model");
            // Only the card's visibility depends on the text being missing or empty; the helping
            // text itself is always set.
            if (subComplaintCategory.getHelpingText() != null && !subComplaintCategory.getHelpingText().isEmpty())
                findViewById(R.id.cardHelpingText).setVisibility(View.VISIBLE);
            helpingTextView.setText(subComplaintCategory.getHelpingText());
            relatedEntityKey = subComplaintCategory.getRelatedEntityName();

            if (subComplaintCategory.getTag().equalsIgnoreCase("bus")) {
                suggestionField.setVisibility(View.GONE);
                textRequired = false;
            }
        }

        String complaintIdentifier;

        // A booking sets the screen title to its formatted trip date; otherwise a payment type
        // becomes the title. With neither extra, the title is left as it was.
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");

            complaintIdentifier = "" + AppUtils.formatIsoDate(booking.getCustomerTrip().getDate());

            setTitle(complaintIdentifier);
        } else if (intent.hasExtra("payment_type")) {

            paymentType = intent.getStringExtra("payment_type");

            complaintIdentifier = paymentType;
            setTitle(complaintIdentifier);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the trimmed text in complaintText for submitComplaint. Empty text is rejected only
     * when text is required, so "bus" complaints pass with no text.
     */
    boolean validateText() {

        complaintText = suggestionField.getText().toString().trim();


        if (complaintText.isEmpty() && textRequired) {
            AppUtils.showLongToast(getString(R.string.complaint_empty_msg));
            return false;
        } else {
            suggestionField.setError(null);
        }


        return true;
    }
}
