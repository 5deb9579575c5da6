/*
 * Lets a user set a new password with a verification PIN. onCreate reads the phone and optional
 * email extras and binds the PIN field and the two password fields. The reset click runs
 * validateInputs, then submitReset posts everything to the reset-password endpoint. The network
 * client answers through onSuccess or onError with the request tag, and on success the activity
 * returns RESULT_OK to its caller and closes. validateInputs must run before submitReset, because
 * it is what copies the field texts into newPassword and confirmPassword.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.NetworkClient;
import app.api.RequestParams;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.textfield.TextInputLayout;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.util.HashMap;

public class SignInForgotPasswordActivity extends BaseActivity implements PairCallback {

    EditText newPasswordField, confirmPasswordField;

    private TextInputLayout newPasswordLayout;

    private TextInputLayout confirmPasswordLayout;
    /**
     * Sent with the request and compared in onSuccess to pick out the reset reply.
     */
    private static final Object RESET_PASS_TAG = "reset_pass";
    private String pin;
    private String phone;
    /**
     * Defaults to empty so the request still carries an email value when the launching intent has
     * no "email" extra.
     */
    String email = "";

    LinePinField pinField;

    String newPassword, confirmPassword;

    /**
     * Sends phone, email, the current PIN text and both passwords; the PIN is read straight from
     * the field, not from the pin member. Any exception while building or sending dismisses the
     * progress dialog so the screen is not left blocked.
     */
    void submitReset() {
        try {
            showLoading();
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();

            HashMap<String, String> params = RequestParams.signupParams(phone, email, pinField.getText().toString(), newPassword, confirmPassword);
            client.sendMappedRequest(ApiUrls.RESET_PASSWORD_URL, params, headers, RESET_PASS_TAG, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Click handler bound from the layout; nothing is sent when validation fails.
     */
    public void OnClickResetPass(View view) {
        if (validateInputs()) {
            submitReset();
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. All three fields empty gives one toast; the PIN needs at least 4 characters; each
     * password must then be non-empty and at least 4 characters; finally both must match. Example:
     * PIN "12" with empty passwords shows only the invalid-code toast.
     */
    boolean validateInputs() {

        String pin = pinField.getText().toString().trim();
        String newPass = newPasswordField.getText().toString().trim();
        String confirmPass = confirmPasswordField.getText().toString().trim();

        // Stored before any check so that submitReset later sends exactly the trimmed values that
        // passed.
        newPassword = newPass;
        confirmPassword = confirmPass;

        pin = pinField.getText().toString().trim();

        if (pin.isEmpty() && newPass.isEmpty() && confirmPass.isEmpty()) {
            AppUtils.showLongToast(getString(R.string.forgot_password_all_fields_empty));
            return false;
        } else if (pin.isEmpty() || pin.length() < 4) {
            AppUtils.showLongToast(getString(R.string.invalid_verification_code));
            return false;
        } else {
            pinField.setError(null);
            if (newPass.isEmpty()) {
                newPasswordLayout.setError(getString(R.string.reset_password_new_password_empty));
                newPasswordLayout.requestFocus();
                return false;
            } else if (newPass.length() < 4) {
                newPasswordLayout.setError(getString(R.string.new_password_length));
                newPasswordLayout.requestFocus();
                return false;
            } else {
                newPasswordLayout.setError(null);
                if (confirmPass.isEmpty()) {
                    confirmPasswordLayout.setError(getString(R.string.reset_password_confirm_pwd_empty));
                    confirmPasswordLayout.requestFocus();
                    return false;
                } else if (confirmPass.length() < 4) {
                    confirmPasswordLayout.setError(getString(R.string.confirm_password_length));
                    confirmPasswordLayout.requestFocus();
                    return false;
                } else {

                    confirmPasswordLayout.setError(null);

                    // Both passwords are known non-empty here, so only the case-sensitive equality
                    // test can fail.
                    if (confirmPass.isEmpty() || newPass.isEmpty() || !newPass.equals(confirmPass)) {
                        confirmPasswordLayout.setError(getString(R.string.password_missmatched));
                        confirmPasswordLayout.requestFocus();
                        return false;
                    } else {
                        confirmPasswordLayout.setError(null);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Hides loading first, then acts only on the reset tag: logs the event, shows the server
     * message and finishes with RESULT_OK and the original intent.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        hideLoading();
        try {
            if (tag.equals(RESET_PASS_TAG)) {
                AppUtils.logFirebaseEvent(context, "FORGOT_PASSWORD_SUCCESSFULLY_UPDATED");
                AppUtils.showLongToast(response.getMessage());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure only hides loading and shows the server message, leaving the inputs in place for
     * another try.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        hideLoading();
        AppUtils.showLongToast(response.getMessage());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_forgot_password);
        AppUtils.logFirebaseEvent(this, "SIGNIN_FORGOT_PASSWORD");
        SessionPrefs.getInstance();
        Intent intent = getIntent();
        if (intent.hasExtra("email")) {
            email = intent.getStringExtra("email");
        }

        // Unlike email, phone has no default; getStringExtra yields null when the extra is
        // missing.
        phone = getIntent().getStringExtra("phone");

        newPasswordLayout = findViewById(R.id.txtInputNewPassword);
        newPasswordField = findViewById(R.id.etNewPassword);

        confirmPasswordLayout = findViewById(R.id.txtInputConfirmNewPassword);
        confirmPasswordField = findViewById(R.id.etConfirmNewPassword);

        pinField = findViewById(R.id.etPin);


        // Focus starts on the PIN, the first field validateInputs checks.
        pinField.requestFocus();
        pinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {

            // Only records the trimmed PIN once every box is filled; validation and submission
            // read the field text directly.
            @Override
            public boolean onTextComplete(String content) {
                pin = content.trim();
                return false;
            }
        });
    }
}
