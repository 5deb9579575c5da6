/*
 * Shows a booking's passes in a bottom sheet, lets the user add seats or cancel one pass, and
 * follows the resulting booking request until the server settles it. Each change to the passenger
 * picker fetches a price quote, and the reply fills the summary views. Adding or cancelling posts
 * a booking request, and the returned request id is then checked for status, at most five times
 * per request, with five-second CountDownTimer waits between checks. A local "booking" broadcast
 * can report the outcome first. The flags ignoreStatus and refreshPending, shared by both paths,
 * decide whether the sheet closes or only refetches the booking through the host
 * BoardingPassActivity.
 */
package com.belsavio.fragments;

import ai.belsavio.airlift.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BoardingPassAdapter;
import app.api.callback.BookingCallback;
import app.api.callback.IntCallback;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingPass;
import app.api.model.BookingRequest;
import app.api.model.BookingRequestResponse;
import app.api.model.BookingResponse;
import app.api.model.FareBreakdown;
import app.api.model.PriceQuoteResponse;
import app.api.NetworkClient;

import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.belsavio.utils.customWidgets.AddRemovePassengers;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

/**
 * Displays boarding passes
 * */
public class BoardingPassSheet extends BottomSheetDialogFragment implements BookingCallback, PairCallback {

    View rootView = null;
    /**
     * Each request carries one of these tags, and onSuccess compares them with equals to pick its
     * branch. TAG_BOOKING_PASS replies go only to the inner callback built in cancelBookingPass.
     */
    private static final Object TAG_PRICE_SEAT = "price_seat";
    private TextView seatsCountView;
    private TextView totalView;
    private static final Object TAG_BOOKING = "Booking";
    private static final Object TAG_CHECK_STATUS = "check_status";
    /**
     * Set in onCreateView together with session and loadingDialog. Every request builder uses
     * these fields, so no request may start before the view exists.
     */
    private Context context;
    private SessionPrefs session = null;
    private Dialog loadingDialog;
    View containerAdd;
    View containerListing;
    AddRemovePassengers passengersPicker;
    /**
     * Written once, from the first quote reply. Later quotes leave it as it is.
     */
    FareBreakdown firstPriceQuote = null;
    /**
     * After an accepted result, false lets the sheet dismiss itself and true keeps it open with
     * only a refetch. The add-seats button and most result handlers reset it to false.
     */
    private boolean refreshPending = false;
    /**
     * Replaced by onBooking and by a TAG_GET_CURRENT_BOOKING reply. Click handlers read this field
     * when they fire, so they act on the latest booking.
     */
    private Booking booking;
    BoardingPassAdapter adapter;
    RecyclerView recyclerView;
    Button btnAddSeats;
    private Button addSeatsBookingButton;
    View addSeatsHeader;
    private BroadcastReceiver bookingReceiver;
    private BoardingPassActivity activity;
    Handler handler;
    /**
     * Holds the pending five-second wait before the next status check. Each new wait overwrites
     * it, and the broadcast receiver and onDestroy cancel it.
     */
    CountDownTimer statusTimer = null;
    /**
     * Id of the latest booking request, appended to the status URL. Every add or cancel reply
     * overwrites it.
     */
    String bookingId = "";
    /**
     * Reset to 1 when a request id arrives and raised on each REQUESTED reply. Polling stops once
     * it passes 5.
     */
    int pollAttempts = 1;
    private static final Object TAG_BOOKING_PASS = "booking_pass";
    private static final Object TAG_GET_CURRENT_BOOKING = "getCurrentBooking";
    /**
     * While true, onSuccess skips its immediate dialog close, so the loading dialog shown for a
     * picker change closes only through hideDialogDelayed. A quote reply or any error clears it.
     */
    private boolean seatsChanged = false;

    /**
     * While true, an ACCEPTED status reply only closes the loading dialog. Add and cancel clear it
     * before they send.
     */
    private boolean ignoreStatus = false;

