/*
 * Second sign-in step for a registered user. It greets the user by name, takes a password and
 * posts a login with device id, platform and FCM token. Success stores the auth token, marks the
 * session logged in and starts MainActivity in a fresh task. An error with code 204 sends the user
 * to the PIN screen instead. The forgot-password action requests a reset for the intent's phone,
 * and its reply opens SignInForgotPasswordActivity. Both requests share onSuccess and are told
 * apart by their tags.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.SignupValidator;
import app.api.model.UserProfile;
import app.api.model.UserResponse;
import app.api.NetworkClient;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class SignInPassword extends BaseActivity implements PairCallback {

    /**
     * Tag for the reset-request reply; SIGN_IN_TAG below marks the login reply.
     */
    private static final Object FORGOT_PASSWORD_TAG = "forgot_password";

    private static final Object SIGN_IN_TAG = "sign_in";

    EditText passwordField;

    TextInputLayout passwordLayout;

    private Button nextButton;

    private SignupValidator signupValidator = SignupValidator.getInstance();

    TextView headerText;
    private String phone;

    /**
     * Bolds the name and colours it black inside the formatted welcome string, covering its first
     * occurrence. Example: a 3-letter name found at index 14 is styled from 14 to 17.
     */
    private void setHeaderText(String userName) {
        String welcomeMsg = getString(R.string.sign_up_password_change_password_header, userName);
        Spannable spannable = AppUtils.buildStyledText(welcomeMsg, welcomeMsg.indexOf(userName),
                (welcomeMsg.indexOf(userName) + userName.length()),
                Color.BLACK, true, true);
        headerText.setText(spannable);
    }

    /**
     * Dismisses the dialog first, then handles whichever of the two tags matches; any exception is
     * only printed.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(SIGN_IN_TAG)) {
                UserProfile user = ((UserResponse) response).getData();

                AppUtils.logFirebaseEvent(context, "SUCCESSFUL_LOGIN");

                // Token and login flag are saved before MainActivity starts, so it opens as an
                // authenticated session.
                sessionManager.setAuthKey(user.getToken());
                sessionManager.setLoginStatus(true);

                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the sign-in screens from the back stack,
                // so Back cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }

            // A successful reset request opens the reset screen with an empty email and this
            // screen's phone, under request code 12.
            if (tag.equals(FORGOT_PASSWORD_TAG)) {
                if (tag.equals(FORGOT_PASSWORD_TAG)) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    AppUtils.logFirebaseEvent(context, "FORGOT_PASSWORD_TO_RESET_PASSWORD_SCREEN");
                    Intent goForgotPass = new Intent(context, SignInForgotPasswordActivity.class);
                    goForgotPass.putExtra("email", "");
                    goForgotPass.putExtra("phone", phone);
                    startActivityForResult(goForgotPass, 12);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixing with "" turns any null value into the string "null" rather than putting a null
     * into the map.
     */
    void signIn(String username, String password) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceId", "" + sessionManager.getDeviceId(context));
            params.put("username", "" + username);
            params.put("password", "" + password);
            params.put("platform", "android");
            params.put("fcm", "" + sessionManager.getFcmToken());
            client.sendMappedRequest(ApiUrls.LOGIN_URL, params, headers, SIGN_IN_TAG, null, UserResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Always shows the message. Only for code 204 it casts to UserResponse and opens the PIN
     * screen with the contact and id from the reply, under request code 1.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());
        if (response.getCode() == 204) {
            UserResponse userResponse = (UserResponse) response;
            AppUtils.logFirebaseEvent(context, "LOGIN_TO_OTP_VERIFY_SCREEN");
            Intent intent = new Intent(context, SignUpPinActivity.class);
            intent.putExtra("phone", userResponse.getData().getContact());
            intent.putExtra("ID", userResponse.getData().getId());
            intent.putExtra("user_verified", true);
            startActivityForResult(intent, 1);
        }
    }

    void requestPasswordReset(String contact) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();

            HashMap<String, String> params = new HashMap<>();
            params.put("email", "");
            params.put("contact", contact);

            client.sendMappedRequest(ApiUrls.FORGOT_PASSWORD_URL, params, headers, FORGOT_PASSWORD_TAG, null, UserResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Uses the phone from the launching intent, whereas onClickSignIn uses the phone stored in
     * SignupValidator.
     */
    public void onClickForgotPassword(View view) {
        requestPasswordReset(phone);
    }

    /**
     * The trimmed password is sent only after validatePasswordNotEmpty passes; the username is the
     * number SignInNumber saved in the shared validator.
     */
    public void onClickSignIn(View view) {
        String password = passwordField.getText().toString().trim();
        if (!signupValidator.validatePasswordNotEmpty(passwordField, passwordLayout, this)) {
            return;
        }

        signIn(signupValidator.getPhoneNumber(), password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sign_in_password);
        AppUtils.logFirebaseEvent(this, "SIGNIN_WITH_PASSWORD");
        headerText = findViewById(R.id.tvHeader);
        // The name defaults to empty when the extra is absent, and the header is still built from
        // it.
        String username = getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "";
        phone = getIntent().getStringExtra("phone");
        setHeaderText(username);

        passwordLayout = findViewById(R.id.txtInptLayoutPassword);
        passwordField = findViewById(R.id.etPassword);


        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(e -> onClickSignIn(e));

        // Done submits even while Next is disabled; the validator call in onClickSignIn is what
        // stops an empty password.
        passwordField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean consume = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClickSignIn(textView);
            }
            return consume;
        });

        nextButton.setEnabled(false);
        // Next is enabled whenever the untrimmed text is non-empty, so a spaces-only entry enables
        // it and is then caught by validation.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(false);
                String password = passwordField.getText().toString();
                if (!password.isEmpty()) {
                    nextButton.setEnabled(true);
                }
            }
        });
    }
}
