/*
 * Lists the routes of the user's city with their like counts, lets the user like a route and
 * filters the list as the user types. Every onResume requests the counts for the city id stored in
 * SessionPrefs. Each list response builds a new adapter and moves the search watcher onto it. A
 * like request reuses the same callback, and its success triggers a silent refetch, so counts
 * refresh after each like.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import adapters.VoteAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.TripRoute;
import app.api.model.TripRouteListResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class VoteRouteActivity extends AppCompatActivity implements PairCallback {

    /**
     * Tags sorting responses in onSuccess: ROUTE_TAG rebuilds the list, LIKE_TAG triggers a
     * refetch.
     */
    private static final Object ROUTE_TAG = "route";
    private static final Object LIKE_TAG = "like";

    Context context;
    RecyclerView recyclerView;

    EditText searchField;
    /**
     * Holds the current watcher so the next list response can remove it before adding its own;
     * otherwise older watchers would keep filtering adapters that are no longer shown.
     */
    TextWatcher searchWatcher;

    SessionPrefs sessionPrefs;

    Dialog progressDialog;

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);

        try {
            if (tag.equals(ROUTE_TAG)) {
                TripRouteListResponse routeListResponse = (TripRouteListResponse) baseResponse;

                // An empty list hides the list view; a later response with routes makes it visible
                // again.
                if (routeListResponse.getData().size() == 0) {
                    findViewById(R.id.recyclerView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                }

                // The adapter gets two item callbacks: the first does nothing, the second sends a
                // like for that route's id.
                VoteAdapter adapter = new VoteAdapter(context, routeListResponse.getData(),
                        (TripRoute item) -> {
                        },
                        (TripRoute item) -> likeRoute(item.getId()));

                recyclerView.setAdapter(adapter);

                // Each keystroke filters the list through the adapter's Filter. The watcher of
                // the list this one replaces is removed.
                searchField.removeTextChangedListener(searchWatcher);
                searchField.addTextChangedListener(searchWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // A successful like refetches the counts without the dialog, so the list is rebuilt
            // with the new count.
            if (tag.equals(LIKE_TAG))
                fetchLikeCounts(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response always comes back under ROUTE_TAG, so it replaces the adapter. Example: city id
     * "2" requests ROUTES + "/likeCount?city=2". With showProgress false no dialog is shown,
     * though onSuccess still dismisses it.
     */
    void fetchLikeCounts(boolean showProgress) {
        if (showProgress) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        NetworkClient networkClient = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionPrefs.getAuthKey());

        networkClient.sendRequest(ApiUrls.ROUTES + "/likeCount?city=" + sessionPrefs.getCityId(), headers, ROUTE_TAG, null, TripRouteListResponse.class);
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(baseResponse.getMessage());
    }

    /**
     * The like carries an empty parameter map and shows no dialog; the route id goes in the path,
     * as ROUTES + "/" + id + "/like".
     */
    void likeRoute(String id) {
        NetworkClient networkClient = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionPrefs.getAuthKey());

        HashMap<String, String> params = new HashMap<>();

        networkClient.sendMappedRequest(ApiUrls.ROUTES + "/" + id + "/like", params, headers, LIKE_TAG, null, BaseResponse.class);
    }


    /**
     * Opens the suggestion screen; coming back runs onResume, which refetches the list.
     */
    public void onClickSuggest(View view) {
        startActivity(new Intent(context, AddVoteActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_route);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        sessionPrefs = SessionPrefs.getInstance();

        progressDialog = AppUtils.createProgressDialog(context);

        searchField = findViewById(R.id.etSearch);

        recyclerView = findViewById(R.id.recyclerView);

        // A vertical list with dividers that follow the layout orientation; its adapter is set
        // only when route data arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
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
        // Refetches with the dialog on every return to the screen.
        fetchLikeCounts(true);
    }
}
