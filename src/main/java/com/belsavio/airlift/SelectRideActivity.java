/*
 * Shows the user's bookings in a paged list that keeps loading as it scrolls, so that one booking
 * can be picked for a complaint. Picking a booking opens ComplaintActivity with that booking and
 * the category and sub-type received from the caller. Page 1 is loaded in onCreate, and the scroll
 * listener asks for the next page when the end of the list comes within visibleThreshold items.
 * The loading and previousTotal fields block further requests until the item count grows. If
 * ComplaintActivity returns a "finish" result, this screen passes it on to its own caller and
 * closes.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BookingSelectAdapter;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.Booking;
import app.api.model.BaseResponse;
import app.api.model.IssueSubType;
import app.api.model.PagedBookingResponse;
import app.api.model.ServiceCategory;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRideActivity extends AppCompatActivity implements PairCallback {
    /**
     * Tag sent with every page request and checked in both callbacks.
     */
    private final static Object bookingTag = "booking";
    private BookingSelectAdapter ridesAdapter;
    int totalItemCount, visibleItemCount, firstVisibleItem;
    ServiceCategory category;
    Context context;
    Dialog progressDialog;
    ArrayList<Booking> rides;
    RecyclerView ridesRecyclerView;
    SessionPrefs session;
    /**
     * Number of the last page requested; the scroll listener increments it before each request.
     */
    int page = 1;
    private int previousTotal = 0; // The total number of items in the dataset
    // after the last load
    private boolean loading = true; // True if we are still waiting for the last
    // set of data to load.
    private int visibleThreshold = 10; // The minimum amount of items to have
    // below your current scroll position
    // before loading more.

    private IssueSubType subComplaintCategory;

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extras) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(bookingTag)) {

                PagedBookingResponse model = (PagedBookingResponse) response;

                if (model.getData().getBookings().size() > 0) {
                    findViewById(R.id.tvNoRide).setVisibility(View.GONE);
                    rides.addAll(model.getData().getBookings());
                    ridesAdapter.notifyDataSetChanged();
                } else {
                    if (rides.size() == 0) {
                        findViewById(R.id.tvNoRide).setVisibility(View.VISIBLE);
                        ridesRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onError(BaseResponse errorResponse, Object tag, Object extras) {

        try {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.showLongToast(errorResponse.getMessage());
            // A later page that failed is asked for again on the next scroll.
            if (tag.equals(bookingTag) && page > 1) {
                page -= 1;
                loading = false;
            }
            // A 401 marks the session logged out and opens SplashActivity as a new task that
            // clears the whole back stack.
            if (errorResponse.getCode() == 401) {
                session.setLoginStatus(false);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The page parameter shadows the field. The dialog is shown only when asked, which is the
     * first load from onCreate; scroll loads pass false. The page number goes in the where[page]
     * query parameter.
     */
    void loadRides(boolean showDialog, int page) {

        if (showDialog && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient client = new NetworkClient(context, SelectRideActivity.this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());

        client.sendRequest(ApiUrls.BOOKINGS
                        + "?where[page]=" + page, headers,
                bookingTag, null,
                PagedBookingResponse.class);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the ComplaintActivity launch. If it returns "finish", this
                // screen sets "finish" on its own launching intent and closes, which carries the
                // close further up the chain.
                case 1: {
                    if (data.hasExtra("finish")) {
                        Intent intent = getIntent();
                        intent.putExtra("finish", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_ride);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rides = new ArrayList<>();
        context = this;
        AppUtils.logFirebaseEvent(context, "SELECT_RIDES_SCREEN");

        Intent intent = getIntent();
        if (intent.hasExtra("category"))
            category = (ServiceCategory) intent.getSerializableExtra("category");

        // The sub-type supplies the title and detail text later passed to ComplaintActivity.
        if (intent.hasExtra("sub_complaint_category_model")) {
            subComplaintCategory = (IssueSubType) intent
                    .getSerializableExtra("sub_complaint_category_model");
        }

        session = SessionPrefs.getInstance();
        // Created before loadRides so that the first load can show it.
        progressDialog = AppUtils.createProgressDialog(context);

        ridesRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ridesRecyclerView.setLayoutManager(layoutManager);

        ridesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // Load the next page when nearing the end of the list
                    page += 1;
                    loadRides(false, page);
                    // Set after the asynchronous request is queued, so no second page can be
                    // requested until the item count rises above previousTotal.
                    loading = true;
                }
            }
        });

        ridesAdapter = new BookingSelectAdapter(context, rides, new BookingSelectAdapter.BookingSelectListener() {
            @Override
            public void onBookingSelected(Booking mBooking, View view) {
                // Request code 1 matches onActivityResult. The tapped row is the shared element,
                // under the transition name "booking".
                Intent intent = new Intent(context,
                        ComplaintActivity.class);
                intent.putExtra("booking", mBooking);
                intent.putExtra("category", category);
                intent.putExtra("title", subComplaintCategory.getName());
                intent.putExtra("complaint_detail",
                        subComplaintCategory.getHelpingText());
                intent.putExtra(
                        "sub_complaint_category_model",
                        subComplaintCategory);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        SelectRideActivity.this, view,
                        "booking");
                startActivityForResult(intent, 1, options.toBundle());
            }
        });

        ridesRecyclerView.setAdapter(ridesAdapter);
        loadRides(true, page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
