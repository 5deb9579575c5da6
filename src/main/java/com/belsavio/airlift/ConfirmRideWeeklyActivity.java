/*
 * Runs the confirmation screen for a weekly ride. It reads the trip, stops, places, shift and
 * weekly price from the launching intent, shows seven day toggles starting today, puts stop
 * markers and the route on a map, and totals the price of the selected days times the passenger
 * count. Day taps and passenger-picker changes both pass through validateSeats and updateTotals,
 * which share selectedDates and the picker's seat cap. Booking posts the dates and total, then
 * polls the request status every 5 seconds until a final status arrives, while a local "booking"
 * broadcast can decide the outcome first. A successful booking by either path opens the rides
 * screen, sets a finish result and closes this activity.
 */
package com.belsavio.airlift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ai.belsavio.airlift.R;

import app.api.callback.PageListener;
import app.api.callback.PairCallback;
import app.api.model.AvailabilityInfo;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingRequest;
import app.api.model.BookingRequestResponse;
import app.api.model.CountResponse;
import app.api.model.CustomerTrip;
import app.api.model.CustomerTripInfo;
import app.api.model.WeeklyPriceResponse;
import app.api.model.StopPoint;
import app.api.model.TripBooking;
import app.api.model.TripStop;
import app.api.NetworkClient;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.BookingAnalytics;
import com.belsavio.utils.RouteParser;
import com.belsavio.utils.SessionPrefs;
import com.belsavio.utils.customWidgets.AddRemoveWeeklyPassengers;
import com.belsavio.utils.customWidgets.WorkaroundMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The two interfaces supply the network callbacks onSuccess and onError, which are keyed by
 * request tag, and the picker callbacks onIndexChanged and onCountChanged, which are registered in
 * onCreate.
 */
public class ConfirmRideWeeklyActivity extends AppCompatActivity implements PairCallback, PageListener {

