/*
 * Shows the lines of the zone passed in the launching intent, fetched from the server, with a
 * search box that filters the list as the user types. Tapping a line opens ShiftActivity with that
 * line and any booking carried in. A "finish" result coming back from ShiftActivity is passed on
 * upward, so the whole chain of screens closes.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RouteAdapter;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.IssueCategory;
import app.api.model.IssueCategoriesResponse;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class RouteActivity extends AppCompatActivity implements PairCallback {
    RecyclerView recyclerView;
    /**
     * Read from the "zone" extra; its id is part of the lines URL and its name becomes the title.
     */
    IssueCategory zone;
    Dialog progressDialog;
    SessionPrefs session;
    EditText searchInput;
    Context context;
    /**
     * Forwarded to ShiftActivity only when the launching intent carried one.
     */
    Booking booking = null;
    /**
     * Request tag matched with equals in onSuccess to recognise the lines response.
     */
    private final static Object ZONE_TAG = "zone";

    @Override
    public void onSuccess(BaseResponse data, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(ZONE_TAG)) {
                IssueCategoriesResponse response = (IssueCategoriesResponse) data;
                // An empty list shows the no-route message in place of the list, but an adapter is
                // still set below.
                if (response.getData().size() == 0) {
                    findViewById(R.id.tvNoRoute).setVisibility(View.VISIBLE);
                    findViewById(R.id.recyclerView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tvNoRoute).setVisibility(View.GONE);
                    findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                }
                RouteAdapter adapter = new RouteAdapter(getResources().getDrawable(R.drawable.ic_route), response.getData(), new RouteAdapter.RouteClickListener() {
                    @Override
                    public void onRouteClick(IssueCategory route) {
                        Intent intent = new Intent(context, ShiftActivity.class);
                        intent.putExtra("route", route);
                        if (booking != null) {
                            intent.putExtra("booking", booking);
                        }
                        // Request code 1 is the code onActivityResult checks.
                        startActivityForResult(intent, 1);
                    }
                });
                recyclerView.setAdapter(adapter);
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change to the search text triggers the adapter's filter with the
                        // whole current text.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the zone's lines with only the auth key in the map; for zone id 7 the URL is
     * zoneBaseUrl followed by 7/lines.
     */
    void loadLines(boolean show) {
        if (show && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthKey());
        client.sendRequest(ApiUrls.zoneBaseUrl + zone.getId() + "/lines", params, ZONE_TAG, null, IssueCategoriesResponse.class);
    }

    @Override
    public void onError(BaseResponse data, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(data.getMessage());
        if (data.getCode() == 401) {
            session.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        searchInput = findViewById(R.id.etSearch);

        AppUtils.logFirebaseEvent(context, "CLASSIC_SELECT_ROUTES");
        Intent intent = getIntent();
        if (intent.hasExtra("zone")) {
            zone = (IssueCategory) intent.getSerializableExtra("zone");
            ((TextView) findViewById(R.id.tvTitle)).setText(zone.getName());
        }
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");

        }
        session = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.requestFocus();
        loadLines(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
