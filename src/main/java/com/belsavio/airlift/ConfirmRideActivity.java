/*
 * Runs the ride confirmation screen, where a customer reviews a trip, sees its price and promo,
 * then books it or updates an existing booking. The launching intent supplies the trip, stops,
 * date and, optionally, a ready fare breakdown. Without that breakdown the screen asks for a quote
 * itself, or with a request id it first loads the booking and fills the screen when the reply
 * arrives. Every NetworkClient reply comes back to onSuccess or onError and is routed by its
 * request tag. A booking submission returns a request id, which is then polled every five seconds
 * until the server accepts, rejects or deletes it. A local "booking" broadcast can settle the same
 * flow early. The trip, the two stops, the session promo code, the passenger count, the progress
 * dialog and the poll timer are shared across these paths.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.callback.PairCallback;
import app.api.callback.PriceQuoteCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingRequest;
import app.api.model.BookingRequestResponse;
import app.api.model.CountResponse;
import app.api.model.CustomerTrip;
import app.api.model.FareBreakdown;
import app.api.model.ItemResponse;
import app.api.model.PriceQuoteResponse;
import app.api.model.StopPoint;
import app.api.model.TripBooking;
import app.api.model.TripStop;
import app.api.NetworkClient;

import com.belsavio.fragments.PromoCodeSheet;
import com.belsavio.utils.customWidgets.AddRemovePassengers;
import com.belsavio.utils.customWidgets.WorkaroundMapFragment;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.BookingAnalytics;
import com.belsavio.utils.RouteParser;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Both callback interfaces land here. PairCallback receives each NetworkClient reply through
 * onSuccess and onError, which tell requests apart by the tag object passed when sending.
 * PriceQuoteCallback receives quotes through onPriceQuote.
 */
public class ConfirmRideActivity extends AppCompatActivity implements PairCallback, PriceQuoteCallback {
    /**
     * Request tags are compared with equals in onSuccess and onError, so each must stay distinct.
     * A BOOKING_TAG reply carries the new request id, a PRICE_TAG reply a price quote, and a
     * CHECK_TAG reply the status of that request.
     */
    private static final Object BOOKING_TAG = "booking";
    private static final Object PRICE_TAG = "price";
    /**
     * Tags a booking fetched by id when the screen is opened with a request id. On error this tag
     * also closes the screen.
     */
    private static final Object BOOKING_FETCH_TAG = "over_booking_log";
    /**
     * A reply under this tag is read as a seat count, and zero or fewer seats triggers the same
     * no-seat dialog as checkSeatsAvailable.
     */
    private static final Object ROUTE_TAG = "route";
    private static final Object CHECK_TAG = "check";
    /**
     * The trip being booked, taken from the "trip" extra or from a fetched booking. Its id heads
     * every price and booking request.
     */
    CustomerTrip trip;
    /**
     * Boarding and drop-off stops of the trip. Requests use getStopId when it is set and fall back
     * to getId otherwise.
     */
    TripStop pickUpStopInfo;
    TripStop dropStopInfo;
    /**
     * Optional chosen points from the "pick" and "drop" extras. They are only drawn as extra
     * markers on the map.
     */
    StopPoint pickStop;
    StopPoint dropStop;
    String date = "";
    /**
     * When non-null the screen updates this booking instead of making a new one. That changes the
     * button text, prefills the passenger count, skips the seat check and adds the old ids to the
     * booking request.
     */
    Booking existingBooking = null;
    /**
     * Set once a fare does not exceed the overbooking fare and no promo is valid. At submission it
     * chooses which of the two analytics events is logged.
     */
    private boolean isOverBooking = false;
    /**
     * These three texts are kept from the last quote and stop display so logBookingAnalytics can
     * send them once the booking request succeeds.
     */
    private String fareText;
    private String pickUpStopText;
    private String dropStopText;
    /**
     * Id returned by the booking request, appended to checkRequestUrl on every status poll.
     */
    String requestId = "";
    /**
     * Five-second countdown between status polls. It is cancelled by the booking broadcast and by
     * onDestroy.
     */
    CountDownTimer timer;
    /**
     * Created in onCreate and shown while a price, booking fetch or booking submission is pending.
     * Every reply path dismisses it through AppUtils.dismissSafely.
     */
    Dialog progressDialog;
    Context context;
    /**
     * Stays null until the map callback runs. Until then showRouteOnMap draws nothing.
     */
    private GoogleMap googleMap;
    TextView startTimeView, endTimeView;
    private Button bookNowButton;
    private ImageView removePromoIcon;
    private TextView usedPassesView;
    private TextView seatsView;
    private AddRemovePassengers passengerCounter;
    private View seatCountContainer;
    private TextView totalWithoutPromoView;
    private TextView seatsAvailableView;
    private View passesContainer;
    private View promoAddedContainer;
    private TextView promoDiscountView;
    private TextView promoStringView;
    private TextView addPromoButton;
    TextView dateView = null;

