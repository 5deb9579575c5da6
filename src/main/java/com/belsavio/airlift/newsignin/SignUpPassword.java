/*
 * Final sign-up step. It takes a password, stores it in the shared SignupValidator and sends the
 * registration built from everything earlier screens stored there. A successful reply saves the
 * returned token, marks the user logged in, sets the reward flag and opens RoutePrefActivity.
 * Errors only show the server message.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.api.callback.PairCallback;
import app.api.callback.TextWatcherAdapter;
import app.api.model.BaseResponse;
import app.api.model.SignupValidator;
import app.api.model.TokenResponse;
import app.api.NetworkClient;
import app.api.RequestParams;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.airlift.RoutePrefActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class SignUpPassword extends BaseActivity implements PairCallback {

    /**
     * Compared in onSuccess to pick out the registration reply.
     */
    private static final Object SIGN_IN_TAG = "sign_in";

    EditText passwordField;

    TextInputLayout passwordLayout;

    private Button nextButton;

    private SignupValidator signupValidator = SignupValidator.getInstance();

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(SIGN_IN_TAG)) {
                TokenResponse signUpInfo = (TokenResponse) response;

                AppUtils.logFirebaseEvent(context, "SUCCESSFULL_SIGNUP");

                sessionManager.setAuthKey(signUpInfo.getData().getToken());
                sessionManager.setLoginStatus(true);
                sessionManager.setAlcsReward(true);
                launchActivity(null, RoutePrefActivity.class, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration parameters come from the session manager, the device id and the validator's
     * stored fields. This call takes headers before params, the reverse of sendMappedRequest.
     */
    void createAccount(SignupValidator signupValidator) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();

            HashMap<String, String> params = RequestParams.registrationParams(sessionManager,
                    sessionManager.getDeviceId(context), signupValidator);
            client.sendAlternateRequest(ApiUrls.SIGNUP_URL, headers, params, SIGN_IN_TAG, null,
                    TokenResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());
    }

    /**
     * The trimmed password is stored only after validatePasswordLength passes, then the whole
     * account is sent.
     */
    public void onClickSignIn(View view) {
        if (!signupValidator.validatePasswordLength(passwordField, passwordLayout, this)) {
            return;
        }
        String password = getTrimmedText(passwordField);
        signupValidator.setPassword(password);
        createAccount(signupValidator);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_password);
        AppUtils.logFirebaseEvent(this, "SIGNUP_PASSWORD");

        passwordLayout = findViewById(R.id.txtInptLayoutPassword);
        passwordField = findViewById(R.id.etPassword);


        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(e -> onClickSignIn(e));

        nextButton.setEnabled(false);
        // Next turns on at more than 3 characters: "abc" keeps it off and "abcd" turns it on; the
        // count includes spaces, since it is not trimmed.
        passwordField.addTextChangedListener(new TextWatcherAdapter(t -> {
            nextButton.setEnabled(false);
            if (t.length() > 3) {
                nextButton.setEnabled(true);
            }
        }));
    }
}
