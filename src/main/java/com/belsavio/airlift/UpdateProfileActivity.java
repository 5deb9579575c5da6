/*
 * Edits the user's full name. The incoming "name" extra prefills the field, onClickUpdate
 * validates it, and updateProfile sends it through the network client's sendPutRequest. A
 * successful response returns the trimmed name to the caller as the "name" result extra and closes
 * the screen. An error shows the server message, and a 401 while logged in signs the user out and
 * restarts at the splash screen.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class UpdateProfileActivity extends BaseActivity implements PairCallback {

    EditText nameField;

    /**
     * Tag passed with the request and compared in onSuccess, so only this call's response returns
     * a result.
     */
    private static final Object UPDATE_PROFILE_TAG = "update_profile";

    TextInputLayout nameInputLayout;

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);

        // The result is read from the field when the response arrives, trimmed as onClickUpdate
        // sent it.
        if (tag.equals(UPDATE_PROFILE_TAG)) {
            String updatedName = nameField.getText().toString().trim();
            returnResult(updatedName);
        }
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(baseResponse.getMessage());

        // The three flags clear the back stack, so the splash screen starts a fresh task after the
        // login status is cleared.
        if (baseResponse.getCode() == 401 && sessionManager.isLoggedIn()) {
            sessionManager.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    void updateProfile(String fullName) {
        try {

            // If building or sending the request throws, the catch only dismisses the dialog; no
            // error is shown to the user.
            AppUtils.showDialogSafely(progressDialog);

            NetworkClient networkClient = new NetworkClient(context, this);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", sessionManager.getAuthKey());

            HashMap<String, String> params = new HashMap<>();
            params.put("fullName", fullName);

            networkClient.sendPutRequest(ApiUrls.UPDATE_PROFILE, params, headers, UPDATE_PROFILE_TAG, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    public void returnResult(String name) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        // RESULT_OK with the "name" extra is what the calling screen receives, and finish follows
        // so the result is delivered.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setNameText(String nameText) {
        nameField.setText(nameText);
    }

    public void onClickUpdate(View view) {
        String name = nameField.getText().toString().trim();

        // Trimming first means whitespace-only input such as "   " is rejected with the field
        // error. A valid name clears any earlier error.
        if (name.isEmpty()) {
            nameInputLayout.setError("Please provide name");
            return;
        }

        nameInputLayout.setError(null);
        updateProfile(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        nameField = findViewById(R.id.etName);
        nameInputLayout = findViewById(R.id.txtInputName);

        String name = getIntent().getStringExtra("name");

        setNameText(name);
    }
}
