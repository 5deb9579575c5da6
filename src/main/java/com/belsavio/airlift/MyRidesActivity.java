/*
 * Lists the user's bookings and lets them open, cancel or track each one. Every onResume reloads
 * the list. Both the booking request and the cancel request report to the shared onSuccess and
 * onError, which tell them apart by tag. A successful cancel reloads the list. A 401 error marks
 * the user logged out and restarts at the splash screen.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BookingAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.BookingListResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class MyRidesActivity extends AppCompatActivity implements PairCallback {
    private static final Object bookingTag = "booking";
    private static final Object routeDeleteTag = "route_delete";

    RecyclerView recyclerView;
    Dialog progressDialog;
    /**
     * Set to this in onCreate, which runs before the onResume that first loads bookings.
     */
    Context context;
    SessionPrefs session;

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object identifier) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(bookingTag)) {
                BookingListResponse bookingListResponse = (BookingListResponse) baseResponse;
                // An empty list hides the RecyclerView and shows the "no ride" view instead.
                if (bookingListResponse.getData().size() > 0) {
                    // Shown again in case an earlier load found no bookings.
                    findViewById(R.id.tvNoRide).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each load, so the list always shows the latest
                    // reply. The four lambdas go to BookingAdapter in this order: boarding pass,
                    // cancel confirmation, MainActivity with the booking, and trip detail by
                    // booking id.
                    recyclerView.setAdapter(new BookingAdapter(context, bookingListResponse.getData(), booking -> {
                        Intent intent = new Intent(context, BoardingPassActivity.class);
                        intent.putExtra("booking", booking);
                        startActivity(intent);
                    }, booking -> {
                        new AlertDialog.Builder(context)
                                .setTitle("Cancel booking?")
                                .setMessage("Are you sure you want to cancel booking?")
                                .setPositiveButton(R.string.ok, (dialog, which) -> cancelBooking(booking.getId()))
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                })
                                .show();
                    }, booking -> {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("booking", booking);
                        startActivity(intent);
                    }, booking -> {
                        AppUtils.logFirebaseEvent(context, "LIVE_TRACKING_SCREEN");
                        Intent intent = new Intent(context, TripDetailActivity.class);
                        intent.putExtra("bookingId", booking.getId());
                        startActivity(intent);
                    }
                    ));

                } else {
                    findViewById(R.id.tvNoRide).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            if (tag.equals(routeDeleteTag)) {
                AppUtils.logFirebaseEvent(context, "BOOKING_CANCELED");
                AppUtils.showLongToast(baseResponse.getMessage());
                // Reloads with the progress dialog so the list shows the booking's state after
                // cancelling.
                loadBookings(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadBookings(boolean showProgressBar) {
        if (showProgressBar) {
            // The isShowing check keeps a reload from showing the dialog twice when one is already
            // up.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        networkClient.sendRequest(ApiUrls.MY_BOOKINGS_URL, headers, bookingTag, null, BookingListResponse.class);
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object identifier) {
        try {
            AppUtils.dismissSafely(progressDialog);
            // The server's message is shown for every error, before the 401 case is checked.
            AppUtils.showLongToast(baseResponse.getMessage());
            if (baseResponse.getCode() == 401) {
                // Cleared before the splash screen starts, so it sees the user as logged out.
                session.setLoginStatus(false);
                Intent i = new Intent(context, SplashActivity.class);
                // show splash activity on logout
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Together with NEW_TASK, this empties the task, so Back cannot return to screens
                // that were open while logged in.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The booking id goes in the URL path. The params map is sent empty.
     */
    void cancelBooking(String id) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());
        // A PUT to BOOKING_URL + "/cancel/" + id; its reply is routed to onSuccess by
        // routeDeleteTag.
        networkClient.sendPutRequest(ApiUrls.BOOKING_URL + "/cancel/" + id, params, headers, routeDeleteTag, null, BaseResponse.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides);
        // getSupportActionBar is not null-checked here, so the theme must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        AppUtils.logFirebaseEvent(context, "BOOKED_RIDES_SCREEN");
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the list each time the user returns, for
        // example from BoardingPassActivity.
        loadBookings(true);
    }
}
