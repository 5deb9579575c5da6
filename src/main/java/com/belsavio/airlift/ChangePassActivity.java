/*
 * Changes the signed-in user's password. OnClickChangePass runs validateInputs, which copies the
 * trimmed field text into the oldPassword, newPassword and confirmNewPassword fields. Only when
 * every check passes does submitChangePassword send the old and new passwords with the user id and
 * auth key. The reply goes either to onSuccess, which shows a toast and closes the screen, or to
 * onError, which gives a wrong current password its own message.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class ChangePassActivity extends AppCompatActivity implements PairCallback {

    /**
     * Tag compared in onSuccess to recognise the reply to this request.
     */
    private static final Object CHANGE_PASSWORD_TAG = "sign_in";
    EditText confirmPasswordField;
    EditText currentPasswordField;
    EditText newPasswordField;
    Context context;
    String newPassword;
    String oldPassword;
    SessionPrefs session;
    /**
     * Progress dialog created in onCreate, shown while the request runs and dismissed on any reply
     * or on a build failure.
     */
    Dialog progressDialog;
    String confirmNewPassword;

    public void OnClickChangePass(View v) {
        if (validateInputs()) {
            submitChangePassword();
        }

    }

    /**
     * The screen closes only when the reply carries this request's tag.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(CHANGE_PASSWORD_TAG)) {

                AppUtils.showLongToastRes(R.string.change_password_success_msg);

                finish();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse error, Object tag, Object extra) {
        try {
            AppUtils.dismissSafely(progressDialog);
            // A 401 whose message contains "Invalid old" shows the localized
            // wrong-current-password text; any other error shows the server message as it is.
            if (error.getCode() == 401 && error.getMessage().contains("Invalid old")) {
                AppUtils.showLongToastRes(R.string.change_password_invalid_current_password);
            } else
                AppUtils.showLongToast(error.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void submitChangePassword() {
        try {
            AppUtils.showDialogSafely(progressDialog);

            NetworkClient client = new NetworkClient(context, this);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthKey());

            HashMap<String, String> params = new HashMap<>();
            // Only the old and new passwords are sent; the confirmation is checked locally and is
            // not part of the request.
            params.put("id", "" + session.getUserId());
            params.put("oldPassword", "" + oldPassword);
            params.put("newPassword", "" + newPassword);

            client.sendMappedRequest(ApiUrls.CHANGE_PASSWORD, params, headers, CHANGE_PASSWORD_TAG, null, BaseResponse.class);

        } catch (Exception ex) {
            // Any exception while building the request is printed and the progress dialog
            // dismissed, so it does not stay on screen.
            ex.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);

        currentPasswordField = findViewById(R.id.etCurrentPassword);
        newPasswordField = findViewById(R.id.etNewPassword);
        confirmPasswordField = findViewById(R.id.etConfirmNewPassword);

        TextInputLayout textInputLayoutCurrentPassword = findViewById(R.id.tiOldPassword);
        TextInputLayout textInputLayoutNewPassword = findViewById(R.id.tiNewPassword);
        TextInputLayout textInputLayoutConfirmPassword = findViewById(R.id.tiConfirmNewPassword);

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
     * Checks the fields in order and marks each with an error or clears it. An empty confirmation
     * returns false at once and skips the match check. Values are trimmed first, so "abcd " passes
     * the four-character minimum as "abcd", while "abc" fails it.
     */
    boolean validateInputs() {
        oldPassword = currentPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        confirmNewPassword = confirmPasswordField.getText().toString().trim();
        boolean isValid = true;

        if (oldPassword.isEmpty()) {
            currentPasswordField.setError(getString(R.string.change_password_current_password));
            currentPasswordField.requestFocus();
            isValid = false;
        } else {
            currentPasswordField.setError(null);
        }

        // An empty password gets its own message; 1 to 3 characters get the length message.
        if (newPassword.isEmpty() || newPassword.length() < 4) {
            newPasswordField.setError(newPassword.isEmpty() ? getString(R.string.change_password_new_password_empty) : getString(R.string.change_password_current_password_length));
            isValid = false;
        } else {
            newPasswordField.setError(null);
        }

        if (confirmNewPassword.isEmpty()) {
            confirmPasswordField.setError(getString(R.string.change_password_confirm_password_empty));
            return false;
        } else {
            confirmPasswordField.setError(null);
        }

        // The match compares the trimmed strings exactly, case included. Focus moves here last, so
        // a mismatch takes focus from the current-password field.
        if (confirmNewPassword != null && !confirmNewPassword.isEmpty() && newPassword != null && !newPassword.isEmpty() && newPassword.equals(confirmNewPassword)) {
            confirmPasswordField.setError(null);
        } else {
            confirmPasswordField.setError(getString(R.string.change_password_confirm_pwd_not_match_new_password));
            confirmPasswordField.requestFocus();
            isValid = false;
        }

        return isValid;
    }
}
