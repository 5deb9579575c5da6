/*
 * Lets a rider pick a day tab and a time slot, loads matching trips between a pick-up and a
 * drop-off point, and sends a chosen trip to a confirm screen, a weekly price check or an
 * overbooking request. onCreate reads the stops from the intent, labels the day tabs with
 * setDayTabLabels and calls fetchPartial, which picks a slot and calls postNewShift. Every network
 * reply comes back through onSuccess or onError and is routed by its request tag. The handlers and
 * tab methods share selectedDate, weeklyMode, the stop fields and the awaitingResponse flag that
 * governs the progress dialog.
 */
package com.belsavio.airlift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ai.belsavio.airlift.R;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.AvailabilityInfo;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.CustomerTrip;
import app.api.model.ItemListResponse;
import app.api.model.WeeklyPriceResponse;
import app.api.model.StopPoint;
import app.api.model.TripBooking;
import app.api.model.TripStop;
import adapters.TripOptionAdapter;

import com.belsavio.enums.TimeSlot;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.DateUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.gson.Gson;

import lib.ui.listener.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own network callback, so every request built here passes this and is answered in
 * onSuccess or onError.
 */
public class NewShiftActivity extends BaseActivity implements PairCallback {
    RecyclerView shiftList;
    /**
     * Sent as the weekly query flag in postNewShift and handed to each new TripOptionAdapter;
     * onClickDayTab sets it to true only for the week tab.
     */
    private boolean weeklyMode = false;
    /**
     * Called, when non-null, each time the week tab is chosen, before the slot fetch starts.
     */
    Callback weekSelectListener = null;
    /**
     * Must be set before postNewShift runs, which reads its coordinates without a null check;
     * dropStop has the same requirement.
     */
    StopPoint pickStop;
    StopPoint dropStop = null;
    boolean returnBooking;
    boolean reBooking;
    /**
     * True while a trip-list reply is pending, so showLoadingIfAwaiting can bring the dialog back;
     * both response handlers clear it.
     */
    private boolean awaitingResponse = false;

    /**
     * These tags are passed with each request and compared with equals in the handlers to tell the
     * three kinds of reply apart.
     */
    private static final Object PRICE_TAG = "price_new_shift";
    private static final Object ROUTE_TAG = "route";
    private static final Object OVERBOOKING_TAG = "overbooking";

    private RadioButton firstSlotButton;
    /**
     * The order of this list decides which open slot fetchPartial falls back to: it takes the
     * first entry whose end time has not passed.
     */
    ArrayList<Integer> slotButtonIds = new ArrayList<>(Arrays.asList(
            R.id.btnFirstSlot, R.id.btnSecondSlot, R.id.btnThirdSlot,
            R.id.btnFourSlot, R.id.btnFiveSlot, R.id.btnSixSlot));

    /**
     * Maps a slot button id to its TimeSlot and returns null for any other id. When logTrack is
     * true it also logs that slot's filter event, which is why the fetchPartial loop passes false
     * and only the final pick is logged.
     */
    private TimeSlot slotFromButtonId(Integer viewId, boolean logTrack) {
        TimeSlot slot = null;
        String event = "";
        switch (viewId) {
            case R.id.btnFirstSlot:
                slot = TimeSlot.First_SLOT;
                event = "FILTER_CLICKED_1";
                break;
            case R.id.btnSecondSlot:
                slot = TimeSlot.SECOND_SLOT;
                event = "FILTER_CLICKED_2";
                break;
            case R.id.btnThirdSlot:
                slot = TimeSlot.THIRD_SLOT;
                event = "FILTER_CLICKED_3";
                break;
            case R.id.btnFourSlot:
                slot = TimeSlot.FOUR_SLOT;
                event = "FILTER_CLICKED_4";
                break;
            case R.id.btnFiveSlot:
                slot = TimeSlot.FIVE_SLOT;
                event = "FILTER_CLICKED_5";
                break;
            case R.id.btnSixSlot:
                slot = TimeSlot.SIX_SLOT;
                event = "FILTER_CLICKED_6";
                break;
        }
        if (logTrack)
            AppUtils.logFirebaseEvent(context, event);
        return slot;
    }

