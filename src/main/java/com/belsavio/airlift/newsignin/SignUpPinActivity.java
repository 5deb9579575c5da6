/*
 * Verifies the signup phone number with a code of at least four characters. Opening the screen
 * starts a 30-second countdown, after which the resend link reappears. A complete pin or a verify
 * click sends a verify request, and the resend link sends a resend request; each goes through
 * NetworkClient with this activity as the callback. Replies arrive in onSuccess or onError and are
 * told apart by the tag sent with each request. A resend restarts the countdown, while a verify
 * either stores the session and opens the main screen or moves on to the email step, depending on
 * the "user_verified" extra read in onCreate.
 */
package com.belsavio.airlift.newsignin;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.DataResponse;
import app.api.model.SignupValidator;
import app.api.model.UserResponse;
import app.api.NetworkClient;
import app.api.RequestParams;

import com.belsavio.airlift.BaseActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.poovam.pinedittextfield.LinePinField;
import com.poovam.pinedittextfield.PinField;

import java.util.HashMap;

public class SignUpPinActivity extends BaseActivity implements PairCallback {
    /**
     * Each request carries one of these tags, and onSuccess compares it with equals to tell a
     * verify reply from a resend reply.
     */
    private static final Object VERIFY_PIN_TAG = "verify_pin";
    private static final Object SEND_PIN_TAG = "send_pin";
    TextView resendPinView, resendCountView, headerView;
    /**
     * Read from the "user_verified" intent extra, false when absent. After a successful verify it
     * decides whether the session is saved and MainActivity opened, or the flow continues to
     * SignUpEmail.
     */
    private boolean userVerified;
    LinePinField pinField;
    public void OnClickBack(View view) {
        finish();
    }
    private Button nextButton;

