/*
 * Sign-up step that checks whether an email is already registered. Next is enabled only while the
 * email field is non-empty and the terms box is ticked. On click, the email is validated and
 * stored in the shared SignupValidator, then posted to the verify-email endpoint. Only a reply
 * showing that the email does not exist opens SignUpName; otherwise the server message is shown.
 * The terms label is styled so its link part stands out.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.callback.PairCallback;
import app.api.callback.TextWatcherAdapter;
import app.api.model.BaseResponse;
import app.api.model.SignupValidator;
import app.api.model.ExistenceResponse;
import app.api.NetworkClient;
import app.api.RequestParams;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.airlift.TermsAndConditionsScreen;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class SignUpEmail extends BaseActivity implements PairCallback {

    /**
     * Compared in onSuccess to pick out the verify-email reply.
     */
    private static final Object SIGNUP_EMAIL_TAG = "signup_email";

    EditText emailField;

    TextInputLayout emailLayout;

    private Button nextButton;

    private CheckBox termsCheckBox;

    private SignupValidator signupValidator = SignupValidator.getInstance();

    /**
     * Shared by the text watcher and the checkbox listener, so either change re-evaluates both
     * conditions. Next is on only for a non-empty trimmed email with the terms box ticked.
     */
    private void updateNextButtonState(Button nextButton, EditText emailField, CheckBox termsCheckBox) {
        nextButton.setEnabled(false);
        String email = emailField.getText().toString().trim();
        if (!email.isEmpty() && termsCheckBox.isChecked()) {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Null data or an existing email keeps the user here with the server message; only a
     * confirmed-new email advances to SignUpName.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(SIGNUP_EMAIL_TAG)) {
                ExistenceResponse existenceResponse = (ExistenceResponse) response;
                if (existenceResponse.getData() == null || existenceResponse.getData().isExist()) {
                    AppUtils.showLongToast(response.getMessage());
                } else {
                    Intent nameIntent = new Intent(SignUpEmail.this, SignUpName.class);
                    startActivity(nameIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());
    }


    /**
     * Posts the email to the verify-email endpoint and clears the progress dialog if building or
     * sending throws.
     */
    void verifyEmail(String email) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = RequestParams.emailParams(email);
            client.sendMappedRequest(ApiUrls.SIGNUP_VERIFY_EMAIL_URL, params, headers, SIGNUP_EMAIL_TAG, null, ExistenceResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    public void onClickNavigateToTermsAndConditions(View view) {
        launchActivity(null, TermsAndConditionsScreen.class, false, false);
    }

    /**
     * The email is stored in the validator before the request, so later screens can read it even
     * though the reply only decides whether to move on.
     */
    public void onClickNext(View view) {
        if (!signupValidator.validateEmail(emailField, emailLayout, this)) {
            return;
        }
        String email = getTrimmedText(emailField);
        signupValidator.setEmail(email);
        verifyEmail(email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_email);
        setHomeButtonEnabled(false);
        AppUtils.logFirebaseEvent(this, "SIGNUP_EMAIL_SCREEN");

        termsCheckBox = findViewById(R.id.checkboxTermsCondition);
        emailLayout = findViewById(R.id.txtInptLayoutEmail);
        emailField = findViewById(R.id.etEmail);
        nextButton = findViewById(R.id.btnNext);

        // Unlike the sign-in screens, Done submits only while Next is enabled, so terms must
        // already be accepted.
        emailField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean consume = false;
            if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                onClickNext(textView);
            }
            return consume;
        });

        nextButton.setEnabled(false);

        emailField.addTextChangedListener(new TextWatcherAdapter(text -> updateNextButtonState(nextButton, emailField, termsCheckBox)));

        //Set callback for terms and condition check box
        termsCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) ->
                updateNextButtonState(nextButton, emailField, termsCheckBox));
        nextButton.setOnClickListener(e -> onClickNext(e));

        // The styled span starts right after the agree text and runs to the end. Example: a
        // 20-character agree part and an 18-character terms part plus space span 20 to 39.
        String agreeTermsText = getString(R.string.i_agree_to_airlifts) + " ";
        String termsAndCondition = agreeTermsText + getString(R.string.terms_and_conditions) + " ";

        // Failure to style the label is only printed and does not stop the screen from opening.
        try {
            TextView termsAndConditions = findViewById(R.id.tvTermsAndConditionsLabel);
            termsAndConditions.setText(AppUtils.buildStyledText(termsAndCondition, agreeTermsText.length(),
                    termsAndCondition.length(), ContextCompat.getColor(this, R.color.colorTextBlue), false, false));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