    /**
     * Session singleton holding the auth token sent as the "auth" header, the current promo code
     * and the pass count that switches the passes view on.
     */
    SessionPrefs session;
    /**
     * Source of the area names shown above the stops. It comes from the "shift" extra or from the
     * fetched booking.
     */
    private TripBooking shift;

    /**
     * Handles local broadcasts with action "booking". A true "status" extra opens the boarding
     * pass, and a false one shows the broadcast's message. Without a "status" extra it only
     * cancels the poll timer.
     */
    BroadcastReceiver bookingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancelling first stops a pending status poll from firing after the broadcast has
                // already decided the outcome.
                if (timer != null) timer.cancel();
                if (intent.hasExtra("status")) {
                    if (intent.getBooleanExtra("status", false)) {
                        AppUtils.logFirebaseEvent(ConfirmRideActivity.this, "TRIP_BOOKED");
                        // If this extra is missing, getBookingId throws and the catch below only
                        // dismisses the dialog.
                        BookingRequest booking = (BookingRequest) intent.getSerializableExtra("booking");

                        Intent boardingPassIntent = new Intent(context, BoardingPassActivity.class);
                        // NEW_TASK together with CLEAR_TASK makes the boarding pass the root of a
                        // fresh task, so Back cannot return to this confirmation screen.
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        boardingPassIntent.putExtra("bookingId", booking.getBookingId());
                        startActivity(boardingPassIntent);

                        runOnUiThread(() -> {
                            AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_BOOKINGS_SUCCESSFULLY_CREATED" : "CLASSIC_BOOKINGS_SUCCESSFULLY_CREATED");
                            AppUtils.dismissSafely(progressDialog);
                            bookNowButton.setEnabled(true);
                        });

                    } else {
                        runOnUiThread(() -> {
                            AppUtils.dismissSafely(progressDialog);
                            // Prefixing "" keeps the toast from receiving null. A broadcast
                            // without a "message" extra shows the text "null".
                            AppUtils.showLongToast("" + intent.getStringExtra("message"));
                            AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_ERROR_OCCUR_IN_BOOKINGS_CREATION" : "CLASSIC_ERROR_OCCUR_IN_BOOKINGS_CREATION");
                            bookNowButton.setEnabled(true);

                        });

                    }

                }

            } catch (Exception e) {
                // Any failure while reading the broadcast still dismisses the dialog, so the
                // screen is not left blocked behind it.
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
     * Picks the label in order: display name, then title, then name. Html.fromHtml renders markup
     * in that label, and the arrival time is shown in 12-hour form.
     */
    private void showDropStop(TripStop stop) {
        String stopName = "";
        if (stop.getDisplayName() != null) stopName = stop.getDisplayName();
        else if (stop.getTitle() != null) stopName = stop.getTitle();
        else stopName = stop.getName();

        // A stop with all three names null shows the text "null", because of the "" prefix.
        dropStopText = "" + stopName;
        TextView tvDropStop = findViewById(ai.belsavio.airlift.R.id.tvDropStop);
        tvDropStop.setText(Html.fromHtml(dropStopText));

        endTimeView.setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(stop.getTime())));
    }

    /**
     * The pick-up area label starts hidden and is shown only with a chosen point and an area name.
     * For example, area "X" and point "Y" show "X from Y". The drop label is touched only when the
     * shift has a drop stop.
     */
    private void showPickUpAndDropAreas(TripBooking shift, StopPoint pickUpStop, StopPoint dropoffStop) {
        TextView pickUpAreaTextView = findViewById(ai.belsavio.airlift.R.id.tvPickUpArea);
        pickUpAreaTextView.setVisibility(View.GONE);
        // Opened by requestId there is no chosen place to name: the labels stay hidden.
        if (pickUpStop != null && shift.getPickUpStop() != null && shift.getPickUpStop().getAreaName() != null) {
            pickUpAreaTextView.setVisibility(View.VISIBLE);
            pickUpAreaTextView.setText(shift.getPickUpStop().getAreaName() + " from " + pickUpStop.getName());

        }

        TextView dropAreaTextView = findViewById(ai.belsavio.airlift.R.id.tvDropArea);
        if (shift.getDropStop() != null) {
            dropAreaTextView.setVisibility(View.GONE);
            if (dropoffStop != null && shift.getDropStop().getAreaName() != null) {
                dropAreaTextView.setVisibility(View.VISIBLE);
                dropAreaTextView.setText(shift.getDropStop().getAreaName() + " to " + dropoffStop.getName());

            }
        }

    }

    /**
     * Fills the fare summary from a breakdown. When passes exist the seat count row is hidden. The
     * promo discount is total minus total without promo.
     */
    private void showPromo(FareBreakdown response) {
        try {
            seatCountContainer.setVisibility(View.VISIBLE);
            if (session.getPassCount() > 0)
                seatCountContainer.setVisibility(View.GONE);
            seatsView.setText("" + response.getSeatCount());
            totalWithoutPromoView.setText(response.getTotalWithoutPromo());
            promoDiscountView.setText("");
            // The invalid-promo background is set first and replaced only when the promo is valid,
            // so a stale valid look never survives a new quote.
            promoAddedContainer.setBackground(ContextCompat.getDrawable(this, ai.belsavio.airlift.R.drawable.selector_promo_invalid_bg));
            if (response.isPromoValid()) {
                promoAddedContainer.setBackground(ContextCompat.getDrawable(this, ai.belsavio.airlift.R.drawable.selector_promo_valid_bg));
                // Both totals must parse as integers. For example, total "400" and total without
                // promo "500" show " -100". A non-integer throws, the catch prints it, and the
                // discount stays empty.
                promoDiscountView.setText(" " + (Integer.parseInt(response.getTotal()) - Integer.parseInt(response.getTotalWithoutPromo())));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkSeatsAvailable(CustomerTrip trip) {

        // Seats left = capacity − booked. Example: capacity 14 and 14 booked gives 0 and the
        // dialog. When an existing booking is being updated, or the trip has no vehicle to count
        // seats on, this check is skipped; the quote then shows the seats left.
        if (trip.getVehicle() != null && trip.getVehicle().getCapacity() - trip.getBookedSeats() <= 0 && existingBooking == null) {

            // The dialog cannot be cancelled, so the only way out is OK, which closes the screen.
            new AlertDialog.Builder(context).setTitle("No Seat available")
                    .setMessage("No Seats available for this shift, Please try another shift").setPositiveButton(ai.belsavio.airlift.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            }).setCancelable(false).show();

        }
    }

    private void setPromoContainerVisible(boolean isVisible) {
        findViewById(ai.belsavio.airlift.R.id.promoContainerNew).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors showDropStop for the boarding stop, using the same name fallback, with the departure
     * time shown in 12-hour form.
     */
    private void showPickUpStop(TripStop stop) {
        String stopName = "";
        if (stop.getDisplayName() != null) stopName = stop.getDisplayName();
        else if (stop.getTitle() != null) stopName = stop.getTitle();
        else stopName = stop.getName();
        pickUpStopText = "" + stopName;
        TextView tvPickUpStop = findViewById(ai.belsavio.airlift.R.id.tvPickUpStop);
        tvPickUpStop.setText(Html.fromHtml(pickUpStopText));
        startTimeView.setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(stop.getTime())));
    }

    /**
     * The route from the quote is turned back into JSON with Gson for RouteParser. If the map is
     * not ready yet, nothing is drawn, and setupMap does not draw it later.
     */
    private void showRouteOnMap(FareBreakdown fareBreakdown) {
        if (googleMap != null) {
            RouteParser parser = new RouteParser();
            Gson gson = new Gson();
            parser.drawRoute(context, gson.toJson(fareBreakdown.getRoute()), googleMap);
        }
    }

    /**
     * Applies a fresh quote, either a PRICE_TAG reply or a promo sheet result. A fare above the
     * overbooking fare, or a valid promo, is a normal booking. Otherwise it counts as overbooking
     * and fareText takes the overbooking fare. Example: fare 250, overbooking fare 300 and no
     * valid promo gives fareText "300".
     */
    private void applyPromoResponse(PriceQuoteResponse priceQuoteResponse) {
        FareBreakdown fare = priceQuoteResponse.getData();
        showRouteOnMap(fare);

        ((TextView) findViewById(ai.belsavio.airlift.R.id.tvPromoDiscountAmount)).setText("");
        if (priceQuoteResponse.getData().getFare() > priceQuoteResponse.getData().getOverBookingFare() || priceQuoteResponse.getData().isPromoValid()) {
            fareText = "" + priceQuoteResponse.getData().getFare();
            ((TextView) findViewById(ai.belsavio.airlift.R.id.tvTotal)).setText("" + priceQuoteResponse.getData().getTotal());
        } else {

            isOverBooking = true;
            fareText = "" + priceQuoteResponse.getData().getOverBookingFare();
            ((TextView) findViewById(ai.belsavio.airlift.R.id.tvTotal)).setText("" + priceQuoteResponse.getData().getTotal());
        }



        // The promo message is shown in green when valid and in the pin colour otherwise. An empty
        // message hides the status line.
        this.setPromoStatus(fare.isPromoValid(), fare.getPromoMessage(), false);
        showPromo(priceQuoteResponse.getData());
        passesContainer.setVisibility(View.GONE);
        // With passes in the session, the used passes are shown and the promo entry is hidden,
        // since passes and promo are not offered together here.
        if (session.getPassCount() > 0) {
            passesContainer.setVisibility(View.VISIBLE);
            usedPassesView.setText("" + fare.getUsedPasses());
            setPromoContainerVisible(false);

        }
        updatePromoViews();
        // Replaces the listener set in onCreate. Each change in passenger count now asks for a new
        // quote with the current promo code.
        passengerCounter.setOnChangeListener((passengers) -> fetchTripPrice(trip.getId(), pickUpStopInfo.getStopId() != null ? pickUpStopInfo.getStopId() : pickUpStopInfo.getId(), dropStopInfo.getStopId() != null ? dropStopInfo.getStopId() : dropStopInfo.getId(), session.getPromoCode()));

        seatsAvailableView.setText("" + fare.getSeatsAvailable());


    }

    /**
     * Only counts 1 to 3 have named events. Any other count passes an empty event name.
     */
    private void logPassengersBooked(int passengersCount) {
        AppUtils.logFirebaseEvent(this, passengersCount == 1 ? "ONE_PASSENGER_BOOKED" :
                passengersCount == 2 ? "TWO_PASSENGERS_BOOKED" :
                        passengersCount == 3 ? "THREE_PASSENGERS_BOOKED" : "");
    }

    /**
     * Binds the views, then reads the intent extras in a fixed order and either shows the supplied
     * fare or requests one. It runs again from onClickDeletePromo, which re-reads every extra and
     * refetches the price.
     */
    private void initViews() {

        AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ?
                "GALAXY_BOOKINGS_CONFIRMATION_SCREEN" : "CLASSIC_BOOKINGS_CONFIRMATION_SCREEN");

        promoDiscountView = findViewById(ai.belsavio.airlift.R.id.tvPromoDiscountAmount);
        addPromoButton = findViewById(ai.belsavio.airlift.R.id.btnAddPromo);
        promoAddedContainer = findViewById(ai.belsavio.airlift.R.id.promoAddedWithCrossContainer);
        promoStringView = findViewById(ai.belsavio.airlift.R.id.tvPromoString);
        startTimeView = findViewById(ai.belsavio.airlift.R.id.tvTimeStart);
        endTimeView = findViewById(ai.belsavio.airlift.R.id.tvTimeEnd);
        dateView = findViewById(ai.belsavio.airlift.R.id.tvDate);
        passengerCounter = findViewById(ai.belsavio.airlift.R.id.containerPassengers);
        usedPassesView = findViewById(ai.belsavio.airlift.R.id.tvUsedPasses);
        seatsView = findViewById(ai.belsavio.airlift.R.id.tvSeats);
        seatCountContainer = findViewById(ai.belsavio.airlift.R.id.seatCountContainer);
        totalWithoutPromoView = findViewById(ai.belsavio.airlift.R.id.tvTotalChargesWithoutPromo);
        seatsAvailableView = findViewById(ai.belsavio.airlift.R.id.tvSeatsAvailable);
        passesContainer = findViewById(ai.belsavio.airlift.R.id.containerPasses);
        removePromoIcon = findViewById(ai.belsavio.airlift.R.id.ivRemovePromo);
        bookNowButton = findViewById(ai.belsavio.airlift.R.id.buttonBookNow);

        Intent intent = getIntent();

        // This is read before the trip so that checkSeatsAvailable, called below, already knows
        // whether this is an update.
        if (intent.hasExtra("booking")) {
            existingBooking = (Booking) intent.getSerializableExtra("booking");
            bookNowButton.setText("Update now");
        }

        if (existingBooking != null) {
            // An update starts from the booking's own passenger count, so the first quote prices
            // the same number of seats.
            passengerCounter.setmPassengersCount(existingBooking.getPassengersCount());
        }

        if (intent.hasExtra("trip")) {
            trip = (CustomerTrip) intent.getSerializableExtra("trip");
            checkSeatsAvailable(trip);
        }
        if (intent.hasExtra("stop")) {
            pickUpStopInfo = (TripStop) intent.getSerializableExtra("stop");
            showPickUpStop(pickUpStopInfo);
        }
        if (intent.hasExtra("drop_stop")) {
            dropStopInfo = (TripStop) intent.getSerializableExtra("drop_stop");
            showDropStop(dropStopInfo);
        }
        if (intent.hasExtra("date")) {
            date = intent.getStringExtra("date");
            dateView.setText("" + AppUtils.formatIsoDate(date));
        }
        if (intent.hasExtra("pick")) {
            pickStop = (StopPoint) intent.getSerializableExtra("pick");
        }
        if (intent.hasExtra("drop")) {
            dropStop = (StopPoint) intent.getSerializableExtra("drop");
        }

        passesContainer.setVisibility(View.GONE);

        // A supplied breakdown is shown directly with no request. Otherwise a known trip triggers
        // a quote. In the request-id flow neither happens here, and the quote follows in
        // onSuccess.
        if (intent.hasExtra("price")) {
            FareBreakdown breakdown = (FareBreakdown) intent.getSerializableExtra("price");
            fareText = "" + breakdown.getFare();
            ((TextView) findViewById(ai.belsavio.airlift.R.id.tvTotal)).setText("" + breakdown.getTotal());

            // Same rule as in applyPromoResponse: a fare at or below the overbooking fare with no
            // valid promo marks the booking as overbooking.
            if (breakdown.getFare() <= breakdown.getOverBookingFare() && !breakdown.isPromoValid()) {
                isOverBooking = true;

            }
            if (breakdown.isPromoValid()) {
                fareText = "" + breakdown.getFare();
                ((TextView) findViewById(ai.belsavio.airlift.R.id.tvTotal)).setText("" + breakdown.getTotal());
            }

            this.setPromoStatus(breakdown.isPromoValid(), breakdown.getPromoMessage(), false);

            showPromo(breakdown);

            passesContainer.setVisibility(View.GONE);
            if (session.getPassCount() > 0) {
                passesContainer.setVisibility(View.VISIBLE);
                usedPassesView.setText("" + breakdown.getUsedPasses());
                setPromoContainerVisible(false);

            }
            seatsAvailableView.setText("" + breakdown.getSeatsAvailable());


        } else if (trip != null) {
            // Needs both stop extras. A trip extra without them throws here, because the stop ids
            // are read unconditionally.
            fetchTripPrice(trip.getId(), pickUpStopInfo.getStopId() != null ? pickUpStopInfo.getStopId() : pickUpStopInfo.getId(), dropStopInfo.getStopId() != null ? dropStopInfo.getStopId() : dropStopInfo.getId(), session.getPromoCode());
        }


        // This is shown unconditionally after the passes branch above. A later quote with passes
        // hides it again in applyPromoResponse.
        setPromoContainerVisible(true);

        updatePromoViews();

        // The map needs both stops for its markers. In the request-id flow setupMap runs after the
        // booking arrives.
        if (pickUpStopInfo != null && dropStopInfo != null) setupMap();
        // The same "pick" and "drop" extras are read again here, to name the areas of the shift.
        if (getIntent().hasExtra("shift"))
        {
            shift = (TripBooking) getIntent().getSerializableExtra("shift");
            StopPoint pickUp = (StopPoint) intent.getSerializableExtra("pick");
            StopPoint dropOff = (StopPoint) intent.getSerializableExtra("drop");
            showPickUpAndDropAreas(shift, pickUp, dropOff);

        }
    }

    /**
     * An empty promo code shows the add button and hides the applied-promo row. Any other code is
     * shown with its remove icon. The session must return a non-null code, as isEmpty is called on
     * it.
     */
    private void updatePromoViews() {
        addPromoButton.setVisibility(View.GONE);
        promoAddedContainer.setVisibility(View.VISIBLE);
        if (session.getPromoCode().isEmpty()){
            addPromoButton.setVisibility(View.VISIBLE);
            promoAddedContainer.setVisibility(View.GONE);
        }
        promoStringView.setText(session.getPromoCode());
        removePromoIcon.setVisibility(session.getPromoCode().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests the map asynchronously. The callback sets up the touch listener and style, draws
     * the markers and fits the camera to the two stops.
     */
    private void setupMap() {

        SupportMapFragment mapFragment = ((WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(ai.belsavio.airlift.R.id.map));
        if (mapFragment != null)
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {
                    try {
                        // The scroll view is handed to the map fragment's listener. Any failure is
                        // shown as a toast, and map setup continues.
                        ScrollView scrollView = findViewById(ai.belsavio.airlift.R.id.scrollView);
                        ((WorkaroundMapFragment) getSupportFragmentManager()
                                .findFragmentById(ai.belsavio.airlift.R.id.map)).setListener(new ConfirmRideMapTouchListener(ConfirmRideActivity.this, scrollView));
                    } catch (Exception e) {
                        AppUtils.showLongToast(e.toString());
                    }

                    // Stored before drawing, so showRouteOnMap can draw routes for quotes that
                    // arrive from now on.
                    googleMap = map;

                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setCompassEnabled(false);


                    // A style that fails to load is only printed, and the map keeps its default
                    // style.
                    try {
                        // Apply the map style from a raw resource.
                        googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(
                                        context, ai.belsavio.airlift.R.raw.maps_style));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LatLng pickUpLatLng = null;

                    if (pickStop != null)
                        pickUpLatLng = new LatLng(pickStop.getLatitude(), pickStop.getLongitude());
                    LatLng dropOffLatLng = null;
                    if (dropStop != null)
                        dropOffLatLng = new LatLng(dropStop.getLatitude(), dropStop.getLongitude());

                    // Both stops must carry a location here, or this throws inside the map
                    // callback.
                    LatLng srcPos = new LatLng(pickUpStopInfo.getLocation().getLatitude(), pickUpStopInfo.getLocation().getLongitude());

                    LatLng dstPos = new LatLng(dropStopInfo.getLocation().getLatitude(), dropStopInfo.getLocation().getLongitude());


                    // One white generator with black text makes both time labels, so they look the
                    // same.
                    IconGenerator pickupIconGen = new IconGenerator(ConfirmRideActivity.this);
                    pickupIconGen.setColor(Color.WHITE);
                    pickupIconGen.setTextAppearance(ai.belsavio.airlift.R.style.BlackText);
                    Bitmap pickupIcon = pickupIconGen.makeIcon("Depart at " + AppUtils.convertTo12HourTime(pickUpStopInfo.getTime()));

                    Bitmap dropIcon = pickupIconGen.makeIcon("Arrive at " + AppUtils.convertTo12HourTime(dropStopInfo.getTime()));

                    // The time labels and the stop dots are separate markers placed at the same
                    // two positions.
                    googleMap.addMarker(new MarkerOptions().position(srcPos).icon(BitmapDescriptorFactory.fromBitmap(pickupIcon)));
                    googleMap.addMarker(new MarkerOptions().position(dstPos).icon(BitmapDescriptorFactory.fromBitmap(dropIcon)));

                    // marker drawable for the chosen pick-up point
                    if (pickUpLatLng != null)
                        googleMap.addMarker(new MarkerOptions().position(pickUpLatLng).icon(BitmapDescriptorFactory.fromResource(ai.belsavio.airlift.R.drawable.marker_pick)));

                    // marker drawables for the boarding and drop-off stops
                    googleMap.addMarker(new MarkerOptions().position(srcPos).icon(BitmapDescriptorFactory.fromResource(ai.belsavio.airlift.R.drawable.dot_bus)));
                    googleMap.addMarker(new MarkerOptions().position(dstPos).icon(BitmapDescriptorFactory.fromResource(ai.belsavio.airlift.R.drawable.dot_end)));

                    // same marker drawable as the chosen pick-up point
                    if (dropOffLatLng != null)
                        googleMap.addMarker(new MarkerOptions().position(dropOffLatLng).icon(BitmapDescriptorFactory.fromResource(ai.belsavio.airlift.R.drawable.marker_pick)));


                    if (googleMap != null) {
                        try {
                            // Only the boarding and drop-off stops are fitted, with 100 px
                            // padding. The chosen points may fall outside the view.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(srcPos);
                            builder.include(dstPos);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                        } catch (Exception e) {
                            // If fitting the bounds throws, the camera centres on the boarding
                            // stop at zoom 17 instead.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(srcPos.latitude, srcPos.longitude), 17.0F));
                            e.printStackTrace();
                        }
                    }


                }
            });
    }

    /**
     * Every tag check runs in turn with equals. A reply of an unexpected type fails its cast, and
     * the catch only prints it.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object bundle) {
        try {
            // The request-id flow completes here. The fields that initViews could not read from
            // extras are filled in, and then the same display, map and quote steps run. The area
            // labels get null points and so stay hidden.
            if (tag.equals(BOOKING_FETCH_TAG)) {
                AppUtils.dismissSafely(progressDialog);

                TripBooking booking = ((ItemResponse) response).getData();
                if (booking != null) {
                    trip = booking.getTrip();

                    shift = booking;

                    pickUpStopInfo = shift.getPickUpStop();
                    dropStopInfo = shift.getDropStop();

                    checkSeatsAvailable(trip);


                    showPickUpAndDropAreas(shift, null, null);

                    showPickUpStop(pickUpStopInfo);
                    showDropStop(dropStopInfo);
                    setupMap();
                    dateView.setText("" + AppUtils.formatIsoDate(trip.getDate()));
                    if (trip != null)
                        fetchTripPrice(trip.getId(), pickUpStopInfo.getStopId() != null ? pickUpStopInfo.getStopId() : pickUpStopInfo.getId(), dropStopInfo.getStopId() != null ? dropStopInfo.getStopId() : dropStopInfo.getId(), session.getPromoCode());

                }

            }
            // The booking request was accepted for processing. Analytics are logged now, and the
            // first status poll is sent after five seconds. onTick is empty, so only onFinish
            // matters.
            if (tag.equals(BOOKING_TAG)) {
                logBookingAnalytics(isOverBooking, fareText, pickUpStopText, dropStopText);
                requestId = ((BookingRequestResponse) response).getData().getRequestId();
                timer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // A null request id starts no poll.
                        if (requestId != null) pollBookingStatus();


                    }
                }.start();
            }

            if (tag.equals(PRICE_TAG)) {
                AppUtils.dismissSafely(progressDialog);
                applyPromoResponse((PriceQuoteResponse) response);


            }

            // The server's seat count decides, and zero or fewer seats shows the same no-seat
            // dialog as checkSeatsAvailable.
            if (tag.equals(ROUTE_TAG)) {
                CountResponse countResponse = (CountResponse) response;
                if (countResponse.getData() <= 0) {

                    new AlertDialog.Builder(context).setTitle("No Seat available")
                            .setMessage("No Seats available for this shift, Please try another shift").setPositiveButton(ai.belsavio.airlift.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
                }
            }
            // Reacts to one poll result. Data without a status throws in the switch and is
            // printed. A status not listed below matches no case, and polling stops.
            if (tag.equals(CHECK_TAG)) {
                BookingRequestResponse reponse = (BookingRequestResponse) response;
                if (reponse.getData() == null) return;
                String status = reponse.getData().getStatus();
                switch (status) {
                    case "REQUESTED":
                        // An answer that comes after onDestroy, which cancels the timer, schedules
                        // no further poll.
                        if (isDestroyed())
                            break;
                        // Each REQUESTED answer arms one more five-second wait. Three REQUESTED
                        // answers mean polls roughly 5, 10 and 15 seconds after the booking reply,
                        // plus network time.
                        timer = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (requestId != null) pollBookingStatus();


                            }
                        }.start();

                        break;
                    // Shows only the first server message, if any, then logs the rejection and
                    // dismisses the dialog.
                    case "REJECTED":

                        if (reponse.getData().getMessages() != null && reponse.getData().getMessages().size() > 0)
                            AppUtils.showLongToast(reponse.getData().getMessages().get(0));
                        AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_BOOKING_REQUEST_REJECTED" : "CLASSIC_BOOKING_REQUEST_REJECTED");


                        runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                        break;
                    // Handled like a rejection, but without an analytics event.
                    case "DELETED":
                        if (reponse.getData().getMessages() != null && reponse.getData().getMessages().size() > 0)
                            AppUtils.showLongToast(reponse.getData().getMessages().get(0));


                        runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                        break;
                    // Return and rebook events depend on boolean extras from the launching intent.
                    // Then the boarding pass opens exactly as in the broadcast path, clearing this
                    // task.
                    case "ACCEPTED":
                        AppUtils.logFirebaseEvent(this, "TRIP_BOOKED");

                        if (getIntent().hasExtra("isReturnBooking") && getIntent().getBooleanExtra("isReturnBooking", false)) {
                            BookingAnalytics.logBookReturnRide(this);
                        }
                        if (getIntent().hasExtra("isReBooking") && getIntent().getBooleanExtra("isReBooking", false)) {
                            BookingAnalytics.logRebook(this);
                        }

                        AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_BOOKINGS_SUCCESSFULLY_CREATED" : "CLASSIC_BOOKINGS_SUCCESSFULLY_CREATED");

                        Intent boardingPassIntent = new Intent(context, BoardingPassActivity.class);
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        boardingPassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        boardingPassIntent.putExtra("bookingId", reponse.getData().getBookingId());
                        startActivity(boardingPassIntent);


                        runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));


                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes from the promo sheet come here and are applied like a PRICE_TAG reply, after a promo
     * event is logged.
     */
    @Override
    public void onPriceQuote(PriceQuoteResponse priceQuoteResponse) {
        AppUtils.logFirebaseEvent(this, "PROMO_ADDED");
        applyPromoResponse(priceQuoteResponse);

    }

    /**
     * Builds the quote URL by appending query parameters to priceQuoteUrl and the trip id, with
     * isDirection fixed at 0. Only the promo is URL-encoded, and it is omitted when empty. For
     * example, "SAVE 10" becomes "&promo=SAVE%2010". The seat count is the current passenger
     * count.
     */
    void fetchTripPrice(String tripId, String pickUpStopId, String dropOffStopId, String promo) {
        AppUtils.showDialogSafely(progressDialog);

        NetworkClient client = new NetworkClient(context, this);
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthToken());
        String promoParam = promo.isEmpty() ? "" : "&promo=" + Uri.encode(promo);
        String seats = "&seatCount=" + passengerCounter.getmPassengersCount();
        client.sendRequest(ApiUrls.priceQuoteUrl + tripId + "&pickUpStopId=" + pickUpStopId + "&dropOffStopId=" + dropOffStopId + "&isDirection=0" + promoParam + seats, headers, PRICE_TAG, null, PriceQuoteResponse.class);
    }


    /**
     * Overbooked bookings log the pass event without the fare. Other bookings log the fare text
     * kept from the last quote.
     */
    public void logBookingAnalytics(boolean isOverBooking,
                                  String fare, String pickUpStopName, String dropOffStopName
    ) {
        if (isOverBooking)
            BookingAnalytics.logBookingByPass(this, pickUpStopName, dropOffStopName);
        else
            BookingAnalytics.logBookingByAlc(this, fare, pickUpStopName, dropOffStopName);
    }

    /**
     * Shows the promo message green when valid and in the pin colour otherwise. An empty message
     * hides the view. The message must not be null.
     */
    public void setPromoStatus(boolean isValid, String promoWithName, boolean hideIcon) {
        TextView promoStatusView = findViewById(ai.belsavio.airlift.R.id.tvPromoStatus);
        int resource = isValid ? ai.belsavio.airlift.R.color.colorGreen : ai.belsavio.airlift.R.color.pin_color;

        promoStatusView.setText(promoWithName);
        promoStatusView.setTextColor(ContextCompat.getColor(this, resource));
        promoStatusView.setVisibility(promoWithName.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Every error dismisses the dialog and shows the server message. A 409 conflict, a 401 expiry
     * and a failed booking fetch each add their own exit below. These checks are not exclusive.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object bundle) {
        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(response.getMessage());

            if (response.getCode() == 409) {

                Intent intent = getIntent();
                // The launching intent is returned with "finish" set, so the caller can close as
                // well. onActivityResult forwards the same flag.
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);

                finish();
            }

            if (response.getCode() == 401) {
                // The session is marked logged out before the splash screen replaces the whole
                // task.
                session.setLoggedIn(false);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            // Without the fetched booking the screen has nothing to show, so it closes.
            if (tag.equals(BOOKING_FETCH_TAG)) {

                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a booking by id with the session token. The reply arrives under BOOKING_FETCH_TAG.
     */
    public void fetchBooking(String bookingId) {
        AppUtils.showDialogSafely(progressDialog);

        NetworkClient client = new NetworkClient(context, this);
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthToken());

        client.sendRequest(ApiUrls.getBookingUrl(bookingId), headers, BOOKING_FETCH_TAG, null, ItemResponse.class);
    }


    /**
     * Posts the booking as form fields with the session token. An update adds the old booking and
     * trip ids, and the old id also goes in the query string. The reply arrives under BOOKING_TAG.
     */
    void submitBooking() {
        try {
            logPassengersBooked(passengerCounter.getmPassengersCount());
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            NetworkClient client = new NetworkClient(context, this);
            Map<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthToken());

            Map<String, String> map = new HashMap<>();
            map.put("customerTripId", "" + trip.getId());
            // Same stop id choice as in every quote request: getStopId when set, otherwise getId.
            map.put("pickUpStopId", "" + (pickUpStopInfo.getStopId() != null ? pickUpStopInfo.getStopId() : pickUpStopInfo.getId()));
            map.put("dropOffStopId", "" + (dropStopInfo.getStopId() != null ? dropStopInfo.getStopId() : dropStopInfo.getId()));
            map.put("platform", "android");
            map.put("promo", session.getPromoCode());
            // Sent as the string "true" or "false".
            map.put("newUI", "" + ApiUrls.isGalaxy);
            map.put("seatCount", "" + passengerCounter.getmPassengersCount());


            if (existingBooking != null) {
                map.put("oldBookingId", existingBooking.getId());
                map.put("oldCustomerTripId", "" + existingBooking.getCustomerTrip().getId());
            }
            // The posted fields are written through AppUtils.logError.
            AppUtils.logError("Data posted", "" + map.toString());


            client.sendMappedRequest(ApiUrls.bookingUrl + (existingBooking != null ? "?oldId=" + existingBooking.getId() : ""), map, headers, BOOKING_TAG, null, BookingRequestResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A finish flag returned under request code 1 is passed up to this screen's own caller, and
     * this screen closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("finish")) {

                    Intent intent = getIntent();
                    intent.putExtra("finish", data.getBooleanExtra("finish", true));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    PromoCodeSheet promoDialog = null;

    /**
     * The sheet gets the current passenger count. Its quote comes back through onPriceQuote.
     */
    public void onClickAddPromo(View view) {

        // The sheet gets the trip, both stops and the current passenger count, so its quote
        // matches what is on screen.
        promoDialog = new PromoCodeSheet(trip, pickUpStopInfo, dropStopInfo, passengerCounter.getmPassengersCount());
        promoDialog.show(getSupportFragmentManager(), "promo");
    }

    public void onClickConfirmBooking(View view) {
        AppUtils.logFirebaseEvent(context, ApiUrls.isGalaxy ? "GALAXY_CUSTOMERS_TRY_TO_BOOKINGS" : "CLASSIC_CUSTOMERS_TRY_TO_BOOKINGS");
        submitBooking();
    }

    /**
     * The promo code is cleared before initViews, so the refetched price and the promo views both
     * see no code.
     */
    public void onClickDeletePromo(View view) {
        AppUtils.logFirebaseEvent(this, "PROMO_REMOVED");
        session.setPromoCode("");
        setPromoStatus(false, "", true);
        initViews();
    }

    /**
     * context, progressDialog and session must be set before fetchBooking and initViews, because
     * both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ai.belsavio.airlift.R.layout.activity_confirm_ride);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = AppUtils.createProgressDialog(context);

        session = SessionPrefs.getInstance();


        // Opened with a request id, the screen loads the booking itself. The trip, stops, map and
        // price are filled in later, in onSuccess under BOOKING_FETCH_TAG. isGalaxy is set
        // globally for the rest of the process.
        if (getIntent().hasExtra("requestId")) {
            ApiUrls.isGalaxy = true;

            fetchBooking(getIntent().getStringExtra("requestId"));
        }

        initViews();

        // Registered once here, not in initViews, which runs again when a promo is removed.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(bookingReceiver, new IntentFilter("booking"));

        // Requests a new quote on a passenger change only when a trip is known. In the request-id
        // flow the trip is still unknown until the booking arrives. applyPromoResponse later
        // replaces this listener.
        passengerCounter.setOnChangeListener((passengers) -> {
            if (trip != null)
                fetchTripPrice(trip.getId(), pickUpStopInfo.getStopId() != null ? pickUpStopInfo.getStopId() : pickUpStopInfo.getId(), dropStopInfo.getStopId() != null ? dropStopInfo.getStopId() : dropStopInfo.getId(), session.getPromoCode());
        });

    }


    /**
     * Unregisters the receiver and cancels the poll timer, so no status poll fires for a destroyed
     * screen. The REQUESTED branch checks isDestroyed for replies already in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(bookingReceiver);
        if (timer != null) timer.cancel();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return (super.onOptionsItemSelected(item));
    }


    /**
     * Sends one status check for requestId with the session token. The reply arrives under
     * CHECK_TAG, and it is called only when a poll timer finishes.
     */
    void pollBookingStatus() {

        NetworkClient client = new NetworkClient(context, this);
        Map<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthToken());

        client.sendRequest(ApiUrls.checkRequestUrl + requestId, headers, CHECK_TAG, null, BookingRequestResponse.class);
    }


}
