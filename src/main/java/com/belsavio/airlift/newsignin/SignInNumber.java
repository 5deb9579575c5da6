/*
 * First sign-in step: it takes a 10-digit mobile number, prefixes a 0, stores it in the shared
 * SignupValidator and posts it to the signup endpoint. The reply's status picks the next screen.
 * New or pending requests and registered but unverified users go to the sign-up PIN screen.
 * Verified users go to the password screen with their name and phone. A text watcher keeps Next
 * disabled until exactly 10 characters are typed.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import app.api.callback.PairCallback;
import app.api.callback.TextWatcherAdapter;
import app.api.model.BaseResponse;
import app.api.model.SignupValidator;
import app.api.model.SignupResponse;
import app.api.model.SignupData;
import app.api.model.User;
import app.api.NetworkClient;
import app.api.RequestParams;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class SignInNumber extends BaseActivity implements PairCallback {

    /**
     * Compared in onSuccess to pick out the reply to requestSignUp.
     */
    private static final Object SIGN_IN_NUMBER_TAG = "sign_in_number";

    private Button nextButton;

    TextInputLayout phoneLayout;

    EditText phoneField;

    /**
     * Shared instance; the phone stored here is what SignInPassword later uses as the login
     * username.
     */
    private SignupValidator signupValidator = SignupValidator.getInstance();

    String phone;

    /**
     * Statuses not listed in the switch leave the user on this screen. New and pending requests
     * open the PIN screen with an empty bundle, without the phone.
     */
    private void handleSignInResponse(SignupResponse signUpInfo) {
        switch (signUpInfo.getData().getStatus()) {
            case NEW_SIGN_UP_REQUEST:
            case ALREAD_SIGNUP_REQUEST: {
                //navigate to sign up pin
                launchActivity(new Bundle(), SignUpPinActivity.class, false, false);
                break;
            }
            case AlREAD_REGISTERED: {
                SignupData signupData = signUpInfo.getData();
                User user = signUpInfo.getData().getUser();

                Bundle bundleArgs = new Bundle();
                bundleArgs.putString("name", signupData.getUser().getFullName());
                bundleArgs.putString("phone", phone);

                // Unverified users go to the PIN screen with "user_verified" put as true; verified
                // ones go to the password screen with the same name and phone.
                if (!user.isVerified()) {
                    //Navigate to Sign up pin
                    bundleArgs.putBoolean("user_verified", true);
                    launchActivity(bundleArgs, SignUpPinActivity.class, false, false);
                } else {
                    //navigate to password
                    launchActivity(bundleArgs, SignInPassword.class, false, false);
                }
                break;
            }

        }
    }

    /**
     * Shows the server message, then routes. The cast holds because the request asked for
     * SignupResponse.class; any exception while routing is only printed.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        hideLoading();
        try {
            if (tag.equals(SIGN_IN_NUMBER_TAG)) {
                AppUtils.showLongToast(response.getMessage());
                handleSignInResponse((SignupResponse) response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        hideLoading();
        AppUtils.showLongToast(response.getMessage());
    }


    /**
     * Passes the contact as the request's extra value and clears the progress dialog if sending
     * throws.
     */
    void requestSignUp(String contact) {
        try {
            showLoading();
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = RequestParams.contactParams(contact);
            client.sendMappedRequest(ApiUrls.SIGNUP_URL, params, headers, SIGN_IN_NUMBER_TAG, contact, SignupResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    public void onClickSignIn(View view) {
        if (!signupValidator.validatePhoneNumber(phoneField, phoneLayout, this, true)) {
            return;
        }
        // Example: a field holding "3001234567" gives phone "03001234567"; the watcher strips a
        // typed leading 0, so the prefix is not doubled.
        phone = "0" + getTrimmedText(phoneField);
        signupValidator.setPhoneNumber(phone);
        requestSignUp(phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_number);
        setHomeButtonEnabled(false);
        AppUtils.logFirebaseEvent(this, "SIGNIN_NUMBER_SCREEN");

        phoneField = findViewById(R.id.etPhone);
        phoneLayout = findViewById(R.id.txtInputPhone);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(e -> onClickSignIn(e));

        // The keyboard Done action submits just like the button, even while the button is
        // disabled, so validatePhoneNumber is the real guard; returning false leaves default
        // handling in place.
        phoneField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean consume = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onClickSignIn(textView);
            }
            return consume;
        });


        nextButton.setEnabled(false);

        // A single leading "0" is cleared as it is typed, so the user enters the number without
        // it; Next turns on only at exactly 10 characters.
        phoneField.addTextChangedListener(new TextWatcherAdapter(text -> {
            nextButton.setEnabled(false);
            if (text.length() == 1 && text.startsWith("0")) {
                phoneField.setText("");
            }
            if (text.length() == 10) {
                nextButton.setEnabled(true);
            }
        }));
    }
}
