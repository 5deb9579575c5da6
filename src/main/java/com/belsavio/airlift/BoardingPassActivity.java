/*
 * Shows one booking's boarding pass (stops, times, bus, date and pass numbers) and lets the user
 * track the bus, navigate to the pick-up stop, view the invoice, change passes, book a return ride
 * or cancel. onCreate fills the screen from intent extras and then requests the booking details by
 * id. The response reaches onSuccess, which stores it in the booking field and redraws through
 * bindBooking, so the click handlers act on the latest booking held. Cancelling goes through a
 * confirm dialog to cancelBooking; its success also arrives in onSuccess, under its own tag, and
 * leaves through goToMain.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import adapters.TextAdapter;
import adapters.BookingPassesAdapter;
import app.api.callback.BookingCallback;
import app.api.callback.IntCallback;
import app.api.callback.PairCallback;
import app.api.callback.TypedMarker;
import app.api.callback.ValueCallback;
import app.api.model.Booking;
import app.api.model.BookingPass;
import app.api.model.BookingResponse;
import app.api.model.BaseResponse;
import app.api.model.TripStop;

import com.belsavio.fragments.BoardingPassSheet;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ApplicationController;
import com.belsavio.utils.BottomSheetDialogs;
import com.belsavio.utils.DateUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BoardingPassActivity extends BaseActivity implements PairCallback, TypedMarker, IntCallback {


    /**
     * Tag sent with each booking-details request and compared with equals in onSuccess to tell
     * that response apart from the cancel response.
     */
    private static final Object BOOKING_REQUEST_TAG = "booking";
    /**
     * Drop-off stop from the "drop_stop" extra, used only to pre-fill the end stop name and time
     * before a booking is bound.
     */
    TripStop dropStop;
    /**
     * Pick-up stop from the "stop" extra, used the same way for the start stop fields.
     */
    TripStop stop = null;
    /**
     * Booking currently shown. It is null until a "booking" extra is read or a details response
     * arrives, and each click handler that uses it checks for null first.
     */
    Booking booking = null;
    /**
     * Given each booking parsed from a details response; set through setListener and dropped by
     * clearListener.
     */
    public BookingCallback listener;
    private View trackButton;
    private View cancelButton;
    /**
     * Read from the "is_from_history" extra. When true, the change link is hidden and the track
     * and cancel buttons are disabled during binding.
     */
    private boolean isFromHistory;

    /**
     * Lists the pass numbers with one row layout per pass. Taps on a row do nothing because the
     * value callback is empty.
     */
    private void showBoardingPasses(ArrayList<BookingPass> bookingPassNumbersList) {

        TextAdapter boardingPassNumberAdapter = new TextAdapter(bookingPassNumbersList, new ValueCallback<Object>() {
            @Override
            public void onValue(Object data) {
            }
        }, R.layout.list_item_boarding_pass_number);
        recyclerView.setAdapter(boardingPassNumberAdapter);

    }

    /**
     * Any integer notification refreshes the booking by its stored id; the value itself is not
     * read.
     */
    @Override
    public void onValue(int value) {
        fetchBooking(true, bookingId);
    }


    public void setListener(BookingCallback listener) {
        this.listener = listener;
    }

    /**
     * Responses are routed by tag. A booking response replaces the held booking, redraws it and
     * hands it to the listener. A cancel response logs the event, confirms with a toast and
     * returns to the main screen. A failed cast or a null during binding is caught and only
     * printed.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        showLoading();

        try {
            if (tag.equals(BOOKING_REQUEST_TAG)) {
                BookingResponse bookingResponse = (BookingResponse) response;
                booking = bookingResponse.getData();
                bindBooking(booking);
                if (listener != null) {
                    listener.onBooking(booking);
                }
            }

            if (tag.equals(CANCEL_REQUEST_TAG)) {
                AppUtils.logFirebaseEvent(context, "BOOKING_CANCELED");
                AppUtils.showLongToastRes(R.string.cancel_success_message);

                // Marks the cached first page of the booking list as expired, so that list is
                // fetched again instead of being served from cache.
                ApplicationController.getInstance().getRequestQueue().getCache().invalidate(ApiUrls.BOOKING_LIST + "?page=1", true);
                goToMain(false);


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the screen from a loaded booking. Nested values are checked for null before use, so
     * a booking without a bus, stop or stop times leaves those fields as they were. Booking codes
     * below 10 get a leading zero, so code 7 shows as "07" while 12 shows as "12".
     */
    public void bindBooking(Booking item) {

        // The change link's visibility follows isFromHistory, which onCreate sets before any bind.
        setChangeVisible(!isFromHistory);
        if (isFromHistory) {
            trackButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }


        ((TextView) findViewById(R.id.tvBooking)).setText(Html.fromHtml("Booking ID. " + item.getId()));
        ((TextView) findViewById(R.id.tvBooking)).setText(Html.fromHtml("Boarding No: " + (item.getBookingCode() < 10 ? "0" + item.getBookingCode() : item.getBookingCode())));

        ((TextView) findViewById(R.id.tvBookingId)).setText(Html.fromHtml("" + item.getId()));

        // Bus name and plate are joined with one space; for example, name "Coaster" and plate
        // "AB-12" give "Coaster AB-12".
        if (item.getCustomerTrip() != null && item.getCustomerTrip().getBus() != null)
            ((TextView) findViewById(R.id.tvBusdetails)).setText(item.getCustomerTrip().getBus().getName() + " " + item.getCustomerTrip().getBus().getNumberPlate());

        if (item.getPickUpStop() != null) {

            ((TextView) findViewById(R.id.tvStartStop)).setText(Html.fromHtml("" + item.getPickUpStop().getName()));
            // Only the first trip-stop item's time is shown, converted to 12-hour form.
            if (item.getPickUpStop().getCustomerTripStopItems() != null && item.getPickUpStop().getCustomerTripStopItems().size() > 0)
                ((TextView) findViewById(R.id.tvTimeStart)).setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(item.getPickUpStop().getCustomerTripStopItems().get(0).getTime())));

        }

        if (item.getDropOffStop() != null) {
            ((TextView) findViewById(R.id.tvEndStop)).setText(Html.fromHtml("" + item.getDropOffStop().getName()));
            if (item.getDropOffStop().getCustomerTripStopItems() != null && item.getDropOffStop().getCustomerTripStopItems().size() > 0)
                ((TextView) findViewById(R.id.tvTimeEnd)).setText(Html.fromHtml("" + AppUtils.convertTo12HourTime(item.getDropOffStop().getCustomerTripStopItems().get(0).getTime())));
        }

        // Track is enabled only while the status check reports the booking as neither cancelled
        // nor missed.
        if (trackButton != null)
            trackButton.setEnabled(AppUtils.isStatusNotCancelledOrMissed(item));

        showBoardingPasses(item.getBookingPasses());

        // The date is written only when the booking has a customer trip.
        if (item.getCustomerTrip() != null)
            dateView.setText(DateUtils.formatDate(item.getCustomerTrip().getDate()));

    }

    /**
     * Requests booking details by id, with the session auth key in an "auth" header; the reply
     * arrives in onSuccess or onError under BOOKING_REQUEST_TAG. When the device reports no
     * network, sendRequestFlagged is used instead of sendRequest.
     */
    void loadBooking(boolean showProgress, String bookingId) {
        hideLoading();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());

        if (!AppUtils.isNetworkAvailable(this)) {
            client.sendRequestFlagged(ApiUrls.BOOKING_DETAILS + "/" + bookingId, headers, BOOKING_REQUEST_TAG, null, BookingResponse.class);
        } else {
            client.sendRequest(ApiUrls.BOOKING_DETAILS + "/" + bookingId, headers, BOOKING_REQUEST_TAG, null, BookingResponse.class);
        }
    }


    /**
     * A failure of either request shows the server message in a toast and leaves the held booking
     * unchanged.
     */
    @Override
    public void onError(BaseResponse error, Object tag, Object extra) {
        showLoading();
        AppUtils.showLongToast(error.getMessage());
    }

    /**
     * Sends the same details request as loadBooking but always through sendRequest, whatever the
     * network state. onValue uses it for refreshes.
     */
    public void fetchBooking(boolean showProgress, String bookingId) {
        hideLoading();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());

        client.sendRequest(ApiUrls.BOOKING_DETAILS + "/" + bookingId, headers, BOOKING_REQUEST_TAG, null, BookingResponse.class);

    }

    /**
     * Leaves through goToMain, which finishes this screen and, unless the screen was opened with a
     * booking extra, starts a fresh main screen.
     */
    @Override
    public void onBackPressed() {
        goToMain(false);
        super.onBackPressed();
    }


    /**
     * Returns to the main screen with the "route" extra set to true.
     */
    public void onClickBookingDone(View v) {
        goToMain(true);
    }

    /**
     * Builds the confirm dialog. Nothing is sent until Yes is pressed. Does nothing until a booking
     * has been passed in or loaded.
     */
    public void onClickCancelRide(View v) {
        if (booking == null) return;
        AppUtils.logFirebaseEvent(this, "CANCEL_RIDE_BUTTON_CLICKED");

        View parentView = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_booking, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(parentView);
        AlertDialog dialog = builder.show();

        // AppUtils shows or hides the cancellation policy note based on this booking.
        AppUtils.setVisibleIfWithinTwoHours(parentView.findViewById(R.id.tvCancellationPolicy), booking);

        // No only closes the dialog, and nothing is sent.
        parentView.findViewById(R.id.btnNo).setOnClickListener(button -> dialog.dismiss());

        // The dialog is dismissed before sending.
        parentView.findViewById(R.id.btnYes).setOnClickListener(button -> {
            dialog.dismiss();
            cancelBooking(booking.getId(), booking);
        });

    }

    /**
     * Opens the change sheet only when a booking is loaded and its pass list is non-null.
     */
    public void onClickChangeBoardingPasses(View v) {
        // The click is logged even when no booking is loaded and the sheet stays closed.
        AppUtils.logFirebaseEvent(this, "CHANGE_BOARDING_PASS_CLICKED");

        if (booking != null && booking.getBookingPasses() != null) {
            BoardingPassSheet boardingPassSheet = new BoardingPassSheet(booking);
            boardingPassSheet.show(getSupportFragmentManager(), "test");
        }
    }

    public void onClickInvoice(View v) {
        AppUtils.logFirebaseEvent(this, "INVOICE_BUTTON_CLICKED");

        showInvoice();
    }

    public void onClickStop(View v) {
        AppUtils.logFirebaseEvent(this, "FIND_BUS_BUTTON_CLICKED");

        // Each link from the booking to the coordinate list is checked, so a booking without a
        // located pick-up stop makes the tap do nothing.
        if (booking != null
                && booking.getPickUpStop() != null
                && booking.getPickUpStop().getLocation() != null
                && booking.getPickUpStop().getLocation().getCoordinates() != null
                && booking.getPickUpStop().getLocation().getCoordinates().size() > 0) {

            //show Maps app on selected stop latitude and longitude
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + booking.getPickUpStop().getLocation().getLatitudeFromCoordinates() + "," + booking.getPickUpStop().getLocation().getLongitudeFromCoordinates() + "&mode=w");
            // The intent is limited to the Google Maps package, and "mode=w" asks for walking
            // directions. resolveActivity returns null when Maps is not installed, and then a
            // toast is shown instead of calling startActivity.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else AppUtils.showLongToast("Not Map Application found.");
        }
    }


    /**
     * Opens live tracking for the held booking's id. Nothing happens before a booking is held.
     */
    public void onClickTrack(View v) {
        if (booking != null) {
            AppUtils.logFirebaseEvent(context, "TRACK_BUS_BUTTON_CLICKED");
            AppUtils.logFirebaseEvent(context, "LIVE_TRACKING_SCREEN");
            Intent intent = new Intent(context, TripDetailActivity.class);
            intent.putExtra("bookingId", booking.getId());
            startActivity(intent);
        }
    }

    /**
     * Views found in onCreate. bindBooking and setChangeVisible need them to be set first.
     */
    private TextView dateView;
    private TextView changeBoardingPassesView;
    private RecyclerView recyclerView;

    /**
     * Id of the booking shown, taken from the "booking" or the "bookingId" extra. onValue uses it
     * to refresh.
     */
    private String bookingId;
    /**
     * True when the screen was opened with a full booking extra; goToMain then finishes without
     * starting the main screen.
     */
    private boolean fromBookingIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boarding_pass);

        AppUtils.logFirebaseEvent(this, "BOARDING_PASS_SCREEN");


        dateView = findViewById(R.id.tvDate);
        ((TextView) findViewById(R.id.tvUserName)).setText("" + sessionManager.getLoginUserName());

        changeBoardingPassesView = findViewById(R.id.tvChangeBoardingPasses);
        // ORs the underline flag into the existing paint flags, so the label is underlined without
        // clearing its other flags.
        changeBoardingPassesView.setPaintFlags(changeBoardingPassesView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        changeBoardingPassesView.setText(getString(R.string.change));

        trackButton = findViewById(R.id.buttonTrack);
        cancelButton = findViewById(R.id.buttonCancel);

        recyclerView = findViewById(R.id.recyclerView);

        Intent intent = getIntent();
        isFromHistory = intent.getBooleanExtra("is_from_history", false);

        // The stop extras only pre-fill text; a later booking bind overwrites these fields.
        if (intent.hasExtra("stop")) {
            stop = (TripStop) intent.getSerializableExtra("stop");

            ((TextView) findViewById(R.id.tvStartStop)).setText(Html.fromHtml("" + stop.getName()));
            ((TextView) findViewById(R.id.tvTimeStart)).setText(Html.fromHtml("" + stop.getTime()));
        }

        if (intent.hasExtra("drop_stop")) {
            dropStop = (TripStop) intent.getSerializableExtra("drop_stop");

            ((TextView) findViewById(R.id.tvEndStop)).setText(Html.fromHtml("" + dropStop.getName()));
            ((TextView) findViewById(R.id.tvTimeEnd)).setText(Html.fromHtml("" + dropStop.getTime()));
        }

        // A passed booking is drawn at once from the extra, and a fresh copy is requested by its
        // id. The response then redraws the screen through bindBooking.
        if (intent.hasExtra("booking")) {
            setChangeVisible(!isFromHistory);
            booking = (Booking) intent.getSerializableExtra("booking");
            bookingId = booking.getId();
            loadBooking(false, booking.getId());
            fromBookingIntent = true;


            if (booking.getPickUpStop() != null) {

                ((TextView) findViewById(R.id.tvStartStop)).setText(Html.fromHtml("" + booking.getPickUpStop().getName()));
                if (booking.getPickUpStop().getCustomerTripStopItems() != null && booking.getPickUpStop().getCustomerTripStopItems().size() > 0)
                    ((TextView) findViewById(R.id.tvTimeStart)).setText(AppUtils.convertTo12HourTime(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()));

            }

            if (booking.getDropOffStop() != null) {

                ((TextView) findViewById(R.id.tvEndStop)).setText(Html.fromHtml("" + booking.getDropOffStop().getName()));
                if (booking.getDropOffStop().getCustomerTripStopItems() != null && booking.getDropOffStop().getCustomerTripStopItems().size() > 0)
                    ((TextView) findViewById(R.id.tvTimeEnd)).setText(AppUtils.convertTo12HourTime(booking.getDropOffStop().getCustomerTripStopItems().get(0).getTime()));

            }

            trackButton.setEnabled(AppUtils.isStatusNotCancelledOrMissed(booking));
            showBoardingPasses(booking.getBookingPasses());

            if (booking.getCustomerTrip() != null)
                dateView
                        .setText(DateUtils.formatDate(booking.getCustomerTrip().getDate()));

        }

        // A bare id only triggers the request; the screen fills when the response arrives. If both
        // a booking and an id extra are present, two requests are sent.
        if (intent.hasExtra("bookingId")) {
            bookingId = intent.getStringExtra("bookingId");
            AppUtils.logError("bookingId", intent.getStringExtra("bookingId"));
            loadBooking(true, intent.getStringExtra("bookingId"));
        }


        Button btnReturnRide = findViewById(R.id.btnReturnRide);

        // The return-ride sheet needs both stop names, so the tap does nothing until a booking
        // with both stops is held.
        btnReturnRide.setOnClickListener(view -> {
            AppUtils.logFirebaseEvent(this, "BOOK_RETURN_RIDE_BUTTON_CLICKED");

            if (booking != null && booking.getPickUpStop() != null && booking.getDropOffStop() != null) {

                BottomSheetDialogs.showReturnBookingSheet(this, booking.getPickUpStop().getName(), booking.getDropOffStop().getName(), booking);

            }
        });

    }

    /**
     * The three flags clear the task, so the main screen starts as its only activity. The "route"
     * extra is added only when showMyRides is true. When the screen was opened from a booking
     * extra, no activity is started and this screen only finishes.
     */
    private void goToMain(boolean showMyRides) {
        Intent intent = new Intent(context, MainActivity.class);

        if (showMyRides) intent.putExtra("route", showMyRides);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!fromBookingIntent) startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves the same way as Back.
        if (id == android.R.id.home) {
            goToMain(false);

        }
        return super.onOptionsItemSelected(item);

    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden link takes no space.
     */
    private void setChangeVisible(boolean isVisible) {
        changeBoardingPassesView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tag for the cancel request, checked in onSuccess.
     */
    private static final Object CANCEL_REQUEST_TAG = "route_delete";

    /**
     * Sends a PUT to the cancel endpoint for the id, with empty params; the booking is passed
     * along as the callback's extra. The progress dialog is shown only if it exists and is not
     * already showing.
     */
    void cancelBooking(String id, Booking booking) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();

        headers.put("auth", sessionManager.getAuthKey());

        client.sendPutRequest(ApiUrls.ROUTE_BOOKING + "/cancel/" + id, params, headers, CANCEL_REQUEST_TAG, booking, BaseResponse.class);

    }


    /**
     * Builds a bottom-sheet invoice from the held booking: the promo row is hidden unless a promo
     * exists, there is one divided row per pass, and the booking price is the total. The sheet's
     * time view is always hidden. Any exception while building is printed, and the sheet is not
     * shown if it is thrown before show.
     */
    public void showInvoice() {

        try {
            if (booking != null) {
                BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);

                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_invoice, null, false);

                view.findViewById(R.id.promoContainer).setVisibility(View.GONE);
                if (booking.getPromo() != null) {
                    view.findViewById(R.id.promoContainer).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tvPromoCode)).setText(booking.getPromo().getCode());
                }

                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

                DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(itemDecor);
                recyclerView.setAdapter(new BookingPassesAdapter(booking.getBookingPasses()));

                ((TextView) view.findViewById(R.id.tvTotal)).setText(booking.getBookingPrice());

                view.findViewById(R.id.tvTime).setVisibility(View.GONE);

                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
