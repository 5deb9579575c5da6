/*
 * Lets the user choose a pickup stop, a drop-off stop and a time, then sends them to the
 * SUBMIT_SUGGESTION endpoint. Each location button starts SelectPlaceActivity with its own request
 * code. onActivityResult stores the returned StopPoint and shows its name on the button, and the
 * time picker fills selectedTime. onClickSubmit sends a request only once all three are set. The
 * reply comes back through onSuccess or onError, matched by tag: success hands a result to the
 * caller and closes, and a 401 error logs the user out and restarts at SplashActivity.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import app.api.NetworkClient;
import app.api.RequestParams;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.StopPoint;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SuggestLocationActivity extends BaseActivity implements PairCallback {
    /**
     * Both stay null until SelectPlaceActivity returns a location, and onClickSubmit relies on
     * that null to tell the user what is still missing.
     */
    private StopPoint pickUpLocation, dropOffLocation;
    /**
     * Null until the time picker's listener runs, then it holds the two-digit hour and minute
     * joined by a colon.
     */
    private String selectedTime = null;
    /**
     * Starts at the current time and is updated on each pick, so reopening the picker shows the
     * last time chosen.
     */
    private Calendar calendar = Calendar.getInstance();
    private Button pickUpButton, dropOffButton, timeButton;
    /**
     * Sent with the request and compared in onSuccess, so that only this request's reply closes
     * the screen.
     */
    private String routeRequestTag = "request_route";

    /**
     * Shows the progress dialog and posts the trip parameters with the session's auth key in the
     * "auth" header, passing this activity as the callback. If sending throws, the dialog is
     * dismissed here so it is not left on screen.
     */
    private void requestSuggestion(StopPoint pickLoc, StopPoint dropLoc, String timeString) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(this, this);
            HashMap<String, String> header = new HashMap<>();
            header.put("auth", sessionManager.getAuthKey());
            HashMap<String, String> params = RequestParams.tripParams(pickLoc, dropLoc, timeString);
            networkClient.sendMappedRequest(ApiUrls.SUBMIT_SUGGESTION, params, header, routeRequestTag, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    /**
     * Returns the launching intent, with "finish" set to true, as the RESULT_OK data, so the
     * caller gets back its own extras plus that flag. It must run before finish() for the result
     * to reach the caller.
     */
    private void returnResult() {
        Intent intent = getIntent();
        intent.putExtra("finish", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onSuccess(BaseResponse apiResponse, Object tag, Object extra) {
        hideLoading();
        try {
            if (tag.equals(routeRequestTag)) {
                AppUtils.showLongToast(apiResponse.getMessage());
                returnResult();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse apiResponse, Object tag, Object extra) {
        hideLoading();
        AppUtils.showLongToast(apiResponse.getMessage());
        if (apiResponse.getCode() == 401) {
            sessionManager.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pickUpLocation = (StopPoint) data.getSerializableExtra("location");
            pickUpButton.setText("" + pickUpLocation.getName());
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            dropOffLocation = (StopPoint) data.getSerializableExtra("location");
            dropOffButton.setText("" + dropOffLocation.getName());
        }
    }

    /**
     * Request code 2 must match the drop-off branch in onActivityResult.
     */
    public void onClickDropOffLocation(View view) {
        Intent intent = new Intent(context, SelectPlaceActivity.class);
        intent.putExtra("name", "Dropoff location");
        startActivityForResult(intent, 2);
    }

    /**
     * Opens a 24-hour picker set to the calendar's current hour and minute. Choosing a time writes
     * it back to the calendar, to selectedTime and to the time button.
     */
    public void onClickPickTime(View view) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                selectedTime = "" + AppUtils.formatTwoDigits(hourOfDay) + ":" + AppUtils.formatTwoDigits(minute);
                timeButton.setText(selectedTime);
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    public void onClickPickUpLocation(View view) {
        Intent intent = new Intent(context, SelectPlaceActivity.class);
        intent.putExtra("name", "Pickup location");
        startActivityForResult(intent, 1);
    }

    /**
     * Checks run in a fixed order and only the first missing value is reported. For example, with
     * no pickup and no time, only the pickup message is shown. An empty string means all three are
     * set.
     */
    public void onClickSubmit(View view) {
        String validation = "";
        if (pickUpLocation == null)
            validation = "Please select pickup location";
        else if (dropOffLocation == null)
            validation = "Please select drop off location";
        else if (selectedTime == null)
            validation = "Please select time";

        if (!validation.isEmpty())
            AppUtils.showLongToast(validation);
        else
            requestSuggestion(pickUpLocation, dropOffLocation, selectedTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_location);
        setHomeButtonEnabled(true);
        launchIntent.hasExtra("suggestion_model");
        pickUpButton = findViewById(R.id.btnPickupLocation);
        dropOffButton = findViewById(R.id.dropOffLocation);
        timeButton = findViewById(R.id.btnTime);
    }
}
