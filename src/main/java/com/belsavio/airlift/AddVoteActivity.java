/*
 * Lets the user choose a pick-up area and a drop-off area from the current city's list and submit
 * them together as a new route. onCreate starts fetchAreas, and its response fills the shared
 * areas list. The two picker dialogs read that list and store the chosen Area and its index in
 * fields. onClickSubmit sends submitRoute only once both areas are set. Both requests report back
 * through onSuccess/onError, which tell them apart by their tag objects.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AreaAdapter;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.Area;
import app.api.model.AreaListResponse;
import app.api.model.BaseResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class AddVoteActivity extends AppCompatActivity implements PairCallback {


    /**
     * Tag passed with the area-list request; onSuccess compares it with equals to route the
     * AreaListResponse to the list-handling branch.
     */
    private static final Object AREAS_TAG = "area";

    /**
     * Tag for the route submission, so onSuccess can tell its reply apart from the area list.
     */
    private static final Object ADD_ROUTE_TAG = "add_route";


    Context context;
    Dialog progressDialog;
    SessionPrefs session;

    Button pickAreaButton, dropAreaButton;
    /**
     * Last index reported by each picker's adapter; it is passed back into AreaAdapter when that
     * picker is reopened.
     */
    int pickAreaIndex, dropAreaIndex=-1;

    /**
     * Chosen areas; both stay null until the user picks one, and onClickSubmit checks for null
     * before any request is sent.
     */
    Area pickArea, dropArea=null;
    /**
     * Replaced wholesale by the fetched list in onSuccess; the pickers read it each time they
     * open.
     */
    ArrayList<Area> areas = new ArrayList<>();

    /**
     * Precondition: pickArea and dropArea are non-null, which onClickSubmit ensures; otherwise
     * getId() here would throw.
     */
    void submitRoute(boolean showProgress) {

        if (showProgress && progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("auth", session.getAuthKey());


        HashMap<String, String> params = new HashMap<String, String>();

        // Ids are turned into strings by concatenation because the request parameters are a
        // String-to-String map.
        params.put("toArea", dropArea.getId() + "");
        params.put("fromArea", pickArea.getId() + "");
        params.put("cityId", session.getCityId() + "");
        params.put("customer", session.getUserId() + "");


        // The reply comes back to onSuccess or onError with ADD_ROUTE_TAG.
        client.sendMappedRequest(ApiUrls.ADD_ROUTE_URL, params, headers, ADD_ROUTE_TAG, null, BaseResponse.class);
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extraData) {

        // The progress dialog is dismissed first, so it closes even if handling the body later
        // throws.
        AppUtils.dismissSafely(progressDialog);

        try {


            if (tag.equals(AREAS_TAG)) {
                // If the response carries a null list, size() below throws and the catch only logs
                // it; the picker handlers check for null before using the list.
                areas = ((AreaListResponse) response).getData();

                if (areas.size() == 0) {
                    AppUtils.showLongToast("No areas available.");
                }
            }


            if (tag.equals(ADD_ROUTE_TAG)) {

                // A successful route submission shows the confirmation text and closes the screen.
                AppUtils.showLongToastRes(R.string.add_route_success_msg);

                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure, for either request, closes the progress dialog and shows the server's
     * message.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object extraData) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());
    }

    void fetchAreas(boolean showProgress) {

        if (showProgress && progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("auth", session.getAuthKey());

        // The city id is appended straight onto the base URL, so the endpoint is selected per city
        // from the session.
        client.sendRequestFlagged(ApiUrls.AREAS_BY_CITY_URL + session.getCityId(), headers, AREAS_TAG, null, AreaListResponse.class);
    }


    /**
     * Bound to the submit button; a route is sent only when both areas have been chosen, and
     * otherwise a toast asks for them.
     */
    public void onClickSubmit(View view) {

        if((pickArea!= null) && (dropArea!= null))
        {
            submitRoute(true);
        }
        else {
            AppUtils.showLongToast("Please select areas.");
        }

    }


    /**
     * Opens a searchable list dialog for the drop-off area; with a null or empty list the tap does
     * nothing.
     */
    public void OnClickDropArea(View view) {

        try {
            if (areas != null && areas.size() > 0) {

                final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_D);
                View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);

                ((TextView) sheetView.findViewById(R.id.tvTitle)).setText("Select Drop Area");


                EditText searchBar = sheetView.findViewById(R.id.etSearch);
                searchBar.setVisibility(View.VISIBLE);

                RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
                recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
                recyclerView.setLayoutManager(layoutManager);

                // The adapter receives the previous drop index and the shared list; its callback
                // stores the chosen area, shows its name on the button and closes the dialog.
                final AreaAdapter adapter = new AreaAdapter(dropAreaIndex, areas, new AreaAdapter.AreaSelectListener() {
                    @Override
                    public void onAreaSelected(int index, Area selectedArea) {
                        dropAreaIndex = index;
                        dropArea = selectedArea;
                        dropAreaButton.setText(selectedArea.getName());
                        dialog.dismiss();
                    }
                });
                recyclerView.setAdapter(adapter);

                searchBar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke hands the whole current text to the adapter's filter,
                        // which narrows the shown areas.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });



                dialog.setContentView(sheetView);
                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Works like OnClickDropArea, except that it uses the pick-up fields and button.
     */
    public void OnClickPickArea(View view) {

        try {
            if (areas != null && areas.size() > 0) {

                final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_D);
                View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);

                ((TextView) sheetView.findViewById(R.id.tvTitle)).setText("Select Pick Area");


                EditText searchBar = sheetView.findViewById(R.id.etSearch);
                searchBar.setVisibility(View.VISIBLE);

                RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
                recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
                recyclerView.setLayoutManager(layoutManager);

                // Selection here updates only pickAreaIndex, pickArea and the pick button, leaving
                // the drop-off choice alone.
                final AreaAdapter adapter = new AreaAdapter(pickAreaIndex, areas, new AreaAdapter.AreaSelectListener() {

                    @Override
                    public void onAreaSelected(int index, Area selectedArea) {
                        pickAreaIndex = index;
                        pickArea = selectedArea;
                        pickAreaButton.setText(selectedArea.getName());
                        dialog.dismiss();
                    }
                });
                recyclerView.setAdapter(adapter);


                searchBar.addTextChangedListener(new TextWatcher() {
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

                dialog.setContentView(sheetView);
                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vote);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // context, progressDialog and session must be set before fetchAreas runs, because it uses
        // all three.
        context = this;
        progressDialog = AppUtils.createProgressDialog(context);

        session = SessionPrefs.getInstance();

        // The buttons are looked up before any picker can run, since the selection callbacks write
        // to them.
        pickAreaButton = findViewById(R.id.buttonPickArea);
        dropAreaButton = findViewById(R.id.buttonDropArea);

        fetchAreas(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home case calls finish() without a return, so execution falls into default
                // and the superclass result is still returned.
                finish();
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
