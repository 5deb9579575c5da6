/*
 * Lists the user's upcoming bookings from page 1 of the upcoming bookings endpoint and replaces
 * the whole list on every reply. onCreateView builds the views and an empty list.
 * onActivityCreated then runs setupList, which creates the adapter and makes the first, flagged
 * request. onSuccess routes replies by tag. A cancellation removes the booking locally,
 * invalidates the cached page and reloads it unflagged. Returning from a boarding pass and the
 * host's refresh also trigger a reload.
 */
package com.belsavio.airlift.rides;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MyBookingAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.callback.Refreshable;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingListResponse;

import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TripDetailActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.ApplicationController;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class UpcomingRidesFragment extends Fragment implements PairCallback, Refreshable {

    Context context;
    RecyclerView recyclerView;

    Dialog progressDialog;
    TextView emptyView;
    MyBookingAdapter adapter;
    SessionPrefs sessionManager;
    ArrayList<Booking> bookings;
    /**
     * Set to true after a successful cancellation and never cleared. From then on, refresh uses
     * the unflagged request.
     */
    private boolean reloadPending = false;
    /**
     * Stays at 1, so every request and the cache key use page 1.
     */
    int currentPage = 1;
    /**
     * Set when a boarding pass opens. onResume then reloads the list once and clears the flag.
     */
    private boolean returnFromBoardingPass = false;

    /**
     * onSuccess routes replies by comparing each request's tag with these values.
     */
    private final static Object bookingsTag = "booking";
    private final static Object cancelTag = "route_delete";

    /**
     * Opens the main screen with the booking passed as its "booking" extra.
     */
    private void openMainWithBooking(Booking booking){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("booking" ,  booking);
        startActivity(intent);
    }

    public UpcomingRidesFragment() {
    }



    /**
     * After a return from a boarding pass, reloads unflagged with the dialog. On other resumes the
     * flag is false and nothing is fetched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (returnFromBoardingPass) {
            fetchBookings(false, true, 1);
            returnFromBoardingPass = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        sessionManager = SessionPrefs.getInstance();
        bookings = new ArrayList<>();
        bookings.clear();

        progressDialog = AppUtils.createProgressDialog(context);

        View view = inflater.inflate(R.layout.fragment_my_rides, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.tvNoRide);
        return view;
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object data) {
        try {
            AppUtils.dismissSafely(progressDialog);
            // The list is cleared before adding, so each reply replaces the list. The empty view
            // then follows the resulting size, and an empty reply shows it.
            if (tag.equals(bookingsTag)) {
                bookings.clear();
                BookingListResponse bookingListResponse = (BookingListResponse) response;
                if (bookingListResponse.getData().size() > 0){
                    bookings.addAll(bookingListResponse.getData());
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility((bookings.size() > 0) ? View.GONE : View.VISIBLE);
            }
            if (tag.equals(cancelTag)) {
                AppUtils.logFirebaseEvent(context, "BOOKING_CANCELED");
                AppUtils.showLongToastRes(R.string.cancel_success_message);
                // data is the Booking that cancelBooking attached. ArrayList.remove drops the
                // first equal entry, so the row disappears before the reload finishes.
                if(data != null && data instanceof Booking) {
                    Booking bookingToRemove = (Booking) data;
                    bookings.remove(bookingToRemove);
                    adapter.notifyDataSetChanged();
                }
                reloadPending = true;
                currentPage = 1;
                // Invalidates the cache entry keyed by the same page-1 URL that fetchBookings
                // builds, then reloads unflagged with the dialog.
                ApplicationController.getInstance().getRequestQueue().getCache().invalidate(ApiUrls.UPCOMING_BOOKINGS_URL+"?page="+currentPage, true);
                fetchBookings(false, true, currentPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The booking is sent as the request's data and comes back in onSuccess so it can be removed
     * locally. The PUT carries empty params.
     */
    void cancelBooking(String bookingId, Booking booking) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        networkClient.sendPutRequest(ApiUrls.BOOKINGS_BASE_URL + "/cancel/" + bookingId, params,
                headers, cancelTag, booking, BaseResponse.class);
    }

    /**
     * flagged picks sendRequestFlagged over sendRequest; the URL, tag and response type are the
     * same either way. The dialog opens only when visible is true and it is not already showing.
     */
    void fetchBookings(boolean flagged, boolean visible, int page) {
        if (visible && (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        if (flagged) {
            networkClient.sendRequestFlagged(ApiUrls.UPCOMING_BOOKINGS_URL+"?page="+page, headers, bookingsTag, null,
                    BookingListResponse.class);
        } else {
            networkClient.sendRequest(ApiUrls.UPCOMING_BOOKINGS_URL+"?page="+page, headers, bookingsTag, null,
                    BookingListResponse.class);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Builds the list and registers this fragment under key 0 of the host's pageFragments
            // map. Failures, such as a host of another type, are printed.
            setupList(getView());
            ((MyRidesActivityTabs) Objects.requireNonNull(getActivity())).pageFragments.put(0, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setupList(View view) {
        try {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // The callbacks, in order: open the boarding pass, confirm a cancellation, update the
            // booking with an optional warning, open live trip tracking.
            adapter = new MyBookingAdapter(context, bookings, booking -> {
                Intent boardingIntent = new Intent(context, BoardingPassActivity.class);
                boardingIntent.putExtra("booking" , booking);
                // Set before the boarding pass starts, so the next onResume reloads the list.
                returnFromBoardingPass = true;
                boardingIntent.putExtra("hide_rebooking", true);
                startActivity(boardingIntent);
            }, booking -> {
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_booking , null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogView);
                // The dialog is shown before its buttons are wired. AppUtils then decides from the
                // booking whether the cancellation-policy text is visible.
                AlertDialog dialog = builder.show();
                AppUtils.setVisibleIfWithinTwoHours(dialogView.findViewById(R.id.tvCancellationPolicy),booking);
                dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes first dismisses the dialog, then sends the cancel request with the
                        // booking attached.
                        dialog.dismiss();
                        cancelBooking(booking.getId(), booking);
                    }
                });
            }, booking -> {
                // A booking that AppUtils treats as soon needs confirmation before the main screen
                // opens. Any other booking opens it directly.
                if (AppUtils.isBookingSoon(booking)) {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upate_booking, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(dialogView);
                    // The dialog is created without being shown and is shown only after both
                    // buttons are wired.
                    AlertDialog dialog = builder.create();
                    dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            openMainWithBooking(booking);
                        }
                    });

                    dialog.show();
                } else
                    openMainWithBooking(booking);
            }, booking -> {
                AppUtils.logFirebaseEvent(context, "LIVE_TRACKING_SCREEN");
                Intent tripDetailIntent = new Intent(context, TripDetailActivity.class);
                tripDetailIntent.putExtra("bookingId", booking.getId());
                startActivity(tripDetailIntent);
            });
            // The first load uses the flagged request with the dialog.
            recyclerView.setAdapter(adapter);

            // load the first page of bookings
            fetchBookings(true, true, currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled the same way as the history list: dismiss the dialog, show a toast, and on a 401 log
     * out and restart at the splash screen in a cleared task.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object data) {
        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(response.getMessage());
            if (response.getCode() == 401) {
                sessionManager.setLoginStatus(false);
                Intent i = new Intent(context, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } catch (Exception e) {
            AppUtils.logCrash(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("booking_type");
        }
    }

    /**
     * Clears the rows at once and reloads page 1 without the dialog. The request is flagged unless
     * a cancellation has happened.
     */
    @Override
    public void refresh() {
        try {
            currentPage = 1;
            bookings.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // after a cancellation the request is made without the flag
            fetchBookings(!reloadPending, false, currentPage);
        } catch (Exception e) {
            AppUtils.logCrash(e);
        }
    }
}
