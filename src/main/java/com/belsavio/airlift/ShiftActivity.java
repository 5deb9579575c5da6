/*
 * Lists the trips on one route for a chosen day and lets the user pick one to book. onCreate reads
 * the route and an optional booking from the intent, then works out the dates behind the day tabs
 * with setDayTabLabels and loads the first tab. Each day tab, the date picker and the week tab set
 * selectedDate and call fetchTrips. Its BookingsResponse comes back to onSuccess under ROUTE_TAG
 * and replaces the list adapter. Tapping a future or weekly trip opens PickUpActivity for a
 * result, while any other trip is posted as an overbooking request. When the pickup flow returns
 * "finish", this screen passes that flag back to its own caller and closes.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ShiftAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.Booking;
import app.api.model.BookingsResponse;
import app.api.model.BaseResponse;
import app.api.model.CustomerTrip;
import app.api.model.IssueCategory;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.DateUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.gson.Gson;

import vendor.ui.callback.Callback;

import java.util.Calendar;
import java.util.HashMap;

public class ShiftActivity extends AppCompatActivity implements PairCallback {

    /**
     * Read from the "route" extra; fetchTrips builds its URL from this id, so the extra must be
     * present.
     */
    IssueCategory route;
    /**
     * Year-month-day strings with months counted from 1 and no zero padding. selectedDate is what
     * fetchTrips queries and what PickUpActivity and the overbooking post receive.
     */
    String currentDate, todayDate, tomorrowDate, dayAfterDate = "", selectedDate;
    SessionPrefs session;
    Context context;
    private static final Object ROUTE_TAG = "route";
    /**
     * onSuccess has no branch for this tag, so a successful overbooking post only dismisses the
     * progress dialog.
     */
    private static final Object OVERBOOKING_TAG = "overbooking";
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    Dialog progressDialog;
    Button todayButton, tomorrowButton, dayButton, weekButton, nowButton, dateButton;
    RecyclerView recyclerView;
    /**
     * Set from the "booking" extra; it is passed to the adapter and to PickUpActivity, and it
     * hides the week tab.
     */
    Booking booking = null;
    /**
     * Called, when set, each time the week tab is chosen.
     */
    Callback refreshListener = null;

    @Override
    public void onSuccess(final BaseResponse baseResponse, Object tag, Object extra) {
        // The try covers all list building, so any exception there is printed and the previous
        // list stays on screen.
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(ROUTE_TAG)) {

                final BookingsResponse bookingsResponse = (BookingsResponse) baseResponse;
                // An empty trip list shows the "no route" text in place of the list; a non-empty
                // one does the reverse.
                if(bookingsResponse.getData().size()==0){
                    findViewById(R.id.tvNoRoute).setVisibility(View.VISIBLE);
                    findViewById(R.id.recyclerView).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.tvNoRoute).setVisibility(View.GONE);
                    findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                }
                // The adapter is told whether the week tab is selected and is given the booking,
                // so it can decide whether each trip counts as future.
                ShiftAdapter shiftAdapter = new ShiftAdapter(context, weekButton.isSelected(), booking, bookingsResponse.getData(), new ShiftAdapter.ShiftSelectListener() {
                    @Override
                    public void onShiftSelected(CustomerTrip shift, boolean isFuture) {
                        // Request code 1 here matches the check in onActivityResult. A trip that
                        // is neither future nor weekly is posted as an overbooking instead.
                        if (isFuture || weekButton.isSelected()) {
                            Intent intent = new Intent(context, PickUpActivity.class);
                            intent.putExtra("trip", shift);
                            intent.putExtra("weekly", weekButton.isSelected());
                            if (booking != null) {
                                intent.putExtra("booking", booking);

                            }
                            intent.putExtra("date", selectedDate);
                            startActivityForResult(intent, 1);
                        } else {
                            postOverbooking(shift);
                        }
                    }
                });

                recyclerView.setAdapter(shiftAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void postOverbooking(CustomerTrip shift) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("auth", session.getAuthKey());
        HashMap<String, String> bodyParams = new HashMap<>();
        // Ids are turned into strings with "" appended; the stop ids are sent as the literal text
        // "null".
        bodyParams.put("customerTripId", shift.getId() + "");
        bodyParams.put("customerId", session.getUserId() + "");
        bodyParams.put("pickUpStopId", null + "");
        bodyParams.put("dropOffStopId", null + "");
        bodyParams.put("date", this.selectedDate + "");
        bodyParams.put("cityId", session.getCityId() + "");

        // The whole body is logged as JSON before sending.
        AppUtils.logError("Post overbooking", new Gson().toJson(bodyParams) + "");
        networkClient.sendMappedRequest(ApiUrls.overbookingUrl, bodyParams, headerParams, OVERBOOKING_TAG, null, BaseResponse.class);
    }

    // Without weekly trips Sunday is skipped, so the tabs may start or jump past it
    void setDayTabLabels(Calendar today, boolean weeklyEnabled) {

        // With weekly trips, the tabs are always today, tomorrow and the weekday two days ahead,
        // at offsets 0, 1 and 2. For example, Friday labels the third tab Sunday.
        if (weeklyEnabled) {
            int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);

            switch (dayOfWeek) {
                case Calendar.FRIDAY:   // 6
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.sunday);
                    break;

                case Calendar.SATURDAY: // 7
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.monday);
                    break;

                case Calendar.SUNDAY:   // 1
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.tuesday);
                    break;

                case Calendar.WEDNESDAY:    // 4
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.friday);
                    break;

                case Calendar.TUESDAY:  // 3
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.thursday);
                    break;

                case Calendar.MONDAY:   // 2
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.wednesday);
                    break;

                case Calendar.THURSDAY: // 5
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.saturday);
                    break;

                default:
                    return;
            }

            // Dates are computed once after the switch, since every weekday uses the same offsets.
            todayDate = AppUtils.addDaysToDate(currentDate, 0);
            tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
            dayAfterDate = AppUtils.addDaysToDate(currentDate, 2);

        } else {
            // Without weekly trips, no tab may land on Sunday. Each case sets its own labels and
            // offsets; Monday to Thursday keep offsets 0, 1 and 2.
            int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);

            switch (dayOfWeek) {
                // Friday: offsets 0, 1 and 3, so the third tab jumps from Friday over Saturday and
                // Sunday to Monday.
                case Calendar.FRIDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.monday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3);
                    break;

                // Saturday: offsets 0, 2 and 3, so the second tab is Monday and the third is
                // Tuesday.
                case Calendar.SATURDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.monday);
                    dayButton.setText(R.string.tuesday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 2);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3);
                    break;

                // Sunday: today is skipped and offsets 1, 2 and 3 give Monday, Tuesday and
                // Wednesday, even though the first button is still the "today" tab.
                case Calendar.SUNDAY:
                    todayButton.setText(R.string.tomorrow);
                    tomorrowButton.setText(R.string.tuesday);
                    dayButton.setText(R.string.wednesday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 1);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 2);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3);
                    break;

                case Calendar.WEDNESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.friday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 2);
                    break;

                case Calendar.TUESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.thursday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 2);
                    break;

                case Calendar.MONDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.wednesday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 2);
                    break;

                case Calendar.THURSDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.saturday);

                    todayDate = AppUtils.addDaysToDate(currentDate, 0);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 2);
                    break;

                default:
                    return;
            }
        }
    }

    /**
     * Used by the single-day tabs and the date picker; always asks for non-weekly trips.
     */
    void loadTrips(boolean isShowProgress) {
        fetchTrips(isShowProgress, false);
    }

    void fetchTrips(boolean isShowProgress, boolean isWeekly) {
        if (isShowProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("auth", session.getAuthKey());

        // Queries the route's customer trips for selectedDate. The time parameter makes each
        // request URL different, and the weekly flag is passed through as true or false.
        String url = ApiUrls.routesUrl + this.route.getId() + "/" + "customerTrips?where[date]=" + this.selectedDate + "&time=" + System.currentTimeMillis() + "&weekly=" + isWeekly;
        networkClient.sendRequest(url, headerParams, ROUTE_TAG, null, BookingsResponse.class);
    }

    @Override
    public void onError(BaseResponse resp, Object tag, Object extra) {
        // On a 401 the login flag is cleared and Splash starts with a cleared task; unlike
        // SettingsActivity, there is no logged-in check and no finish here.
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(resp.getMessage());
        if(resp.getCode()==401) {
            session.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public void reset() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must be set first, because the progress dialog and every NetworkClient below are built
        // from it.
        this.context = this;
        AppUtils.logFirebaseEvent(context, "CLASSIC_SHIFTS_LIST");
        // The confirm screens read this flag for their events and the booking's "newUI" value.
        ApiUrls.isGalaxy = false;
        Intent intent = getIntent();
        // Sets the title from the route; without this extra, route stays null and the first
        // loadTrips below fails at getId.
        if (getIntent().hasExtra("route")) {
            route = (IssueCategory) getIntent().getSerializableExtra("route");
            ((TextView) findViewById(R.id.tvTitle)).setText(route.getName());
        }
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");
        }
        this.session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        this.dateButton = findViewById(R.id.buttonDate);
        this.nowButton = findViewById(R.id.buttonNow);
        this.todayButton = findViewById(R.id.buttonToday);
        // Starts with the today tab selected, to match selectedDate being set to todayDate below.
        this.todayButton.setSelected(true);
        this.tomorrowButton = findViewById(R.id.buttonTomorrow);
        this.weekButton = findViewById(R.id.buttonWeek);
        this.dayButton = findViewById(R.id.buttonDay);

        this.recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);

        Calendar c = Calendar.getInstance();
        this.selectedYear = c.get(Calendar.YEAR);
        /** Calendar month is between 0 to 11 */
        this.selectedMonth = c.get(Calendar.MONTH);
        this.selectedDay = c.get(Calendar.DAY_OF_MONTH);
        // The button shows day-month-year, with 1 added to the 0-based month.
        this.dateButton.setText(AppUtils.formatDateDayFirst(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear));

        // Base date for every addDaysToDate offset in the tab logic.
        currentDate = this.selectedYear + "-" + (selectedMonth + 1) + "-" + this.selectedDay;

        // Must run before selectedDate is set, because it fills in todayDate; with weekly trips
        // off on a Sunday, todayDate is the next day.
        setDayTabLabels(c, ApiUrls.weeklyEnabled);
        this.selectedDate = todayDate;

        loadTrips(true);

        // When changing an existing booking, the week tab is hidden.
        if(intent.hasExtra("booking")){
            weekButton.setVisibility(View.GONE);
        }

        AppUtils.showFragmentOnce(getSupportFragmentManager(), R.id.container, progressDialog);

    }

    /**
     * Same effect as tapping the week tab.
     */
    public void selectWeekTab(){
        onClickDayTab(this.weekButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the trip-selection request (code 1) is handled. A "finish" extra is passed on by
        // reusing this screen's own intent as the result, so the caller closes in turn.
        if(resultCode == RESULT_OK && requestCode == 1){
            if(data.hasExtra("finish")){
                Intent intent = getIntent();
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public void onClickDayTab(View v) {
        // The week tab is cleared first on every tap, and each branch then selects only its own
        // tab.
        this.weekButton.setSelected(false);
        switch (v.getId()) {
            case R.id.buttonToday:
                this.todayButton.setSelected(true);
                this.nowButton.setSelected(false);
                this.tomorrowButton.setSelected(false);
                this.dayButton.setSelected(false);
                this.selectedDate = this.todayDate;
                AppUtils.logError("SELECTED", "DATE " + this.selectedDate);
                loadTrips(true);
                break;

            case R.id.buttonNow:
                this.nowButton.setSelected(true);
                this.todayButton.setSelected(false);
                this.tomorrowButton.setSelected(false);
                this.dayButton.setSelected(false);
                // Always the real current date, offset 0 from currentDate, so on a Sunday with
                // weekly trips off it differs from the today tab's date.
                this.selectedDate = AppUtils.addDaysToDate(currentDate, 0);
                AppUtils.logError("SELECTED", "DATE " + this.selectedDate);
                loadTrips(true);
                break;

            case R.id.buttonTomorrow:
                this.todayButton.setSelected(false);
                this.nowButton.setSelected(false);
                this.tomorrowButton.setSelected(true);
                this.dayButton.setSelected(false);
                this.selectedDate = this.tomorrowDate;
                AppUtils.logError("SELECTED", "DATE " + this.selectedDate);
                loadTrips(true);
                break;

            case R.id.buttonDay:
                this.todayButton.setSelected(false);
                this.nowButton.setSelected(false);
                this.tomorrowButton.setSelected(false);
                this.dayButton.setSelected(true);
                this.selectedDate = dayAfterDate;
                AppUtils.logError("SELECTED", "DATE " + this.selectedDate);
                loadTrips(true);
                break;

            case R.id.buttonWeek:
                this.weekButton.setSelected(true);
                this.todayButton.setSelected(false);
                this.nowButton.setSelected(false);
                this.tomorrowButton.setSelected(false);
                this.dayButton.setSelected(false);
                // The week tab takes its date from DateUtils rather than currentDate and fetches
                // with weekly true. Because weekButton is then selected, onSuccess opens
                // PickUpActivity for any trip tapped.
                this.selectedDate = DateUtils.getCurrentDate();
                if(refreshListener != null){
                    refreshListener.call();
                }
                fetchTrips(true, true);
                break;
        }
    }

    public void onClickSelectDate(View view) {
        try {
            // The picker starts on the last chosen day and stores the pick in the same unpadded
            // format. Tab selection is left as it was, and trips load as non-weekly.
            DatePickerDialog datePickerDialog = new DatePickerDialog(ShiftActivity.this, R.style.Theme_Dialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    selectedDate = year + "-" + (month + 1) + "-" + day;
                    selectedDay = day;
                    selectedMonth = month;
                    selectedYear = year;
                    dateButton.setText(AppUtils.formatDateDayFirst(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear));
                    loadTrips(true);
                }
            }, selectedYear, selectedMonth, selectedDay);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are blocked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