    private SignupValidator signupValidator=SignupValidator.getInstance();
    /**
     * phoneNumber holds only the display form built in onCreate; requests send the validator's raw
     * number instead. otpCode is filled by validatePin and read by verifyOtp.
     */
    String phoneNumber,otpCode;

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (tag.equals(SEND_PIN_TAG)) {
               AppUtils.showLongToast(response.getMessage());
               AppUtils.logFirebaseEvent(context,"OTP_SUCCESSFULLY_RESEND");
                startResendTimer();
            }
            if (tag.equals(VERIFY_PIN_TAG)) {
                // Verify requests name DataResponse.class, so the reply for this tag is cast to
                // that type. Any exception in this block, including a failed cast, is caught and
                // only printed.
                DataResponse verifyResponse = (DataResponse) response;
                AppUtils.logFirebaseEvent(context,"OTP_SUCCESSFULLY_VERIFY");
                if (userVerified) {
                    // Token, login flag and user are stored before MainActivity is launched, so
                    // the next screen finds a logged-in session.
                    sessionManager.setAuthKey(verifyResponse.getData().getToken());
                    sessionManager.setLoginStatus(true);
                    sessionManager.saveUser(verifyResponse.getData().getUser());
                    launchActivity(new Bundle(), MainActivity.class, true, true);
                } else {
                    launchActivity(new Bundle(), SignUpEmail.class, true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppUtils.showLongToast(response.getMessage());
    }

    /**
     * The reply reaches onSuccess under SEND_PIN_TAG, where the countdown restarts; exceptions
     * while building or sending are only printed.
     */
    void resendOtp(String phoneNumber) {
         try {
             sessionManager.setPin(false);
             if (progressDialog != null && !progressDialog.isShowing()) {
                 progressDialog.show();
             }
             NetworkClient networkClient = new NetworkClient(context, this);
             HashMap<String, String> headers = new HashMap<>();
             HashMap params = RequestParams.contactPlatformParams(phoneNumber);
             networkClient.sendMappedRequest(ApiUrls.SIGNUP_RESEND_OTP_URL, params, headers, SEND_PIN_TAG, null, UserResponse.class);
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }
    /**
     * Reads otpCode from the field instead of taking it as a parameter, so validatePin must run
     * first to fill it; onClickVerifyPin keeps that order.
     */
    void verifyOtp(String phoneNumber) {
        try {

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            HashMap params = RequestParams.verificationParams(phoneNumber, otpCode);
            // user verification call
            networkClient.sendMappedRequest(ApiUrls.SIGNUP_VERIFY_OTP_URL, params, headers, VERIFY_PIN_TAG, null, DataResponse.class); }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onClickEditNumber(View view) {
        finish();
    }

    public void onClickResend(View view) {
        resendOtp(signupValidator.getPhoneNumber());
    }

    /**
     * When validatePin rejects the code, nothing is sent and the user sees the invalid-code toast
     * instead.
     */
    public void onClickVerifyPin(View view) {
        if (validatePin()) {
            verifyOtp(signupValidator.getPhoneNumber());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_pin);
        AppUtils.logFirebaseEvent(this,"PIN_VERIFY_SCREEN");

        userVerified = getIntent().getBooleanExtra("user_verified", false);
        resendCountView = findViewById(R.id.tvResendCodeCount);
        headerView = findViewById(R.id.tvHeader);
        resendPinView = findViewById(R.id.tvResendPin);
        nextButton = findViewById(R.id.btnNext);
        Intent intent = getIntent();
        // Replaces the first character of the stored number with "+92" for the header; for example
        // "03001234567" becomes "+923001234567".
        phoneNumber ="+92"+signupValidator.getPhoneNumber().substring(1,signupValidator.getPhoneNumber().length());
        String title = getString(R.string.sign_up_pin_verify_header) + " ";
        // The span starts just after the header text and its trailing space and ends at the end of
        // the number, so the Color.RED styling covers exactly the number.
        headerView.setText(AppUtils.buildStyledText(title + phoneNumber, title.length() , title.length() + phoneNumber.length(), Color.RED, true, true));
        startResendTimer();
        // The button starts disabled and is enabled only by the completion listener, once the pin
        // is long enough.
        nextButton.setEnabled(false);
        intent.hasExtra("forgot");
        pinField = findViewById(R.id.etPin);
        pinField.requestFocus();
        pinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String content) {
                nextButton.setEnabled(false);
                // More than three trimmed characters, the same four-character minimum that
                // validatePin checks, triggers verification at once without a button tap. Passing
                // null is harmless because onClickVerifyPin ignores its view.
                if (content.trim().length() > 3) {
                    nextButton.setEnabled(true);
                    onClickVerifyPin(null);

                }
                return false;
            }
        });

        resendPinView.setOnClickListener(view -> onClickResend(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void startResendTimer() {
        // Swaps the resend link for the countdown text until onFinish swaps them back.
        resendPinView.setVisibility(View.GONE);
        resendCountView.setVisibility(View.VISIBLE);

        //30 Second
        new CountDownTimer(30000, 1000) {
            @Override
            public void onFinish() {
                resendCountView.setVisibility(View.GONE);
                resendPinView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left after "00:"; with 29,400 ms remaining, integer division
                // gives "Resend code 00:29".
                resendCountView.setText(""+"Resend code 00:" + millisUntilFinished / 1000);
            }
        }.start();
    }

    boolean validatePin() {
        // A null text becomes an empty string, which then fails the length check below.
        String verificationCode = (pinField.getText() == null) ? "" : pinField.getText().toString().trim();
        // Stored before the check, so verifyOtp sends exactly the trimmed text tested here.
        otpCode=verificationCode;
        // Rejects anything under four characters after trimming; for example " 123 " trims to
        // "123" and is rejected.
        if (verificationCode == null || verificationCode.isEmpty() || verificationCode.length() < 4) {
            AppUtils.showLongToast(getString(R.string.invalid_verification_code));
            return false;
        }
        pinField.setError(null);
        return true;
    }
}
