/*
 * Lets the user pick home and work locations through SelectPlaceActivity and save them to the
 * server with a PUT request, together with the city id. It runs in two modes set by the "home"
 * extra: from settings it finishes back to the caller, and otherwise saving, Up, Back and Skip all
 * open MainActivity with the task cleared. context, progressDialog, sessionManager and hideLoading
 * are inherited from BaseActivity.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.StopPoint;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import java.util.Calendar;
import java.util.HashMap;

public class RoutePrefActivity extends BaseActivity implements PairCallback {
    /**
     * Null until SelectPlaceActivity returns a location for the home request.
     */
    StopPoint homeLocation;
    /**
     * Request codes that tell the two place results apart in onActivityResult.
     */
    int homeRequestCode = 1, workRequestCode = 2;
    StopPoint workLocation = null;

    Calendar calendar;
    /**
     * Both times start at the current hour and minute and become the initial time of the matching
     * picker.
     */
    int homeHour, homeMinute;
    int workHour, workMinute;
    /**
     * True when the screen was opened with the "home" extra.
     */
    boolean fromHome = false;

    /**
     * Both locations are checked first so a single message covers the case where neither is set;
     * returns true only when both are present.
     */
    private boolean validateLocations() {
        if (homeLocation == null && workLocation == null) {
            AppUtils.showLongToastRes(R.string.please_select_home_and_office_location);
            return false;
        } else if (homeLocation == null) {
            AppUtils.showLongToast(getString(R.string.please_select_home_location));
            return false;
        } else if (workLocation == null) {
            AppUtils.showLongToast(getString(R.string.please_select_work_location));
            return false;
        }

        return true;
    }

    private final static Object ROUTE_PREF_TAG = "route_pref";


    @Override
    public void onSuccess(BaseResponse data, Object tag, Object extra) {
        hideLoading();
        try {
            if (tag.equals(ROUTE_PREF_TAG)) {
                AppUtils.showLongToastRes(R.string.home_work_success_message);
                if (fromHome) {
                    finish();

                } else {

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onError(BaseResponse data, Object tag, Object extra) {
        hideLoading();
        AppUtils.showLongToast(data.getMessage());
        if (data.getCode() == 401) {
            sessionManager.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

    /**
     * Needs both locations, so it runs only after validateLocations; each number is sent as a
     * string, so a latitude of 1.25 becomes "1.25".
     */
    void submitPreferences() {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", sessionManager.getAuthKey());
            HashMap<String, String> params = new HashMap<>();
            params.put("homeLat", homeLocation.getLat() + "");
            params.put("homeLng", homeLocation.getLng() + "");
            params.put("workLat", workLocation.getLat() + "");
            params.put("workLng", workLocation.getLng() + "");
            params.put("city", sessionManager.getCityId() + "");
            client.sendPutRequest(ApiUrls.homeWorkUrl, params, headers, ROUTE_PREF_TAG, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_select_home_or_work);
        calendar = Calendar.getInstance();
        homeHour = workHour = calendar.get(Calendar.HOUR_OF_DAY);
        homeMinute = workMinute = calendar.get(Calendar.MINUTE);
        if (getIntent().hasExtra("home")) {
            fromHome = true;
            setHomeButtonEnabled(true);
            ((Button) findViewById(R.id.next)).setText(getString(R.string.update_home_and_work));
            ((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.setting_home_and_work));
        }
    }

    /**
     * Goes through onBackPressed, so outside settings mode skipping also opens MainActivity.
     */
    public void onClickSkip(View v) {
        onBackPressed();
    }

    public void onClickHomeTime(View v) {
        // The picker uses the 12-hour clock, and the label shows the minute unpadded, so 9:05
        // appears as 9:5.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                homeHour = hourOfDay;
                homeMinute = minute;
                ((TextView) findViewById(R.id.tvHome)).setText("Reach work by: " + hourOfDay + ":" + minute);
            }
        }, homeHour, homeMinute, false).show();

    }

    public void onClickWorkTime(View v) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                workHour = hourOfDay;
                workMinute = minute;
                ((TextView) findViewById(R.id.tvWork)).setText("Leave work by: " + hourOfDay + ":" + minute);
            }
        }, workHour, workMinute, false).show();
    }

    /**
     * The result comes back in onActivityResult under homeRequestCode.
     */
    public void onClickSelectHomeLocation(View v) {
        AppUtils.logFirebaseEvent(this, "NEW_USER_TAP_TO_ADD_HOME_LOCATION");
        Intent intent = new Intent(context, SelectPlaceActivity.class);
        intent.putExtra("name", getString(R.string.select_home_location_route));
        startActivityForResult(intent, homeRequestCode);

    }

    /**
     * The result comes back in onActivityResult under workRequestCode.
     */
    public void onClickSelectWorkLocation(View v) {
        AppUtils.logFirebaseEvent(this, "NEW_USER_TAP_TO_ADD_WORK_LOCATION");
        Intent intent = new Intent(context, SelectPlaceActivity.class);
        intent.putExtra("name", getString(R.string.select_work_location_route));
        startActivityForResult(intent, workRequestCode);

    }

    public void onClickNext(View v) {
        if (validateLocations()) {
            submitPreferences();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (requestCode == homeRequestCode && resultCode == RESULT_OK) {
            homeLocation = (StopPoint) data.getSerializableExtra("location");
            ((TextView) findViewById(R.id.tvSelectLocationHome)).setText("" + homeLocation.getName());
        }
        if (requestCode == workRequestCode && resultCode == RESULT_OK) {
            workLocation = (StopPoint) data.getSerializableExtra("location");
            ((TextView) findViewById(R.id.tvSelectLocationWork)).setText("" + workLocation.getName());


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (fromHome) {
                finish();
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (fromHome) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

    }
}
