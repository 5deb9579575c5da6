/*
 * Lists the user's past bookings page by page from the booking history endpoint and loads more as
 * the user scrolls. onCreateView builds the views and an empty list. onActivityCreated then runs
 * setupList, which creates the adapter and requests page 1. Each reply arrives in onSuccess or
 * onError and is routed by its tag: a history page is appended, a single fetched booking starts
 * rebooking, and a cancellation resets the list and reloads page 1. refresh does the same reset
 * when the host asks for it.
 */
package com.belsavio.airlift.rides;

import ai.belsavio.airlift.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BookingHistoryAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.callback.Refreshable;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingResponse;
import app.api.model.PagedBookingResponse;

import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.MyRidesActivityTabs;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TripDetailActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BookingHistoryFragment extends Fragment implements PairCallback, Refreshable {

    Context context;
    RecyclerView recyclerView;

    Dialog progressDialog;
    TextView emptyView;
    BookingHistoryAdapter adapter;
    SessionPrefs sessionManager;
    ArrayList<Booking> bookings;
    /**
     * The last page requested, starting at 1. The scroll listener advances it, and a cancellation
     * or a refresh sets it back to 1.
     */
    int currentPage = 1;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * The item count recorded when the last page arrived. A count above it means the pending page
     * has landed.
     */
    private int previousTotal = 0;
    /**
     * True while a page request is pending. It starts true because setupList requests page 1
     * before any scroll happens.
     */
    private boolean loading = true;
    /**
     * The next page is requested once at most this many loaded items lie below the rows on screen.
     */
    private int visibleThreshold = 10;

    /**
     * onSuccess tells replies apart by comparing each request's tag with these values.
     */
    private final static Object bookingsTag = "booking";
    private final static Object rebookTag = "booking_rebook";
    private final static Object cancelTag = "route_delete";

    /**
     * Fetches one booking by id for rebooking, and onSuccess passes it to
     * AppUtils.startNewShiftActivity. The dialog is shown only when visible is true and the dialog
     * is not already showing.
     */
    private void fetchBooking(boolean visible, String bookingId){
        if (visible && (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        networkClient.sendRequest(ApiUrls.BOOKING_URL+"/"+bookingId, headers, rebookTag, null,
                BookingResponse.class);
    }

    public BookingHistoryFragment() {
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
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(rebookTag)) {
                BookingResponse bookingResponse = (BookingResponse) response;
                AppUtils.logFirebaseEvent(getActivity(), "REBOOK_CLICKED");

                AppUtils.startNewShiftActivity(getActivity(), bookingResponse.getData(), false, true, null);
            }
            if (tag.equals(bookingsTag)) {
                PagedBookingResponse bookingsResponse = (PagedBookingResponse) response;
                // An empty page shows the empty view only when nothing is loaded yet, so a short
                // final page never hides rows that are already shown.
                if (bookingsResponse.getData().getData().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    bookings.addAll(bookingsResponse.getData().getData());
                    adapter.notifyDataSetChanged();
                } else if (bookings.size() <= 0)
                    emptyView.setVisibility(View.VISIBLE);

            }
            if (tag.equals(cancelTag)) {
                AppUtils.logFirebaseEvent(context, "BOOKING_CANCELED");
                AppUtils.showLongToast(response.getMessage());
                // After a cancel, the whole list is reloaded from page 1 with the dialog instead
                // of removing just the one row.
                currentPage = 1;
                resetList();
                fetchBookingPage(true, currentPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one history page, passing the page number in the where[page] query parameter.
     * onSuccess appends the reply to the list.
     */
    void fetchBookingPage(boolean visible, int page) {
        if (visible && (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        networkClient.sendRequest(ApiUrls.BOOKING_HISTORY_URL + "?where[page]=" + page, headers, bookingsTag, null,
                PagedBookingResponse.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Builds the list, then registers this fragment under key 1 of the host's
            // pageFragments map. A host that is not MyRidesActivityTabs, or a null host, throws,
            // and the exception is logged.
            setupList(getView());
            ((MyRidesActivityTabs) Objects.requireNonNull(getActivity())).pageFragments.put(1, this);
        } catch (Exception e) {
            AppUtils.logCrash(e);
        }
    }

    void setupList(View view) {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // loading clears only when the item count grows past previousTotal. If a page
                // comes back empty the count never grows, so no further page is requested until
                // resetList runs.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 items loaded, 8 on screen and first visible index 3, 20 - 8 =
                // 12 ≤ 3 + 10 = 13. So page 2 is requested, and loading stays true until the count
                // passes 20.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    currentPage++;
                    fetchBookingPage(false, currentPage);
                    loading = true;
                }
            }
        });
        // The callbacks, in the order passed: fetch the booking for rebooking; open its boarding
        // pass marked as from history with rebooking hidden; ask for confirmation and then cancel;
        // open the main screen with the booking; open live trip tracking.
        adapter = new BookingHistoryAdapter(context, bookings, booking -> fetchBooking(true, booking.getId()), booking -> {
            Intent boardingIntent = new Intent(context, BoardingPassActivity.class);
            boardingIntent.putExtra("booking", booking);
            boardingIntent.putExtra("hide_rebooking", true);
            boardingIntent.putExtra("is_from_history", true);
            startActivity(boardingIntent);
        }, booking -> new AlertDialog.Builder(context)
                .setTitle("Cancel booking?").setMessage("Are you sure you want to cancel booking?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelBooking(booking.getId());
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).show(), booking -> {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("booking" ,  booking);
            startActivity(mainIntent);
        }, booking -> {
            AppUtils.logFirebaseEvent(context, "LIVE_TRACKING_SCREEN");
            Intent tripDetailIntent = new Intent(context, TripDetailActivity.class);
            tripDetailIntent.putExtra("bookingId", booking.getId());
            startActivity(tripDetailIntent);
        });
        // The first request shows the dialog. loading is already true, so scrolling cannot request
        // page 2 before page 1 arrives.
        recyclerView.setAdapter(adapter);

        // load the first page of bookings
        fetchBookingPage(true, currentPage);
    }


    /**
     * Any error dismisses the dialog and shows the server message as a toast. A 401 also marks the
     * session as logged out and restarts at the splash screen in a new, cleared task.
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
            e.printStackTrace();
        }
    }

    /**
     * Sends a PUT with empty params to the cancel endpoint for this id. The reply comes back
     * tagged cancelTag.
     */
    void cancelBooking(String bookingId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("auth", sessionManager.getAuthKey());
        networkClient.sendPutRequest(ApiUrls.BOOKINGS_BASE_URL + "/cancel/" + bookingId, params,
                headers, cancelTag, null, BaseResponse.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("booking_type");
        }
    }

    /**
     * Empties the list on screen and restarts the endless-scroll state for a reload of page 1.
     */
    private void resetList() {
        bookings.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Zero and true together mean scroll events cannot request a page until page 1's items
        // raise the count above zero.
        previousTotal = 0;
        loading = true;
    }

    /**
     * The host calls this through Refreshable. It reloads page 1 the way a cancellation does, but
     * without the dialog.
     */
    @Override
    public void refresh(){
        try {
            AppUtils.logError("test","history");
            currentPage = 1;
            resetList();
            fetchBookingPage(false, currentPage);
        } catch (Exception e){
            AppUtils.logCrash(e);
        }
    }
}