    /**
     * Filled from the "stop" and "drop_stop" extras. setupMap and submitBooking read them without
     * null checks, so the launching intent must carry both.
     */
    TripStop pickUpStop = null;
    TripStop dropStop = null;
    CustomerTrip trip;
    /**
     * A non-null booking means an existing booking is being changed. The button then reads "Update
     * now", the picker starts at its seat count, and submitBooking sends its old ids.
     */
    Booking booking = null;
    StopPoint pickUpPlace, dropPlace;
    Context context;
    /**
     * Tags are passed to NetworkClient and compared with equals in onSuccess to tell which request
     * answered.
     */
    private static final Object bookingTag = "booking", priceTag = "price", routeTag = "route", checkTag = "check";
    TextView startTimeView, endTimeView;
    SessionPrefs userSession;
    /**
     * Set from the booking response and appended to the status URL on every poll in
     * requestBookingStatus.
     */
    String bookingRequestId = "";
    private String fareText;
    private boolean isPassBooking = false;
    private GoogleMap googleMap;
    private TextView seatTotalView;
    private AddRemoveWeeklyPassengers passengersView;
    private TextView seatsView;
    private TextView totalView;
    private String pickUpStopLabel;
    private String dropStopLabel;
    /**
     * Comes from the "weekly_price" extra or a priceTag response. setupMap draws its route again
     * once the map exists, because drawRoute does nothing while googleMap is null.
     */
    WeeklyPriceResponse priceResponse;
    /**
     * Formats each shown day so it can be looked up in availabilityByDate, so server dates must
     * use this same yyyy-MM-dd form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    Dialog progressDialog;
    SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    private TripBooking shift;
    /**
     * Registered for the local "booking" action in initViews and unregistered in onDestroy. It
     * gives an outcome for the booking without waiting for the next status poll.
     */
    BroadcastReceiver bookingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The pending poll is cancelled on every broadcast, even one without a status, so
                // polling stops once any "booking" broadcast arrives.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (intent.hasExtra("status")) {
                    if (intent.getBooleanExtra("status", false)) {
                        AppUtils.logFirebaseEvent(ConfirmRideWeeklyActivity.this, "WEEKLY_TRIP_BOOKED");
                        trackSelectedDays();
                        logPassengersBooked(passengersView.getmPassengersCount());
                        // The serialized request's booking id is forwarded so the rides screen
                        // receives it.
                        BookingRequest bookingRequest = (BookingRequest) intent.getSerializableExtra("booking");
                        Intent myRidesIntent = new Intent(context, MyRidesActivityTabs.class);
                        myRidesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myRidesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myRidesIntent.putExtra("bookingId", bookingRequest.getBookingId());
                        ConfirmRideWeeklyActivity.this.startActivity(myRidesIntent);
                        // The result is set before finish so the caller sees finish=true when this
                        // screen closes.
                        setResultFinish(true);
                        ConfirmRideWeeklyActivity.this.finish();
                    } else {
                        runOnUiThread(
                                () -> {
                                    AppUtils.dismissSafely(progressDialog);
                                    // The empty-string prefix turns a missing message into the
                                    // text "null" instead of throwing.
                                    AppUtils.showLongToast("" + intent.getStringExtra("message"));
                                    AppUtils.logFirebaseEvent(
                                            context,
                                            ApiUrls.isGalaxy ? "GALAXY_ERROR_OCCUR_IN_BOOKINGS_CREATION" : "CLASSIC_ERROR_OCCUR_IN_BOOKINGS_CREATION");
                                    // Lets the user try again after a failed broadcast outcome.
                                    bookButton.setEnabled(true);
                                });
                    }
                }

            } catch (Exception e) {
                // Any failure while handling the broadcast still dismisses the progress dialog.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dismissSafely(progressDialog);
                    }
                });
            }

        }
    };
    /**
     * Holds the latest 5-second poll timer. Each new poll replaces this reference, and the
     * receiver and onDestroy cancel whichever one is current.
     */
    CountDownTimer countDownTimer;

    /**
     * Maps a date string to its availability. It is rebuilt from the server list on each
     * renderWeekDays.
     */
    HashMap<String, AvailabilityInfo> availabilityByDate = new HashMap<>();

    /**
     * Seven day views in display order: slot i shows today plus i days. A view's tag holds its
     * AvailabilityInfo when the server sent data for that date, and its selected state means the
     * day is chosen.
     */
    private int[] dayViewIds = {
            ai.belsavio.airlift.R.id.tvOne, ai.belsavio.airlift.R.id.tvTwo, ai.belsavio.airlift.R.id.tvThree, ai.belsavio.airlift.R.id.tvFour, ai.belsavio.airlift.R.id.tvFive, ai.belsavio.airlift.R.id.tvSix, ai.belsavio.airlift.R.id.tvSeven};

    /**
     * Maps a day view id to its uppercased full day name, used in the seat-limit toasts.
     */
    private HashMap<Integer, String> dayLabels = new HashMap<>();
    private TextView tvPromoDiscountAmount;
    private TextView btn_add_promo;
    private View promoAddedWithCross;
    private TextView tvPromoString;
    /**
     * Rebuilt by updateTotals. It holds only selected days that have enough seats for the current
     * passenger count, and onClickConfirmBooking sends exactly this list.
     */
    private ArrayList<String> selectedDates = new ArrayList<>();
    private Button bookButton;
    private ImageView ivRemovePromo;
    private View passesContainer;

    /**
     * Adds bookingPrice × passengerCount over selected, tagged days and tracks the fewest positive
     * seats among them. Example: two passengers on selected days priced 100 and 120, each with 4
     * seats, give a total of 440 and a minimum of 4, which the cap lowers to 3.
     */
    private void updateTotals(int passengerCount, boolean refresh) {
        try {
            // 20000 is a ceiling that any real seat count lowers. If no selected day has positive
            // seats, the value stays there and the cap brings it to 3.
            minAvailableSeats = 20000;
            selectedDates.clear();
            float total = 0f;
            for (int i = 0; i < dayViewIds.length; i++) {
                TextView view = findViewById(dayViewIds[i]);
                if (view.isSelected()) {
                    Object tag = view.getTag();
                    if (tag instanceof AvailabilityInfo) {
                        AvailabilityInfo availabilityInfo = (AvailabilityInfo) tag;
                        // Days with zero seats are skipped here so they cannot push the picker
                        // maximum to 0.
                        if (minAvailableSeats > availabilityInfo.getAvailableSeats() && availabilityInfo.getAvailableSeats() > 0) {
                            minAvailableSeats = availabilityInfo.getAvailableSeats();
                        }
                        // A day with fewer seats than passengers is left out of both the total and
                        // selectedDates, so it is not booked even though it still looks selected.
                        if (availabilityInfo.getAvailableSeats() >= passengerCount) {
                            total = total + availabilityInfo.getBookingPrice() * passengerCount;
                            selectedDates.add(availabilityInfo.getDate());
                        }
                    }
                }
            }
            // A booking is capped at 3 passengers. This matches the maxSeatLimit default and the
            // 1–3 cases in logPassengersBooked. Seats 5 and 2 on selected days give a
            // picker max of 2.
            if (minAvailableSeats > 3) {
                minAvailableSeats = 3;
            }
            updateMaxSeats(minAvailableSeats);
            // Math.round(float) gives a whole number, for example 2 × 149.6 = 299.2 shows "299".
            // totalView's text is what onClickConfirmBooking later sends as totalAmount.
            seatTotalView.setText("" + Math.round(total));
            totalView.setText("" + Math.round(total));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updateTotals sets minAvailableSeats and validateSeats sets maxSeatLimit. Both feed
     * updateMaxSeats, so whichever ran last decides the picker's maximum.
     */
    int minAvailableSeats, maxSeatLimit = 3;


    /**
     * Applies the selector colours first. For a disabled day it then replaces them with one flat
     * colour, so selection no longer changes that day's text colour.
     */
    private void setDayTextStyle(TextView textView, boolean isEnabled) {
        textView.setTextColor(getResources().getColorStateList(ai.belsavio.airlift.R.color.week_day_text_color_selector));
        if (!isEnabled) {
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, ai.belsavio.airlift.R.color.weekly_disabled_text_color));
        }
    }

    /**
     * Only the trip's direction object is drawn; drawRoute serializes it for RouteParser.
     */
    private void drawTripRoute(CustomerTripInfo tripInfo) {
        drawRoute(tripInfo.getDirection());
    }

    /**
     * Shows how far the user walks to the pickup and from the drop-off, for example the walking
     * time followed by " from " and the place name.
     */
    private void showPickUpDropArea(TripBooking shift, StopPoint pickPlace, StopPoint dropPlace) {
        TextView tvPickUpArea = findViewById(ai.belsavio.airlift.R.id.tvPickUpArea);
        // The pickup line starts hidden and appears only when the shift has a pickup with a
        // walking time. pickPlace is read only in that case.
        tvPickUpArea.setVisibility(View.GONE);
        if (shift.getPickUp() != null) {
            if (shift.getPickUp().getWalkingTime() != null) {
                tvPickUpArea.setVisibility(View.VISIBLE);
                tvPickUpArea.setText(shift.getPickUp().getWalkingTime() + " from " + pickPlace.getName());
            }
        }
        TextView tvDropArea = findViewById(ai.belsavio.airlift.R.id.tvDropArea);
        // The drop line's visibility is changed only when the shift has a drop-off; otherwise it
        // keeps the layout's setting.
        if (shift.getDropOff() != null) {
            tvDropArea.setVisibility(View.GONE);
            if (shift.getDropOff().getWalkingTime() != null) {
                tvDropArea.setVisibility(View.VISIBLE);
                tvDropArea.setText(shift.getDropOff().getWalkingTime() + " to " + dropPlace.getName());
            }
        }

    }

    /**
     * Sends the route object through Gson as JSON to RouteParser, which draws it on the map.
     * Before the map is ready this returns without drawing.
     */
    private void drawRoute(Object data) {
        if (googleMap != null) {
            String jsonData = new Gson().toJson(data);
            new RouteParser().drawRoute(context, jsonData, googleMap);
        }
    }

    /**
     * Resets the labels and lookup table, then styles and labels each of the seven slots from the
     * server availability list, preselects weekdays that have seats, and recomputes totals.
     */
    private void renderWeekDays(ArrayList<AvailabilityInfo> list) {
        try {
            dayLabels.clear();
            availabilityByDate.clear();
            for (AvailabilityInfo av : list) {
                availabilityByDate.put(av.getDate(), av);
            }
            // Each slot after the first moves the calendar one day forward. Calendar is lenient by
            // default, so day 31 + 1 in a 31-day month rolls to the 1st of the next month, and day
            // is then re-read as 1.
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DATE);
            for (int i = 0; i < dayViewIds.length; i++) {
                if (i > 0) {
                    cal.set(Calendar.DATE, day + 1);
                }
                day = cal.get(Calendar.DATE);
                String date = dateFormat.format(cal.getTime());
                TextView view = findViewById(dayViewIds[i]);
                // shortDayName is the US short name, e.g. "Sat", used for the weekend check. dayName is
                // the uppercased full name, e.g. "SATURDAY", used in seat toasts.
                String shortDayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
                String dayName = dayNameFormat.format(cal.getTime()).toUpperCase();
                dayLabels.put(dayViewIds[i], dayName);
                // Every slot starts disabled and becomes enabled only when its date has
                // availability with at least one seat.
                setDayBackground(view, false);
                setDayTextStyle(view, false);
                // The first slot is labelled "Today" instead of its short day name.
                view.setText(i == 0 ? "Today" : shortDayName);
                if (availabilityByDate.containsKey(date)) {
                    AvailabilityInfo availability = availabilityByDate.get(date);
                    if (availability.getAvailableSeats() > 0) {
                        setDayTextStyle(view, true);
                        setDayBackground(view, true);
                    }
                    // weekend days are not preselected
                    if (!shortDayName.equalsIgnoreCase("SUN") && !shortDayName.equalsIgnoreCase("SAT") && availability != null && availability.getAvailableSeats() > 0) {
                        view.setSelected(true);
                    }
                    // The tag is set even when the day has zero seats. validateSeats and
                    // onClickWeekDay then treat such a day as having data, and onClickWeekDay
                    // rejects it through its availableSeat < 1 check.
                    view.setTag(availabilityByDate.get(date));
                }
            }
            // Recomputes totals, selectedDates and the picker cap once the preselection is in
            // place.
            updateTotals(passengersView.getmPassengersCount(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the "finish" flag into this activity's own launching intent and returns that intent
     * with RESULT_OK. The caller receives it when this activity finishes.
     */
    private void setResultFinish(boolean shouldFinish) {
        Intent intent = getIntent();
        intent.putExtra("finish", shouldFinish);
        setResult(RESULT_OK, intent);
    }

    private void setDayBackground(TextView weekItemView, boolean enable) {
        weekItemView.setBackground(androidx.core.content.ContextCompat.getDrawable(this, enable ? ai.belsavio.airlift.R.drawable.week_day_selector : ai.belsavio.airlift.R.drawable.disabled_week_day_bg));
    }

    /**
     * Restyles every tagged day as enabled. Then, for each day with fewer seats than
     * passengerCount, it records the day if selected or greys it out if not, and lowers a cap that
     * starts at 3 to the seats of any selected day below it. Example: 3 passengers with MONDAY
     * selected at 2 seats sets the cap to 2, shows "MONDAY have maximum 2 seat(s) available." and
     * returns false when refresh is true.
     */
    private boolean validateSeats(int passengerCount, boolean refresh) {
        try {
            maxSeatLimit = 3;
            ArrayList<String> tmpDays = new ArrayList<>();
            for (int i = 0; i < dayViewIds.length; i++) {
                TextView view = findViewById(dayViewIds[i]);
                Object tag = view.getTag();
                if (tag instanceof AvailabilityInfo) {
                    AvailabilityInfo availabilityInfo = (AvailabilityInfo) tag;
                    view.setSelected(view.isSelected());
                    setDayBackground(view, true);
                    setDayTextStyle(view, true);
                    if (availabilityInfo.getAvailableSeats() < passengerCount) {
                        if (view.isSelected()) {
                            tmpDays.add(dayLabels.get(dayViewIds[i]));
                        } else {
                            setDayBackground(view, false);
                            setDayTextStyle(view, false);
                        }
                    }
                    // Only selected days lower the cap. An unselected day with few seats is greyed
                    // out but does not limit the picker.
                    if (maxSeatLimit > availabilityInfo.getAvailableSeats()) {
                        if (view.isSelected()) {
                            maxSeatLimit = availabilityInfo.getAvailableSeats();
                        }
                    }
                }
            }
            // The cap is applied before the method decides its return value, so the picker maximum
            // is updated even when the change is refused.
            updateMaxSeats(maxSeatLimit);
            // With refresh false, as onClickWeekDay calls it, the method only restyles and caps
            // the picker and always returns true. An exception inside the loop also ends in true.
            if (tmpDays.size() > 0 && refresh) {
                AppUtils.showToastReplacing((TextUtils.join(", ", tmpDays) + " have maximum " + (passengerCount - 1) + " seat(s) available."));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only 1, 2 or 3 passengers log an event; any other count returns without logging.
     */
    private void logPassengersBooked(int passengerCount) {
        String firebaseKey = "";
        switch (passengerCount) {
            case 3:
                firebaseKey = "THREE_PASSENGERS_FOR_WEEK_BOOKED";
                break;
            case 2:
                firebaseKey = "TWO_PASSENGERS_FOR_WEEK_BOOKED";
                break;
            case 1:
                firebaseKey = "ONE_PASSENGER_FOR_WEEK_BOOKED";
                break;
            default:
                return;
        }
        AppUtils.logFirebaseEvent(this, firebaseKey);
    }

    private void updateMaxSeats(int maxSeats) {
        passengersView.setMaxLength(maxSeats);
    }

    /**
     * Logs one event for each selected day. The event name comes from that day's slot index i, not
     * from how many days are selected, so selecting slots 1 and 3 logs ONE_DAY_BOOKING and
     * THREE_DAYS_BOOKING.
     */
    private void trackSelectedDays() {
        String firebaseKey = "";
        for (int i = 0; i < dayViewIds.length; i++) {
            TextView textView = findViewById(dayViewIds[i]);
            if (textView.isSelected()) {
                switch (i) {
                    case 1:
                        firebaseKey = "ONE_DAY_BOOKING";
                        break;
                    case 2:
                        firebaseKey = "TWO_DAYS_BOOKING";
                        break;
                    case 3:
                        firebaseKey = "THREE_DAYS_BOOKING";
                        break;
                    case 4:
                        firebaseKey = "FOUR_DAYS_BOOKING";
                        break;
                    case 5:
                        firebaseKey = "FIVE_DAYS_BOOKING";
                        break;
                    case 6:
                        firebaseKey = "SIX_DAYS_BOOKING";
                        break;
                    case 7:
                        firebaseKey = "SEVEN_DAYS_BOOKING";
                        break;
                    default:
                        firebaseKey = "";
                        break;
                }
                AppUtils.logFirebaseEvent(this, firebaseKey);
            }
        }
    }

    /**
     * Finds the views, reads every intent extra, registers the booking receiver and starts the
     * map. The booking extra is read before the seat text is set, and the stops are read before
     * setupMap, whose callback uses them.
     */
    private void initViews() {
        AppUtils.logFirebaseEvent(
                context, ApiUrls.isGalaxy ? "GALAXY_WEEKLY_CONFIRMATION_SCREEN" : "CLASSIC_WEEKLY_CONFIRMATION_SCREEN");
        tvPromoDiscountAmount = findViewById(ai.belsavio.airlift.R.id.tvPromoDiscountAmount);
        btn_add_promo = findViewById(ai.belsavio.airlift.R.id.btnAddPromo);
        promoAddedWithCross = findViewById(ai.belsavio.airlift.R.id.promoAddedWithCrossContainer);
        tvPromoString = findViewById(ai.belsavio.airlift.R.id.tvPromoString);
        startTimeView = findViewById(ai.belsavio.airlift.R.id.tvTimeStart);

        endTimeView = findViewById(ai.belsavio.airlift.R.id.tvTimeEnd);
        passengersView = findViewById(ai.belsavio.airlift.R.id.containerPassengers);
        seatsView = findViewById(ai.belsavio.airlift.R.id.tvSeats);
        totalView = findViewById(ai.belsavio.airlift.R.id.tvTotal);
        passesContainer = findViewById(ai.belsavio.airlift.R.id.seatCountContainer);
        seatTotalView = findViewById(ai.belsavio.airlift.R.id.tvSeatTotal);
        passesContainer = findViewById(ai.belsavio.airlift.R.id.containerPasses);
        ivRemovePromo = findViewById(ai.belsavio.airlift.R.id.ivRemovePromo);
        bookButton = findViewById(ai.belsavio.airlift.R.id.buttonBookNow);
        // The "booking" extra puts the screen into edit mode.
        if (getIntent().hasExtra("booking")) {
            booking = (Booking) getIntent().getSerializableExtra("booking");
            bookButton.setText("Update now");
        }
        if (getIntent().hasExtra("trip")) {
            trip = (CustomerTrip) getIntent().getSerializableExtra("trip");
        }
        if (booking != null) {
            // The existing booking's seat count is applied before seatsView shows the picker
            // value, so both agree.
            passengersView.setmPassengersCount(booking.getSeatCount());
        }
        seatsView.setText("" + passengersView.getmPassengersCount());
        if (getIntent().hasExtra("stop")) {
            pickUpStop = (TripStop) getIntent().getSerializableExtra("stop");
            // The label uses the stop's name, then its stopName, then its rawStopName. If all
            // three are null, the empty-string prefix makes it the text "null". Html.fromHtml
            // renders any markup in the label.
            pickUpStopLabel = "" + (pickUpStop.getName() != null ? pickUpStop.getName() : (pickUpStop.getStopName() != null ? pickUpStop.getStopName() : pickUpStop.getRawStopName()));
            ((TextView) findViewById(ai.belsavio.airlift.R.id.tvPickUpStop)).setText(Html.fromHtml(pickUpStopLabel));
            startTimeView.setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(pickUpStop.getTime())));
        }
        if (getIntent().hasExtra("drop_stop")) {
            dropStop = (TripStop) getIntent().getSerializableExtra("drop_stop");
            dropStopLabel = "" + (dropStop.getName() != null ? dropStop.getName() : (dropStop.getStopName() != null ? dropStop.getStopName() : dropStop.getRawStopName()));
            ((TextView) findViewById(ai.belsavio.airlift.R.id.tvDropStop)).setText(Html.fromHtml(dropStopLabel));
            endTimeView.setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(dropStop.getTime())));
        }
        if (getIntent().hasExtra("pick")) {
            pickUpPlace = (StopPoint) getIntent().getSerializableExtra("pick");
        }
        if (getIntent().hasExtra("drop")) {
            dropPlace = (StopPoint) getIntent().getSerializableExtra("drop");
        }
        // This registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        bookingReceiver, new IntentFilter("booking"));
        setupMap();
        if (getIntent().hasExtra("shift")) {
            shift = (TripBooking) getIntent().getSerializableExtra("shift");
            // The same "pick" and "drop" extras are read again here and used only for the
            // walking-distance lines.
            StopPoint pickPlace = (StopPoint) getIntent().getSerializableExtra("pick");
            StopPoint dropPlace = (StopPoint) getIntent().getSerializableExtra("drop");
            showPickUpDropArea(shift, pickPlace, dropPlace);
        }
        // A price passed in the intent renders the days at once. drawTripRoute does nothing here
        // if the map is not ready yet, and setupMap draws the route again later.
        if (getIntent().hasExtra("weekly_price")) {
            priceResponse = (WeeklyPriceResponse) getIntent().getSerializableExtra("weekly_price");
            if (priceResponse.getData() != null) {
                drawTripRoute(priceResponse.getData());
                renderWeekDays(priceResponse.getData().getCustomerTrip());
            }
        }
    }

    /**
     * onClickWeekDay uses this to stop the last selected day from being deselected.
     */
    private int countSelectedDays() {
        int count = 0;
        for (int i = 0; i < dayViewIds.length; i++) {
            View view = findViewById(dayViewIds[i]);
            if (view.isSelected()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Once the map is ready, the callback connects the fragment's listener to the scroll view,
     * turns off map buttons, applies the raw style, adds markers for the stops and the optional
     * user places, fits the camera to the two stops, and draws the route.
     */
    private void setupMap() {
        SupportMapFragment mapFragment =
                ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            mapFragment
                    .getMapAsync(
                            map -> {
                                try {
                                    ScrollView scrollView = findViewById(R.id.scrollView);
                                    ((WorkaroundMapFragment)
                                            getSupportFragmentManager().findFragmentById(R.id.map))
                                            .setListener(new ConfirmRideWeeklyMapTouchListener(this, scrollView));
                                } catch (Exception e) {
                                    AppUtils.showLongToast(e.toString());
                                }
                                googleMap = map;
                                googleMap.getUiSettings().setMapToolbarEnabled(false);
                                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                googleMap.getUiSettings().setCompassEnabled(false);
                                // Customise the styling of the base map using a JSON object defined
                                // in a raw resource file.
                                try {
                                    googleMap.setMapStyle(
                                            com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(
                                                    context, R.raw.maps_style));
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                // The user's own pick and drop places are optional; their markers
                                // are added only when they are present.
                                LatLng pick = null;
                                if (pickUpPlace != null) {
                                    pick = new LatLng(pickUpPlace.getLat(), pickUpPlace.getLng());
                                }
                                LatLng drop = null;
                                if (dropPlace != null) {
                                    drop = new LatLng(dropPlace.getLat(), dropPlace.getLng());
                                }
                                // Stop locations are required here. A stop without a location
                                // throws inside this callback.
                                LatLng tripStart =
                                        new LatLng(
                                                pickUpStop.getLocation().getLatitude(),
                                                pickUpStop.getLocation().getLongitude());
                                LatLng tripEnd =
                                        new LatLng(
                                                dropStop.getLocation().getLatitude(),
                                                dropStop.getLocation().getLongitude());
                                // Builds white text bubbles that show departure and arrival times
                                // as marker icons.
                                com.google.maps.android.ui.IconGenerator iconGenerator =
                                        new com.google.maps.android.ui.IconGenerator(this);
                                iconGenerator.setColor(Color.WHITE);
                                iconGenerator.setTextAppearance(R.style.BlackText);
                                Bitmap bmpStart =
                                        iconGenerator.makeIcon(
                                                "Depart at " + AppUtils.convertTo12HourTime(pickUpStop.getTime()));
                                Bitmap bmpEnd =
                                        iconGenerator.makeIcon("Arrive at " + AppUtils.convertTo12HourTime(dropStop.getTime()));
                                googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(tripStart)
                                                .icon(BitmapDescriptorFactory.fromBitmap(bmpStart)));
                                googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(tripEnd)
                                                .icon(BitmapDescriptorFactory.fromBitmap(bmpEnd)));
                                if (pick != null) {
                                    googleMap.addMarker(
                                            new MarkerOptions()
                                                    .position(pick)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pick)));
                                }
                                // Dot markers are placed on the same two stop positions as the
                                // time bubbles.
                                googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(tripStart)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bus)));
                                googleMap.addMarker(
                                        new MarkerOptions()
                                                .position(tripEnd)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_end)));
                                if (drop != null) {
                                    googleMap.addMarker(
                                            new MarkerOptions()
                                                    .position(drop)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pick)));
                                }
                                if (googleMap != null) {
                                    try {
                                        LatLngBounds.Builder builder =
                                                new LatLngBounds.Builder();
                                        // The camera bounds include only the two stops, not the
                                        // user's places, and use 100 px of padding.
                                        builder.include(tripStart);
                                        builder.include(tripEnd);
                                        googleMap.moveCamera(
                                                com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                                    } catch (Exception e) {
                                        // newLatLngBounds can throw before the map has a size. In
                                        // that case the camera centres on the trip start at zoom
                                        // 17 instead.
                                        googleMap.moveCamera(
                                                com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                                                        new LatLng(tripStart.latitude, tripStart.longitude), 17));
                                        e.printStackTrace();
                                    }
                                }
                                // The route is drawn again now that googleMap is set, since
                                // earlier draws did nothing without a map.
                                if (priceResponse != null && priceResponse.getData() != null) {
                                    drawTripRoute(priceResponse.getData());
                                }
                            });
        }
    }

    /**
     * Runs when the picker's passenger count changes. Totals and the seat text update only if no
     * selected day is short of seats; otherwise validateSeats has shown the warning toast.
     */
    @Override
    public void onIndexChanged(int count) {
        if (validateSeats(count, true)) {
            updateTotals(count, true);
            seatsView.setText("" + count);
        }
    }


    /**
     * Runs each response through the tag checks below, one after another. Any exception is sent to
     * logCrash, which also stops further polling because no new timer is scheduled.
     */
    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object requestData) {

        try {
            if (tag.equals(bookingTag)) {
                // Analytics are logged as soon as the request is accepted, before its final status
                // is known.
                logBookingAnalytics(isPassBooking, fareText, pickUpStopLabel, dropStopLabel);
                bookingRequestId = ((BookingRequestResponse) baseResponse).getData().getBookingRequestId();
                // Schedules the first status poll 5 seconds later. onTick is empty, so only
                // onFinish does anything.
                countDownTimer =
                        new CountDownTimer(5000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (bookingRequestId != null) {
                                    requestBookingStatus();
                                }
                            }
                        }.start();
            }
            if (tag.equals(priceTag)) {
                AppUtils.dismissSafely(progressDialog);
                priceResponse = (WeeklyPriceResponse) baseResponse;
                if (priceResponse.getData() != null) {
                    drawTripRoute(priceResponse.getData());
                    renderWeekDays(priceResponse.getData().getCustomerTrip());
                }
            }

            if (tag.equals(routeTag)) {
                // A seat count of zero or less shows a dialog that cannot be dismissed; pressing
                // OK closes the screen.
                int seatCount = ((CountResponse) baseResponse).getData();
                if (seatCount <= 0) {
                    new AlertDialog.Builder(this.context)
                            .setTitle("No Seat available")
                            .setMessage("No Seats available for this shift, Please try another shift")
                            .setPositiveButton(
                                    ai.belsavio.airlift.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ConfirmRideWeeklyActivity.this.finish();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                }
            }
            // Handles a status poll. A null status makes the String switch throw, which goes to
            // the catch. A status with no case below schedules no further poll.
            if (tag.equals(checkTag)) {
                BookingRequestResponse bookingResponse = (BookingRequestResponse) baseResponse;
                if (bookingResponse.getData() != null) {
                    switch (bookingResponse.getData().getStatus()) {
                        case "REQUESTED":
                            // REQUESTED schedules another 5 s poll. Polling continues until a
                            // terminal status, an error, the broadcast receiver, or onDestroy
                            // cancels it; an answer that comes after onDestroy schedules none.
                            if (isDestroyed())
                                break;
                            countDownTimer =
                                    new CountDownTimer(5000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (bookingRequestId != null) {
                                                requestBookingStatus();
                                            }
                                        }
                                    }.start();
                            break;
                        // The booking went through. The return-ride and rebook flags from the
                        // intent add their events, then the rides screen opens as a new cleared
                        // task and this screen closes with a finish result.
                        case "ACCEPTED":
                            if (getIntent().hasExtra("isReturnBooking")
                                    && getIntent().getBooleanExtra("isReturnBooking", false)) {
                                BookingAnalytics.logBookReturnRide(ConfirmRideWeeklyActivity.this);
                            }
                            if (getIntent().hasExtra("isReBooking")
                                    && getIntent().getBooleanExtra("isReBooking", false)) {
                                BookingAnalytics.logRebook(ConfirmRideWeeklyActivity.this);
                            }
                            AppUtils.logFirebaseEvent(this, "WEEKLY_TRIP_BOOKED");
                            trackSelectedDays();
                            logPassengersBooked(passengersView.getmPassengersCount());
                            Intent myRidesIntent = new Intent(this.context, MyRidesActivityTabs.class);
                            myRidesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            myRidesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myRidesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(myRidesIntent);
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                            setResultFinish(true);
                            finish();
                            break;
                        // Shows the first server message if there is one and dismisses the dialog.
                        // Polling ends here, and the user stays on this screen.
                        case "REJECTED":
                            if (bookingResponse.getData().getMessages() != null
                                    && (bookingResponse.getData().getMessages().size() > 0)) {
                                AppUtils.showLongToast(bookingResponse.getData().getMessages().get(0));
                            }
                            AppUtils.logFirebaseEvent(
                                    this.context,
                                    ApiUrls.isGalaxy
                                            ? "GALAXY_BOOKING_REQUEST_REJECTED"
                                            : "CLASSIC_BOOKING_REQUEST_REJECTED");
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                            break;
                        case "DELETED":
                            if (bookingResponse.getData().getMessages() != null
                                    && (bookingResponse.getData().getMessages().size() > 0)) {
                                AppUtils.showLongToast(bookingResponse.getData().getMessages().get(0));
                            }
                            runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));

                            break;
                    }
                }
            }
        } catch (Exception e) {

            // logCrash records the exception.
            AppUtils.logCrash(e);
        }
    }


    /**
     * Shows the progress dialog and posts the weekly booking as form fields with the auth header.
     * The reply arrives in onSuccess under bookingTag or in onError.
     */
    void submitBooking(ArrayList<String> dates, String totalAmount) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(this.context, this);
            HashMap<String, String> headerData = new HashMap<>();
            headerData.put("auth", userSession.getAuthKey());
            HashMap<String, String> postData = new HashMap<>();
            postData.put("customerTripId", "" + trip.getId());
            // Each stop id falls back to the raw stop id when the stop has no id.
            postData.put(
                    "pickUpStopId",
                    "" + (pickUpStop.getId() != null ? pickUpStop.getId() : pickUpStop.getRawStopId()));
            postData.put(
                    "dropOffStopId",
                    "" + (dropStop.getId() != null ? dropStop.getId() : dropStop.getRawStopId()));
            postData.put("platform", "android");
            postData.put("newUI", "" + ApiUrls.isGalaxy);
            // The seat count is read from the picker at submit time, not from the dates or total
            // passed in.
            postData.put("seatCount", "" + passengersView.getmPassengersCount());
            postData.put("promo", "");
            postData.put("cohort", "1");
            postData.put("totalAmount", "" + totalAmount);
            // Dates are yyyy-MM-dd strings joined by commas without spaces. An empty list sends an
            // empty value.
            postData.put("dates", "" + TextUtils.join(",", dates));
            // In edit mode the old booking and trip ids go in the body, and the old id is also
            // added to the URL as the query parameter oldId.
            if (booking != null) {
                postData.put("oldBookingId", booking.getId());
                postData.put("oldCustomerTripId", "" + booking.getCustomerTrip().getId());
            }
            AppUtils.logError("Data posted", "" + postData.toString());
            networkClient.post(
                    ApiUrls.WEEKLY_BOOKING_URL + (booking != null ? "?oldId=" + (booking.getId()) : ""),
                    postData,
                    headerData,
                    bookingTag,
                    null,
                    BookingRequestResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs a pass or non-pass booking analytics event depending on byPass.
     */
    public void logBookingAnalytics(boolean byPass, String fare, String pickUpLabel, String dropLabel) {
        if (byPass) {
            BookingAnalytics.logBookingByPass(this, pickUpLabel, dropLabel);
        } else {
            BookingAnalytics.logBookingByAlc(this, fare, pickUpLabel, dropLabel);
        }
    }

    /**
     * Dismisses the progress dialog and shows the server message. Code 409 closes the screen with
     * a finish result. Code 401 marks the session logged out and restarts at the splash screen
     * with a cleared task. Because no timer is scheduled here, an error also ends status polling.
     */
    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object requestData) {
        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(baseResponse.getMessage());
            if (baseResponse.getCode() == 409) {
                setResultFinish(true);
                finish();
            }
            if (baseResponse.getCode() == 401) {
                userSession.setLoginStatus(false);

                Intent in = new Intent(context, SplashActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        } catch (Exception e) {
            AppUtils.logCrash(e);
        }
    }

    /**
     * Warns about selected days whose seat count equals seatAvailable exactly. Example: with
     * seatAvailable 2 and TUESDAY selected at 2 seats, it shows "TUESDAY have maximum 2 seat(s)
     * available."
     */
    @Override
    public void onCountChanged(int seatAvailable) {
        try {
            ArrayList<String> tmpDays = new ArrayList<>();
            for (int i = 0; i < dayViewIds.length; i++) {
                TextView view = findViewById(dayViewIds[i]);
                Object tag = view.getTag();
                if (tag instanceof AvailabilityInfo) {
                    AvailabilityInfo availabilityInfo = (AvailabilityInfo) tag;
                    if (availabilityInfo.getAvailableSeats() == seatAvailable) {
                        if (view.isSelected()) {
                            tmpDays.add(dayLabels.get(dayViewIds[i]));
                        }
                    }
                }
            }
            if (tmpDays.size() > 0) {
                AppUtils.showToastReplacing((TextUtils.join(", ", tmpDays) + " have maximum " + seatAvailable + " seat(s) available."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the status of the current booking request. The answer comes back through onSuccess
     * under checkTag, where REQUESTED schedules the next poll.
     */
    void requestBookingStatus() {
        NetworkClient networkClient = new NetworkClient(this.context, this);
        HashMap<String, String> headerData = new HashMap<>();
        headerData.put("auth", userSession.getAuthKey());
        networkClient.get(
                ApiUrls.BOOKING_STATUS_URL + bookingRequestId,
                headerData,
                checkTag,
                null,
                BookingRequestResponse.class);
    }

    /**
     * When the screen opened with request code 1 returns RESULT_OK with a "finish" flag, the flag
     * is passed on to this screen's caller and this screen closes as well. data is assumed
     * non-null whenever the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.hasExtra("finish")) {
                        Intent intent = getIntent();
                        intent.putExtra("finish", data.getBooleanExtra("finish", true));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }


    /**
     * Books exactly the selectedDates and displayed total left by the most recent updateTotals
     * call.
     */
    public void onClickConfirmBooking(View view) {

        AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_CUSTOMERS_TRY_TO_BOOKINGS" : "CLASSIC_CUSTOMERS_TRY_TO_BOOKINGS");

        submitBooking(selectedDates, totalView.getText().toString());
    }


    /**
     * Toggles a day only when it has data, has at least one seat, has seats for every current
     * passenger, and is not the last selected day. Each rejection shows a toast and returns
     * without changes.
     */
    public void onClickWeekDay(View view) {
        try {
            TextView textView = ((TextView) view);
            if (view.getTag() == null) {
                AppUtils.showToastReplacing(getString(R.string.seats_not_available_on_week_day_disabled));
                return;
            } else {
                if (view.getTag() != null) {
                    int availableSeat = ((AvailabilityInfo) view.getTag()).getAvailableSeats();
                    if (availableSeat < 1) {
                        AppUtils.showToastReplacing(getString(R.string.seats_not_available_on_week_day_disabled));
                        return;
                    }

                    if (availableSeat < passengersView.getmPassengersCount()) {
                        AppUtils.showToastReplacing(dayLabels.get(view.getId()) + " have maximum " + availableSeat + " seat(s) available.");
                        return;
                    }
                }
            }
            // This is the state the day will have after the tap, not its current state.
            boolean isSelected = !view.isSelected();
            // At least one day must stay selected, so the last selected day cannot be deselected.
            if (countSelectedDays() == 1 && !isSelected) {
                AppUtils.showToastReplacing(getString(R.string.un_select_last_day_message));
                return;
            }
            int count = passengersView.getmPassengersCount();
            if (view.getTag() != null) {
                int availableSeat = ((AvailabilityInfo) view.getTag()).getAvailableSeats();
                if (count > availableSeat) {
                    count = availableSeat;
                }
            }
            // Because refresh is false, this call only restyles the days and caps the picker
            // before the toggle and the total update.
            if (validateSeats(count, false)) {
                view.setSelected(isSelected);
                updateTotals(passengersView.getmPassengersCount(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * context is assigned before initViews because initViews uses it for analytics and for
     * registering the receiver. The progress dialog exists before any booking can start. The
     * picker listener is attached after every view is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ai.belsavio.airlift.R.layout.activity_confirm_ride_weekly);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.context = this;
        progressDialog = AppUtils.createProgressDialog(this.context);
        userSession = SessionPrefs.getInstance();
        initViews();
        passengersView.setListener(this);
    }

    /**
     * Unregisters the receiver and stops the pending poll. A response already in flight can still
     * reach onSuccess, where the REQUESTED case checks isDestroyed before scheduling another poll.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bookingReceiver);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * The home arrow closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