    /**
     * The receiver is built here, registered in onCreate() for the "booking" action and unregistered
     * in onDestroy(). Its intent may
     * carry "message", "status" and, on success, a BookingRequest under "booking".
     */
    public BoardingPassSheet(Booking booking) {
        this.booking = booking;
        bookingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Claims the result before the poll path sees it. Cancelling the timer also
                    // stops the next scheduled status check.
                    ignoreStatus = true;
                    if (statusTimer != null)
                        statusTimer.cancel();
                    // With no "message" extra, an empty string is still passed to the toast.
                    String message = "";
                    if (intent.hasExtra("message"))
                        message = intent.getStringExtra("message");
                    AppUtils.showLongToast(message);
                    // Only a true status closes the sheet and returns early. A false status, or no
                    // status at all, falls through to close the loading dialog and refetch while
                    // the sheet stays open.
                    if (intent.hasExtra("status")) {
                        boolean success = intent.getBooleanExtra("status", false);
                        if (success) {
                            // If the "booking" extra is absent, the call on the null result below
                            // throws and the catch only closes the loading dialog.
                            BookingRequest bookingRequest = (BookingRequest) intent.getSerializableExtra("booking");
                            if (bookingRequest.getMessages() != null && bookingRequest.getMessages().size() > 0) {
                                AppUtils.showLongToast(bookingRequest.getMessages().get(0));
                            }
                            AppUtils.dismissSafely(loadingDialog);
                            // Reads the outer booking field, so the refetch uses whichever booking
                            // the sheet holds now.
                            activity.fetchBooking(true, BoardingPassSheet.this.booking.getId());
                            // refreshPending is true only while a pass cancellation confirmed in
                            // the dialog is in flight. In that case dismiss() is skipped and the
                            // booking is only refetched.
                            if (!refreshPending) {
                                dismiss();
                            }
                            return;
                        }
                    } else {
                        AppUtils.dismissSafely(loadingDialog);
                    }
                    AppUtils.dismissSafely(loadingDialog);
                    activity.fetchBooking(true, BoardingPassSheet.this.booking.getId());
                } catch (Exception e) {
                    AppUtils.dismissSafely(loadingDialog);
                }
                // The early return on a true status skips this line. After a broadcast success,
                // refreshPending keeps its value until a later handler or the add-seats button
                // resets it.
                refreshPending = false;
            }
        };
        // A Handler built with no arguments binds to the looper of the thread that creates the
        // sheet. hideDialogDelayed posts its runnable here.
        handler = new Handler();
    }

    // Method to handle animations
    private void animateSwap(View showView, View hideView, boolean isForward) {
        // True fades showView in and hideView out, and false does the reverse. Visibility changes
        // only when each 500 ms fade ends, so a GONE view stays invisible during its fade-in. The
        // add button passes false, which brings containerAdd in, and the header passes true, which
        // brings containerListing back.
        if (isForward) {
            // Fade in the showView
            showView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showView.setVisibility(View.VISIBLE);
                        }
                    });

            // Fade out the hideView
            hideView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideView.setVisibility(View.GONE);
                        }
                    });

        } else {
            // Fade in the hideView
            hideView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideView.setVisibility(View.VISIBLE);
                        }
                    });

            // Fade out the showView
            showView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Asks for a quote for count seats on the booking's trip between its pick-up and drop-off
     * stops, always with isDirection=0. The reply reaches onSuccess under TAG_PRICE_SEAT. Example:
     * count 2 ends the URL with "&isDirection=0&seatCount=2".
     */
    private void fetchSeatPrice(Booking booking, int count, boolean showDialog) {
        if (showDialog) AppUtils.showDialogSafely(loadingDialog);
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        String extra = "&seatCount=" + count;
        client.sendRequest(ApiUrls.seatPriceUrl + booking.getCustomerTrip().getId() + "&pickUpStopId=" + booking.getPickUpStop().getId() + "&dropOffStopId=" + booking.getDropOffStop().getId() + "&isDirection=0" + extra, headers, TAG_PRICE_SEAT, null, PriceQuoteResponse.class);
    }

    /**
     * Shows seats charged and total charges as plain text. A null quote throws inside the try and
     * leaves both views unchanged.
     */
    private void updateSummary(FareBreakdown bookingPrice) {
        try {
            seatsCountView.setText(bookingPrice.getSeatsCharged() + "");
            totalView.setText(bookingPrice.getTotalCharges() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the button first, then disables it only when the booking holds exactly three passes.
     */
    private void updateAddButton(Booking booking) {
        btnAddSeats.setEnabled(true);
        if (booking.getBookingPasses().size() == 3)
            btnAddSeats.setEnabled(false);
    }

    /**
     * Builds a new adapter on each call, so passes tapped after a rebuild use the booking passed
     * here. Tapping a pass opens a confirm dialog showing its formatted code, and Yes starts the
     * cancellation.
     */
    private void showBookingPasses(Booking booking) {
        adapter = new BoardingPassAdapter(booking.getBookingPasses(), new ValueCallback<BookingPass>() {
            @Override
            public void onValue(BookingPass value) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_boarding_pass_cancel, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(v);
                final AlertDialog dialog = builder.show();

                TextView tvBp = v.findViewById(R.id.tvBookingPassDeletingId);
                tvBp.setText(value.getFormattedCode() + "");

                View cancellationPolicyView = v.findViewById(R.id.tvCancellationPolicy);
                AppUtils.setVisibleIfWithinTwoHours(cancellationPolicyView, booking);

                v.findViewById(R.id.btnNo).setOnClickListener(button -> dialog.dismiss());
                v.findViewById(R.id.btnYes).setOnClickListener(button -> {
                    dialog.dismiss();
                    // Flags a cancellation so the accepted path skips dismiss(). Clearing ignoreStatus
                    // lets the polled replies be acted on.
                    refreshPending = true;
                    ignoreStatus = false;
                    cancelBookingPass(booking, value);
                });
            }
        });
        updateMaxLength(booking);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        updateAddButton(booking);
    }

    /**
     * Caps the picker at the seats left under three. Example: one pass gives a cap of 2. With
     * three passes max is 0, so the picker keeps its previous cap.
     */
    private void updateMaxLength(Booking booking) {
        int max = (3 - booking.getBookingPasses().size());
        if (max > 0)
            passengersPicker.setMaxLength(max);
    }

    /**
     * Updates the existing adapter instead of building a new one, and shows the booking price as
     * the total. If a view is not bound yet, the exception is printed and the remaining steps are
     * skipped.
     */
    private void refreshBooking(Booking booking) {
        try {
            if (adapter != null) {
                adapter.setPasses(booking.getBookingPasses());
                adapter.notifyDataSetChanged();
            }
            updateAddButton(booking);
            totalView.setText(booking.getBookingPrice() + "");
            updateMaxLength(booking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading dialog one second after a quote arrives, so a picker change shows the
     * spinner at least briefly.
     */
    private void hideDialogDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.dismissSafely(loadingDialog);
            }
        }, 1000);
    }

    /**
     * Detaches from the activity and stops any scheduled status poll before super.onDestroy(), so no later
     * poll reaches this sheet.
     */
    @Override
    public void onDestroy() {
        if (activity != null)
            activity.clearListener();
        if (statusTimer != null)
            statusTimer.cancel();
        // Pairs with the registration in onCreate, so the receiver is active only from creation to
        // destruction.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bookingReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.boarding_pass_bottom_sheet_container, container, false);
        // The host activity serves as the request context. The loading dialog is created once here
        // and is shown and hidden by every request path.
        context = getActivity();
        session = SessionPrefs.getInstance();
        loadingDialog = AppUtils.createProgressDialog(getActivity());

        seatsCountView = rootView.findViewById(R.id.tvSeatsCount);
        totalView = rootView.findViewById(R.id.tvTotal);

        containerAdd = rootView.findViewById(R.id.containerAdd);
        containerListing = rootView.findViewById(R.id.containerListing);
        addSeatsBookingButton = rootView.findViewById(R.id.addSeatsBookingRequestId);

        // Add seats header swap animation
        addSeatsHeader = rootView.findViewById(R.id.tvAddSeatHeaderWithBackArrow);
        // The header returns to the pass list and refreshes the quote without showing the dialog.
        addSeatsHeader.setOnClickListener(v -> {
            // Refresh price whenever animating back
            if (booking != null)
                fetchSeatPrice(booking, passengersPicker.getmPassengersCount(), false);
            animateSwap(containerListing, containerAdd, true); // Reverse animation
        });

        btnAddSeats = rootView.findViewById(R.id.btnAddSeats);
        btnAddSeats.setOnClickListener(v -> {
            // Refresh price whenever animating forward
            if (booking != null)
                fetchSeatPrice(booking, passengersPicker.getmPassengersCount(), false);
            // The add-seats flow is not a cancellation, so an accepted result runs dismiss().
            refreshPending = false;
            animateSwap(containerListing, containerAdd, false); // Forward animation
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), RecyclerView.VERTICAL));

        passengersPicker = rootView.findViewById(R.id.AddRemovePassengersId);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BoardingPassActivity, and any other host throws here.
        // Registering as listener lets the activity push bookings back through onBooking until
        // onDestroy clears it.
        activity = (BoardingPassActivity) getActivity();
        activity.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handle passenger count changes
        passengersPicker.setOnChangeListener(new IntCallback() {
            @Override
            public void onValue(int value) {
                seatsChanged = true;
                fetchSeatPrice(booking, passengersPicker.getmPassengersCount(), true);
            }
        });

        addSeatsBookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreStatus = false;
                // The request asks for the total seats wanted, not only the new ones. Example: two
                // listed passes and a picker value of 1 send seatCount 3. Without an adapter, only
                // the picker value is sent.
                int total = passengersPicker.getmPassengersCount();
                if (adapter != null)
                    total = passengersPicker.getmPassengersCount() + adapter.getItemCount();
                addSeats(booking, total);
            }
        });

        // Runs once the views exist, listing the current passes and then fetching the first quote.
        showBookingPasses(booking);
        fetchSeatPrice(booking, passengersPicker.getmPassengersCount(), true);
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        try {
            // Booking and status replies keep the dialog open because polling follows them. A
            // picker-driven quote also keeps it open and leaves the closing to the delayed hide.
            if (!tag.equals(TAG_CHECK_STATUS) && !tag.equals(TAG_BOOKING) && !seatsChanged)
                AppUtils.dismissSafely(loadingDialog);
            if (tag.equals(TAG_PRICE_SEAT)) {
                hideDialogDelayed();
                seatsChanged = false;
                PriceQuoteResponse priceQuoteResponse = (PriceQuoteResponse) response;
                // Only the first quote is kept in firstPriceQuote. Later quotes update the summary
                // views only.
                if (firstPriceQuote == null) firstPriceQuote = priceQuoteResponse.getData();
                updateSummary(priceQuoteResponse.getData());
            }
            if (tag.equals(TAG_BOOKING)) {
                try {
                    // Stores the request id, then waits five seconds before the first status
                    // check. The one-second ticks do nothing.
                    bookingId = ((BookingRequestResponse) response).getData().getBookingRequestId();
                    pollAttempts = 1;
                    statusTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // With a null request id, no check is sent and the dialog stays open.
                            if (bookingId != null) fetchBookingStatus(true);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tag.equals(TAG_CHECK_STATUS)) {
                BookingRequestResponse successResponse = (BookingRequestResponse) response;
                if (successResponse.getData() != null) {
                    String status = successResponse.getData().getStatus();
                    int statusId;
                    // A null status throws here and is only logged by the outer catch. Any
                    // unlisted status maps to -1, which matches no case below, so nothing changes.
                    switch (status) {
                        case "ACCEPTED":
                            statusId = 0;
                            break;
                        case "REQUESTED":
                            statusId = 1;
                            break;
                        case "REJECTED":
                            statusId = 2;
                            break;
                        case "DELETED":
                            statusId = 3;
                            break;
                        default:
                            statusId = -1;
                            break;
                    }

                    switch (statusId) {
                        case 0:
                            // The dialog is closed on the UI thread before the ignoreStatus check,
                            // so it closes even when the broadcast already handled the result.
                            activity.runOnUiThread(() -> AppUtils.dismissSafely(loadingDialog));
                            // Set by the broadcast receiver once it has already handled the
                            // result, so the refetch and dismiss() are not repeated.
                            if (ignoreStatus) break;
                            activity.fetchBooking(true, booking.getId());
                            if (!refreshPending) {
                                dismiss();
                            }
                            refreshPending = false;
                            break;
                        case 1: // REQUESTED
                            // Example: the first check counts as attempt 1. A REQUESTED reply
                            // raises the count to 2 and waits again. A REQUESTED reply on the
                            // fifth check raises it to 6, which closes the dialog and stops
                            // polling.
                            pollAttempts++;
                            if (pollAttempts <= 5) { // Poll up to 5 times
                                statusTimer = new CountDownTimer(5000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        if (bookingId != null) {
                                            fetchBookingStatus(true);
                                        }
                                    }
                                }.start();
                            } else {
                                AppUtils.dismissSafely(loadingDialog);
                            }
                            break;
                        case 2: // REJECTED
                            if (successResponse.getData().getMessages() != null && successResponse.getData().getMessages().size() > 0) {
                                AppUtils.showLongToast(successResponse.getData().getMessages().get(0));
                            }
                            // A rejection keeps the sheet open and does not refetch the booking.
                            // It only shows the first server message and clears the flag.
                            refreshPending = false;
                            AppUtils.dismissSafely(loadingDialog);
                            break;
                        case 3: // DELETED
                            if (successResponse.getData().getMessages() != null && successResponse.getData().getMessages().size() > 0) {
                                AppUtils.showLongToast(successResponse.getData().getMessages().get(0));
                            }
                            // Shows the first message and closes the dialog. Neither flag changes.
                            activity.runOnUiThread(() -> AppUtils.dismissSafely(loadingDialog));
                            break;
                    }
                }
            }

            // Replaces the held booking, rebinds the activity, rebuilds the pass list and fetches
            // a fresh quote for it.
            if (tag.equals(TAG_GET_CURRENT_BOOKING)) {
                booking = ((BookingResponse) response).getData();
                activity.bindBooking(booking);
                showBookingPasses(booking);
                fetchSeatPrice(booking, passengersPicker.getmPassengersCount(), true);
            }
        } catch (Exception ex) {
            // Any exception, such as a failed cast or a null status, is only logged, and the
            // loading dialog may stay open.
            AppUtils.logError("error", ex.toString());
        }
    }

    @Override
    public void onBooking(Booking booking) {
        // Called by the activity with a refreshed booking. It only updates the current adapter and
        // views, without rebuilding the list or fetching a quote.
        this.booking = booking;
        refreshBooking(booking);
    }

    /**
     * seatCount is the total seat count the new request should hold. The reply reaches onSuccess
     * under TAG_BOOKING, which starts status polling.
     */
    public void addSeats(Booking booking, int seatCount) {
        try {
            // Show loading dialog if not already shown
            if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();

            // Initialize NetworkClient and set headers
            NetworkClient client = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthKey());

            // Build the data map for the request
            java.util.HashMap<String, String> data = new HashMap<>();
            data.put("customerTripId", booking.getCustomerTrip().getId() + "");
            data.put("pickUpStopId", booking.getPickUpStop().getId() + "");
            data.put("dropOffStopId", booking.getDropOffStop().getId() + "");
            data.put("platform", "android");

            // The promo code is sent only when the booking carries one. cancelBookingPass takes
            // the code from the session instead.
            if (booking.getPromo() != null && booking.getPromo().getCode() != null)
                data.put("promo", booking.getPromo().getCode());

            data.put("newUI", ApiUrls.isGalaxy + "");
            data.put("seatCount", seatCount + "");

            // Add booking-specific parameters if booking is not null
            if (booking != null) {
                data.put("oldBookingId", booking.getId());
                data.put("oldCustomerTripId", booking.getCustomerTrip().getId() + "");
            }

            AppUtils.logError("Data posted", data.toString() + "");

            // Compute the booking URL
            String bookingUrlComputed = ApiUrls.bookingUrl + (booking != null
                    ? "?oldId=" + booking.getId()
                    : "");

            // Send the request using NetworkClient
            client.sendMappedRequest(
                    bookingUrlComputed,
                    data,
                    headers,
                    TAG_BOOKING,
                    null,
                    BookingRequestResponse.class
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pass locally before sending, then requests a booking for the remaining seats,
     * naming the cancelled pass. Its reply goes to the inner callback, which starts status polling
     * through this sheet's onSuccess, or on an error fetches the booking again.
     */
    public void cancelBookingPass(Booking booking, BookingPass pass) {
        try {
            // Remove the passed booking pass from the booking if present
            if (booking.getBookingPasses() != null)
                booking.getBookingPasses().remove(pass);
            if (adapter != null)
                adapter.notifyDataSetChanged();

            if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();

            // The reply is handled here rather than in onSuccess because it uses its own tag,
            // TAG_BOOKING_PASS. pollAttempts starts again at 1 for this request.
            NetworkClient client = new NetworkClient(context, new PairCallback() {
                @Override
                public void onSuccess(BaseResponse response, Object tag, Object extra) {
                    if (tag.equals(TAG_BOOKING_PASS)) {
                        BookingRequestResponse successResponse = (BookingRequestResponse) response;
                        // Uses the shared bookingId and pollAttempts fields, so this request's
                        // checks replace any polling already under way. The first check runs at
                        // once instead of after five seconds.
                        bookingId = successResponse.getData().getBookingRequestId();
                        pollAttempts = 1;
                        fetchBookingStatus(true);
                    }
                }

                @Override
                public void onError(BaseResponse response, Object tag, Object extra) {
                    // Clears only the dialog. refreshPending stays true from the confirm click
                    // until a later result handler or the add-seats button resets it.
                    AppUtils.dismissSafely(loadingDialog);
                    AppUtils.showLongToast(response.getMessage());
                    // The pass removed above is still on the booking, so the booking is fetched
                    // again to show it.
                    activity.fetchBooking(true, booking.getId());
                }
            });

            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthKey());

            // Build the data map for the request
            java.util.HashMap<String, String> data = new HashMap<>();
            data.put("customerTripId", booking.getCustomerTrip().getId() + "");
            data.put("pickUpStopId", booking.getPickUpStop().getId() + "");
            data.put("dropOffStopId", booking.getDropOffStop().getId() + "");

            data.put("newUI", ApiUrls.isGalaxy + "");
            data.put("platform", "android");
            data.put("promo", session.getPromoCode());
            // Counted after the removal. Example: three passes with one cancelled send seatCount 2
            // along with the cancelled pass id.
            data.put("seatCount", booking.getBookingPasses().size() + "");
            data.put("oldBookingId", booking.getId());
            data.put("oldCustomerTripId", booking.getCustomerTrip().getId() + "");
            data.put("cancelledBookingPassId", pass.getId() + "");

            AppUtils.logError("Data posted", data.toString() + "");

            // Send the request using NetworkClient
            client.sendMappedRequest(
                    ApiUrls.bookingUrl,
                    data,
                    headers,
                    TAG_BOOKING_PASS,
                    pass, // Pass as extra object
                    BookingRequestResponse.class
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        // Handles errors for every tagged request except cancellation. Status checks are not
        // rescheduled here, so an error during polling ends it.
        AppUtils.dismissSafely(loadingDialog);
        AppUtils.showLongToast(response.getMessage());
        seatsChanged = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet theme, then registers the receiver for the "booking" action before any
        // view exists.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(bookingReceiver, new IntentFilter("booking"));
    }

    /**
     * Requests the status of the current bookingId. The reply reaches onSuccess under
     * TAG_CHECK_STATUS, which can schedule the next check. Both the timers and the cancellation
     * callback call it.
     */
    void fetchBookingStatus(boolean showDialog) {
        if (showDialog) AppUtils.showDialogSafely(loadingDialog);

        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        client.sendRequest(ApiUrls.bookingStatusUrl + bookingId, headers, TAG_CHECK_STATUS, null, BookingRequestResponse.class);
    }
}