    /**
     * A view that is not a RadioButton, including null, is ignored, because instanceof is false
     * for null.
     */
    private void setRadioChecked(View view, boolean checked) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * Posting to a Handler defers the measurement to a later message on the calling thread's
     * queue, after the current click has been handled. The offset puts the item's centre in the
     * middle of the scroll view: left 300, right 500 and width 400 give (800 - 400) / 2 = 200, so
     * the item's centre at 400 lands mid-viewport.
     */
    private final void scrollToCenter(final HorizontalScrollView scroll, final View view) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int itemLeft = view.getLeft();
                int itemRight = view.getRight();
                int scrollWidth = scroll.getWidth();
                scroll.smoothScrollTo((itemLeft + itemRight - scrollWidth) / 2, 0);
            }
        });
    }

    /**
     * Chooses the weekly or single confirm screen from the weekly argument. It passes both the
     * trip's own stops and the rider's chosen points, and forwards the return and rebooking flags
     * only when this screen received them. Request code 1 is what onActivityResult checks.
     */
    private void startConfirmActivity(TripBooking shift, boolean weekly, WeeklyPriceResponse weeklyPrice) {
        Intent intent = new Intent(context, weekly ? ConfirmRideWeeklyActivity.class : ConfirmRideActivity.class);
        intent.putExtra("trip", shift.getCustomerTrip());
        intent.putExtra("stop", shift.getPickUp());
        intent.putExtra("drop_stop", shift.getDropOff());
        intent.putExtra("pick", pickStop);
        intent.putExtra("drop", dropStop);
        intent.putExtra("date", selectedDate);
        // The weekly extra reflects the week tab's state at call time, not the weekly argument.
        intent.putExtra("weekly", weekButton.isSelected());
        if (weeklyPrice != null)
            intent.putExtra("weekly_price", weeklyPrice);
        intent.putExtra("shift", shift);
        if (booking != null)
            intent.putExtra("booking", booking);
        if (getIntent().hasExtra("isReturnBooking"))
            intent.putExtra("isReturnBooking", getIntent().getBooleanExtra("isReturnBooking", false));
        if (getIntent().hasExtra("isReBooking"))
            intent.putExtra("isReBooking", getIntent().getBooleanExtra("isReBooking", false));

        startActivityForResult(intent, 1);
    }

    @Override
    public void onSuccess(BaseResponse response, Object requestTag, Object metaData) {
        // Cleared before handling the tag, so a later showLoadingIfAwaiting does not re-show the
        // dialog.
        awaitingResponse = false;
        AppUtils.dismissSafely(progressDialog);
        // Any exception here, such as a failed cast of the response, is only printed; the dialog
        // is already dismissed, and the screen keeps its previous list.
        try {
            if (requestTag.equals(OVERBOOKING_TAG))
                AppUtils.showLongToastRes(R.string.over_booking_request_success_msg);

            // Each trip-list reply builds a new adapter, so the list always shows only the latest
            // date and slot.
            if (requestTag.equals(ROUTE_TAG)) {
                ItemListResponse itemListResponse = (ItemListResponse) response;
                if (itemListResponse.getData().size() == 0) {
                    AppUtils.logFirebaseEvent(this, "GALAXY_SHIFT_LIST_EMPTY");
                    findViewById(R.id.tvNoRoute).setVisibility(View.VISIBLE);
                    findViewById(R.id.recyclerView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tvNoRoute).setVisibility(View.GONE);
                    findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                }
                TripOptionAdapter adapter = new TripOptionAdapter(context, weeklyMode, booking,
                        itemListResponse.getData(), pickStop, dropStop, selectedDayLabel, new TripOptionAdapter.ShiftClickListener() {
                    @Override
                    public void onShiftClick(TripBooking shift, boolean weekly, View itemview) {
                        // On the week tab a tap does not open a screen yet; it asks for weekly
                        // prices and passes the shift as metadata, so the PRICE_TAG reply can hand
                        // it to startConfirmActivity.
                        if (weekButton.isSelected()) {//call price api
                            CustomerTrip trip = shift.getCustomerTrip();
                            TripStop pickupStop = shift.getPickUp();
                            TripStop dropStop = shift.getDropOff();
                            // When a stop has no id, its raw stop id is used instead;
                            // requestOverbooking applies the same fallback.
                            String pickUpId = pickupStop.getId() != null ? pickupStop.getId() : pickupStop.getRawStopId();
                            String dropOffId = dropStop.getId() != null ? dropStop.getId() : dropStop.getRawStopId();
                            requestPrice(trip.getId(), pickUpId, dropOffId, shift);
                        } else {
                            // Off the week tab, the adapter's weekly flag decides between opening
                            // the confirm screen directly and sending an overbooking request.
                            if (weekly) {
                                startConfirmActivity(shift, weekButton.isSelected(), null);
                            } else {
                                requestOverbooking(shift);
                            }
                        }
                    }
                });
                shiftList.setAdapter(adapter);
                // The Classic Search hint shows for three or fewer trips, including an empty list,
                // where it appears together with the no-route text.
                if (itemListResponse.getData().size() <= 3) {
                    TextView textView = findViewById(R.id.tvLessRoute);
                    textView.setText(Html.fromHtml("If you don't see a suitable route, you can also use our <font color=\"blue\"><b>Classic Search</b></font> from the main menu."));
                    findViewById(R.id.tvLessRoute).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tvLessRoute).setVisibility(View.GONE);
                }
            }
            if (requestTag.equals(PRICE_TAG)) {
                WeeklyPriceResponse paymentResponse = ((WeeklyPriceResponse) response);
                // Counts days with at least one free seat, for example availabilities with 2, 0
                // and 1 seats give 2. A missing data block or list counts as 0, and a count of 0
                // shows the no-seats toast instead of the confirm screen.
                int validSeatCount = 0;
                if (paymentResponse.getData() != null && paymentResponse.getData().getAvailabilities() != null) {
                    for (AvailabilityInfo info : paymentResponse.getData().getAvailabilities()) {
                        if (info.getAvailableSeats() > 0)
                            validSeatCount += 1;
                    }
                }
                if (validSeatCount == 0) {
                    AppUtils.showLongToastRes(R.string.seats_not_available_weekly_message);
                } else {
                    paymentResponse.getData().getAvailabilities();
                    // metaData is the TripBooking that requestPrice passed along with this
                    // request.
                    startConfirmActivity(((TripBooking) metaData), weekButton.isSelected(), paymentResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only if it is not already showing. On success the OVERBOOKING_TAG branch of
     * onSuccess shows a toast, and the screen stays open.
     */
    void requestOverbooking(TripBooking shift) {
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        HashMap<String, String> params = new HashMap<>();
        // Every value is turned into a string by concatenation, so the map holds only strings; a
        // null value becomes the text null.
        params.put("customerTripId", "" + shift.getCustomerTrip().getId());
        params.put("customerId", "" + sessionManager.getUserId());
        params.put("pickUpStopId", "" + (shift.getPickUp().getId() != null ? shift.getPickUp().getId() : shift.getPickUp().getRawStopId()));
        params.put("dropOffStopId", "" + (shift.getDropOff().getId() != null ? shift.getDropOff().getId() : shift.getDropOff().getRawStopId()));
        params.put("date", "" + selectedDate);
        params.put("cityId", "" + sessionManager.getCityId());
        AppUtils.logError("Post overbooking", "" + new Gson().toJson(params));
        networkClient.sendMappedRequest(ApiUrls.POST_OVERBOOKING_URL, params, headers, OVERBOOKING_TAG, null, BaseResponse.class);
    }

    /**
     * Query values are joined onto PRICE_URL as given. The request always asks for one seat with
     * isDirection=0, and the shift rides along as metadata for onSuccess.
     */
    void requestPrice(String tripId, String pickUpId, String dropOffId, TripBooking shift) {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        networkClient.sendRequest(ApiUrls.PRICE_URL + (tripId + "&pickUpStopId=" + pickUpId + "&dropOffStopId=" + dropOffId + "&isDirection=0&seatCount=1"),
                headers,  PRICE_TAG, shift,WeeklyPriceResponse.class);
    }

    @Override
    public void onError(BaseResponse response, Object requestTag, Object metaData) {

        // Clears the same state as onSuccess, so a failed reply also stops showLoadingIfAwaiting
        // from reopening the dialog.
        awaitingResponse = false;
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());

        if (requestTag.equals(ROUTE_TAG)) {
            // On a failed trip-list request the list is replaced with an empty adapter whose taps
            // do nothing, so trips from the previous date or slot cannot be chosen.
            shiftList.setAdapter(new TripOptionAdapter(context, weeklyMode, booking, new ArrayList<TripBooking>(), pickStop, dropStop, selectedDayLabel, new TripOptionAdapter.ShiftClickListener() {
                @Override
                public void onShiftClick(TripBooking shift, boolean weekly, View itemview) {
                }
            }));
            findViewById(R.id.tvNoRoute).setVisibility(View.VISIBLE);
        }
    }

    /**
     * year, month and dayOfMonth are read once in onCreate; month is zero-based, as Calendar
     * returns it.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * currentDate is built in onCreate without zero padding, so single-digit months and days have
     * one digit. selectedDate is the date sent with every request.
     */
    String selectedDate, currentDate;
    /**
     * Filled by setDayTabLabels as offsets from currentDate; onClickDayTab copies one of them into
     * selectedDate.
     */
    String todayDate, tomorrowDate, dayAfterDate;
    Button nowButton, todayButton, tomorrowButton, dayButton, weekButton;
    /**
     * Passed to each new adapter; the now tab uses the today tab's text, and the week tab leaves
     * the previous label in place.
     */
    String selectedDayLabel = "";

    /**
     * Sets the day tab labels and their dates; when Sunday is not enabled, Sunday is skipped.
     */
    void setDayTabLabels(Calendar calendar, boolean sundayEnabled) {
        // With Sunday enabled, the three tabs always cover today, tomorrow and the day after
        // (offsets 0, 1, 2), and only the third tab's weekday name changes.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (sundayEnabled) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.tuesday);
                    break;
                case Calendar.MONDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.wednesday);
                    break;
                case Calendar.TUESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.thursday);
                    break;
                case Calendar.WEDNESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.friday);
                    break;
                case Calendar.THURSDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.saturday);
                    break;
                case Calendar.FRIDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.sunday);
                    break;
                case Calendar.SATURDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.monday);
                    break;
                default:
                    return;
            }
        } else {
            // Without Sunday, the cases that would land on a Sunday shift their dates and return
            // early. Sunday uses 1, 2, 3; Friday uses 0, 1, 3, skipping to Monday; Saturday uses
            // 0, 2, 3. The other weekdays fall through to 0, 1, 2 below.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    todayButton.setText(R.string.tomorrow);
                    tomorrowButton.setText(R.string.tuesday);
                    dayButton.setText(R.string.wednesday);
                    todayDate = AppUtils.addDaysToDate(currentDate, 1L);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 2L);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3L);
                    return;
                case Calendar.MONDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.wednesday);
                    break;
                case Calendar.TUESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.thursday);
                    break;
                case Calendar.WEDNESDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.friday);
                    break;
                case Calendar.THURSDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.saturday);
                    break;
                case Calendar.FRIDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.tomorrow);
                    dayButton.setText(R.string.monday);
                    todayDate = AppUtils.addDaysToDate(currentDate, 0L);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 1L);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3L);
                    return;
                case Calendar.SATURDAY:
                    todayButton.setText(R.string.today);
                    tomorrowButton.setText(R.string.monday);
                    dayButton.setText(R.string.tuesday);
                    todayDate = AppUtils.addDaysToDate(currentDate, 0L);
                    tomorrowDate = AppUtils.addDaysToDate(currentDate, 2L);
                    dayAfterDate = AppUtils.addDaysToDate(currentDate, 3L);
                    return;
                default:
                    return;
            }
        }
        // Reached only by the cases that used break; each case that returned has already set all
        // three dates.
        todayDate = AppUtils.addDaysToDate(currentDate, 0L);
        tomorrowDate = AppUtils.addDaysToDate(currentDate, 1L);
        dayAfterDate = AppUtils.addDaysToDate(currentDate, 2L);
    }

    /**
     * Set from the intent when this screen edits an existing booking; it is passed to the adapter
     * and forwarded to the confirm screen.
     */
    Booking booking = null;

    /**
     * Sends the pick-up and drop-off coordinates, selectedDate and the slot's time window. The
     * weekly flag travels in the URL, not in the body. The ROUTE_TAG reply is rendered by
     * onSuccess.
     */
    void postNewShift(boolean showDialog, TimeSlot slot) {
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        params.put("pickUpLat", "" + pickStop.getLatitudeFromCoordinates());
        params.put("pickUpLng", "" + pickStop.getLongitudeFromCoordinates());
        params.put("dropOffLat", "" + dropStop.getLatitudeFromCoordinates());
        params.put("dropOffLng", "" + dropStop.getLongitudeFromCoordinates());
        params.put("date", "" + selectedDate);
        params.put("startTimeFrom", "" + slot.getStartTime());
        params.put("startTimeTill", "" + slot.getEndTime());
        String suffix = "?weekly=" + weeklyMode;
        AppUtils.logError("Post new shift", "" + new Gson().toJson(params));
        networkClient.sendMappedRequest(ApiUrls.NEW_SHIFT_URL + suffix, params, headers, ROUTE_TAG, null, ItemListResponse.class);
    }

    /**
     * Goes through onClickDayTab, so the week tab gets the same state changes and fetch as a tap
     * would.
     */
    public void selectWeekTab() {
        onClickDayTab(weekButton);
    }

    /**
     * Only when the Today tab is selected and its date is today (on a Sunday without Sunday rides
     * it is Monday), slots whose end time has passed are disabled. If the clicked slot has
     * passed, the first still-open slot is used instead. Every other tab re-enables all slots.
     */
    public void fetchPartial(View view) {
        // id and view may be swapped below for the first open slot, so the check, scroll and fetch
        // all use the slot actually chosen.
        int id = view.getId();
        if (findViewById(R.id.buttonToday).isSelected() && todayDate.equals(AppUtils.addDaysToDate(currentDate, 0L))) {
            Integer validId = 0;
            boolean needUpdate = false;
            for (Integer viewId : slotButtonIds) {
                RadioButton radioButton = findViewById(viewId);
                // For example, if the first two slots have ended and the rider taps the second,
                // needUpdate is set and validId becomes the third button, which is then checked
                // and fetched.
                boolean slotTimePassed = DateUtils.isTimePassed(slotFromButtonId(viewId, false).getEndTime());
                if (!slotTimePassed && validId == 0)
                    validId = viewId;
                if (slotTimePassed && viewId == id)
                    needUpdate = true;
                radioButton.setEnabled(!slotTimePassed);
            }
            if (needUpdate) {
                view = findViewById(validId);
                id = validId;
            }

        } else {
            for (Integer viewId : slotButtonIds) {
                findViewById(viewId).setEnabled(true);
            }
        }
        setRadioChecked(view, true);
        scrollToCenter((HorizontalScrollView) findViewById(R.id.horizontalScrollViewId), view);
        // Only this final call logs the slot event; a null slot skips the fetch.
        TimeSlot slot = slotFromButtonId(id, true);
        if (slot != null)
            postNewShift(true, slot);
    }

    /**
     * A confirm screen returning with a finish extra makes this screen pass finish=true back to
     * its own caller and close, so the whole chain closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("finish")) {
                    Intent intent = getIntent();
                    intent.putExtra("finish", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Called when user clicks on tab.
     */
    public void onClickDayTab(View view) {
        // Every tab starts out as a non-weekly day tab; only the week case sets both flags back.
        // Every case then restarts from the first slot button, or from the first open slot on the
        // today tab.
        weeklyMode = false;
        weekButton.setSelected(false);
        String eventName = "";
        switch (view.getId()) {
            case R.id.buttonNow:
                selectedDayLabel = todayButton.getText().toString();
                nowButton.setSelected(true);
                // Because the today tab is deselected here, fetchPartial re-enables all slots for
                // the now tab, even though the date is today.
                todayButton.setSelected(false);
                tomorrowButton.setSelected(false);
                dayButton.setSelected(false);
                selectedDate = AppUtils.addDaysToDate(currentDate, 0L);
                AppUtils.logError("SELECTED", "DATE " + selectedDate);
                // Set so showLoadingIfAwaiting keeps the dialog up until the route response clears it.
                awaitingResponse = true;
                fetchPartial(firstSlotButton);
                return;
            case R.id.buttonToday:
                selectedDayLabel = todayButton.getText().toString();
                nowButton.setSelected(false);
                todayButton.setSelected(true);
                tomorrowButton.setSelected(false);
                dayButton.setSelected(false);
                selectedDate = todayDate;
                AppUtils.logError("SELECTED", "DATE " + selectedDate);
                eventName = "TODAY_TAB_SELECTED";
                // The today case logs its own event and returns, so the shared log call at the end
                // is reached only by the cases that use break; the now case logs nothing.
                AppUtils.logFirebaseEvent(this, eventName);
                fetchPartial(firstSlotButton);
                return;
            case R.id.buttonTomorrow:
                selectedDayLabel = tomorrowButton.getText().toString();
                todayButton.setSelected(false);
                tomorrowButton.setSelected(true);
                dayButton.setSelected(false);
                nowButton.setSelected(false);
                selectedDate = tomorrowDate;
                AppUtils.logError("SELECTED", "DATE " + selectedDate);
                eventName = "TOMORROW_TAB_SELECTED";
                fetchPartial(firstSlotButton);
                break;
            case R.id.buttonWeek:
                weekButton.setSelected(true);
                todayButton.setSelected(false);
                nowButton.setSelected(false);
                tomorrowButton.setSelected(false);
                dayButton.setSelected(false);
                weeklyMode = true;
                if (weekSelectListener != null) weekSelectListener.call();
                // The week tab's date comes from DateUtils rather than currentDate, and
                // awaitingResponse is cleared, so showLoadingIfAwaiting will not reopen the dialog
                // for this fetch.
                selectedDate = DateUtils.getCurrentDate();
                awaitingResponse = false;
                fetchPartial(firstSlotButton);
                eventName = "WEEKLY_TAB_SELECTED";
                break;
            case R.id.buttonDay:
                selectedDayLabel = dayButton.getText().toString();
                todayButton.setSelected(false);
                nowButton.setSelected(false);
                tomorrowButton.setSelected(false);
                dayButton.setSelected(true);
                selectedDate = dayAfterDate;
                AppUtils.logError("SELECTED", "DATE " + selectedDate);
                eventName = "DAY_AFTER_TOMORROW_TAB_SELECTED";
                fetchPartial(firstSlotButton);
                break;
            default:
                return;
        }
        AppUtils.logFirebaseEvent(this, eventName);
    }

    /**
     * When rebooking or booking a return, this opens the main screen; otherwise it returns
     * RESULT_OK with finish=false, so the caller knows it should not close.
     */
    public void onClickShowLess(View view) {
        if (reBooking || returnBooking) {
            ApiUrls.fromShiftList = false;
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = getIntent();
            intent.putExtra("finish", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The button fields must be found before setDayTabLabels, which sets their text, and
        // before fetchPartial, which reads the today tab's selection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shift);
        context = this;
        firstSlotButton = findViewById(R.id.btnFirstSlot);
        sessionManager = SessionPrefs.getInstance();
        nowButton = findViewById(R.id.buttonNow);
        todayButton = findViewById(R.id.buttonToday);
        weekButton = findViewById(R.id.buttonWeek);
        // Selecting the today tab here means the first fetch filters out slots that have already
        // ended.
        todayButton.setSelected(true);
        tomorrowButton = findViewById(R.id.buttonTomorrow);
        dayButton = findViewById(R.id.buttonDay);
        AppUtils.logFirebaseEvent(context, "GALAXY_SHIFTS_LIST");
        // The confirm screens read this flag for their events and the booking's "newUI" value.
        ApiUrls.isGalaxy = true;
        shiftList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        shiftList.setLayoutManager(layoutManager);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // currentDate must be built before setDayTabLabels, which computes every tab date from it.
        currentDate = year + "-" + (month + 1) + "-" + dayOfMonth;
        // ApiUrls.DEFAULT_WEEKLY serves as the Sunday-enabled flag.
        setDayTabLabels(calendar, ApiUrls.DEFAULT_WEEKLY);
        selectedDate = todayDate;
        weekButton.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent.hasExtra("booking")) {
            booking = ((Booking) intent.getSerializableExtra("booking"));
            weekButton.setVisibility(View.GONE);
        }
        if (intent.hasExtra("pick"))
            pickStop = (StopPoint) intent.getSerializableExtra("pick");
        // The first fetch runs only when a drop-off point was passed; pickStop is read just before
        // it, so both stops are in place for postNewShift.
        if (intent.hasExtra("drop")) {
            dropStop = (StopPoint) intent.getSerializableExtra("drop");
            fetchPartial(firstSlotButton);
        }
        if (getIntent().hasExtra("isReturnBooking")) {
            returnBooking = getIntent().getBooleanExtra("isReturnBooking", false);
        }
        if (getIntent().hasExtra("isReBooking")) {
            reBooking = getIntent().getBooleanExtra("isReBooking", false);
        }

        if (intent.hasExtra("booking")) {
            weekButton.setVisibility(View.GONE);
        }

        // Marks the first trip-list reply as pending, so showLoadingIfAwaiting shows the dialog
        // until a reply arrives.
        awaitingResponse = true;
        AppUtils.showFragmentOnce(getSupportFragmentManager(), R.id.container, progressDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public hook that reopens the progress dialog only while a trip-list reply is still pending.
     */
    public void showLoadingIfAwaiting() {
        if (awaitingResponse)
            AppUtils.showDialogSafely(progressDialog);
    }

}
