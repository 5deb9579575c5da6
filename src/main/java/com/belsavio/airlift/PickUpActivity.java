/*
 * Lets the user choose a pickup area and then a stop inside it for a trip, shows the chosen stop
 * on a map, and hands the choices to DropActivity. onCreate reads the trip, date and optional
 * booking from the launching intent, starts the map loading asynchronously and requests the area
 * list at once. onSuccess stores the areas and centres the map on the first stop of the first
 * area. Picking an area replaces the stop list and clears any chosen stop, so a stop has to be
 * picked again after every area change. onClickNext needs both choices, and a "finish" result
 * coming back from the next screen closes this one too.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AreaAdapter;
import adapters.StopAdapter;
import app.api.callback.PairCallback;
import app.api.callback.StopIndexListener;
import app.api.model.Area;
import app.api.model.AreaListResponse;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.CustomerTrip;
import app.api.model.TripStop;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class PickUpActivity extends AppCompatActivity implements PairCallback {
    /**
     * Read from the "trip" extra in onCreate; its id is part of the pickup-areas URL and it is
     * forwarded to the next screen.
     */
    CustomerTrip trip;
    Dialog progressDialog;
    Button areaButton, stopButton;
    SessionPrefs session;
    MapView mapView;
    private GoogleMap map;
    /**
     * Sent as the date query value and forwarded unchanged; keeps its default when the intent has
     * no "date" extra.
     */
    String date = "";
    /**
     * Forwarded to the next screen only when the launching intent carried one.
     */
    Booking booking = null;
    Context context;
    /**
     * -1 marks that no stop is chosen and is handed to the stop pickers as the current row;
     * selectedAreaIndex has no initializer, so it starts at 0.
     */
    int selectedStopIndex = -1, selectedAreaIndex;
    /**
     * Request tag passed to NetworkClient and matched with equals in onSuccess to recognise the
     * area response.
     */
    private final static Object AREA_TAG = "area";
    ArrayList<Area> areas = new ArrayList<>();
    /**
     * Stops of the currently selected area; stays empty until an area is picked, so both stop
     * pickers do nothing or show a toast before that.
     */
    ArrayList<TripStop> stops = new ArrayList<>();
    Area selectedArea = null;
    TripStop selectedStop = null;
    /**
     * Single map marker, created on the first stop pick and only moved on later picks.
     */
    Marker marker = null;


    /**
     * Shows a bottom sheet listing the loaded areas; does nothing while the list is null or empty,
     * and any exception is only printed.
     */
    public void OnClickShowArea(View v) {
        try {
            if (areas != null && areas.size() > 0) {
                com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(PickUpActivity.this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);

                TextView textView = view.findViewById(R.id.tvTitle);
                // The sheet layout is shared with the stop picker, so the title is replaced here
                // for the area list.
                textView.setText("Select Area");
                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                // The adapter gets the current index so it can mark the previous choice; the
                // callback below runs when a row is tapped.
                AreaAdapter adapter = new AreaAdapter(selectedAreaIndex, areas, new AreaAdapter.AreaSelectListener() {
                    @Override
                    public void onAreaSelected(int index, Area area) {
                        selectedAreaIndex = index;
                        selectedArea = area;
                        areaButton.setText(selectedArea.getName());
                        // The stop row becomes visible only once an area has been chosen.
                        findViewById(R.id.llStop).setVisibility(View.VISIBLE);
                        stops = selectedArea.getStops();
                        // Clearing the stop, its label and its index stops a stop from the
                        // previous area from being sent with the new area.
                        selectedStop = null;
                        stopButton.setText("");
                        selectedStopIndex = -1;
                        dialog.dismiss();
                    }
                });
                recyclerView.setAdapter(adapter);

                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom sheet of the selected area's stops; tapping a row selects it and moves the
     * map, while the second listener opens the stop's image.
     */
    public void OnClickShowStops(View v) {
        try {
            if (stops != null && stops.size() > 0) {
                com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(PickUpActivity.this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);

                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                StopAdapter adapter = new StopAdapter(selectedStopIndex, stops, new StopAdapter.StopItemListener() {
                    @Override
                    public void onStopItemClick(int index, TripStop stop) {
                        selectedStopIndex = index;
                        selectedStop = stop;
                        stopButton.setText(selectedStop.getName());
                        // The selection is stored before the map check, so a pick made before the
                        // map is ready is kept but not drawn.
                        LatLng latLng = new LatLng(selectedStop.getLocation().getLat(), selectedStop.getLocation().getLng());
                        if (map != null) {
                            if (marker == null) {

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                marker = map.addMarker(markerOptions);

                            }
                            marker.setPosition(latLng);
                            // Zoom 14 is closer than the level 12 used for the starting view in
                            // onMapReady.
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));

                        }
                        dialog.dismiss();
                    }
                }, new StopAdapter.StopCheckListener() {
                    @Override
                    public void onStopChecked(TripStop stop) {

                        AppUtils.openImageViewer(context, stop.getImage());

                    }
                });
                recyclerView.setAdapter(adapter);

                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BaseResponse data, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(AREA_TAG)) {
                AreaListResponse response = (AreaListResponse) data;
                // The server list replaces the field wholesale, so the area sheet always shows the
                // latest response.
                areas = response.getData();
                if (areas.size() == 0) {
                    AppUtils.showLongToast("No pickup points available.");
                } else {
                    // The camera moves only when the first area has at least one stop and the map
                    // is already ready; otherwise the view stays where onMapReady put it.
                    if (areas.get(0).getStops() != null && areas.get(0).getStops().size() > 0) {
                        LatLng firstStop = new LatLng(areas.get(0).getStops().get(0).getLocation().getLat(), areas.get(0).getStops().get(0).getLocation().getLng());
                        if (map != null) {
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(firstStop, 14.0f));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the pickup areas; the dialog is shown only when asked for and not already visible.
     * For trip id 42, date value D and a true weekly flag, the URL ends in
     * 42/pickupAreas?date=D&weekly=true.
     */
    void loadPickupAreas(boolean show) {
        if (show && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> header = new HashMap<>();
        header.put("auth", session.getAuthKey());
        // The weekly flag is read from the launching intent each time and defaults to false.
        String weeklyParams = "&weekly=" + getIntent().getBooleanExtra("weekly", false);
        client.sendRequest(ApiUrls.pickupBaseUrl + trip.getId() + "/pickupAreas?date=" + date + weeklyParams, header, AREA_TAG, null, AreaListResponse.class);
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

    /**
     * Checks the area before the stop, so with neither chosen only the area message appears.
     */
    public void onClickNext(View v) {
        if (selectedArea == null) {
            AppUtils.showLongToast("Please select area.");
        } else if (selectedStop == null) {
            AppUtils.showLongToast("Please select stop.");
        } else {
            Intent intent = new Intent(context, DropActivity.class);
            intent.putExtra("trip", trip);
            intent.putExtra("area", selectedArea);
            intent.putExtra("stop", selectedStop);
            intent.putExtra("weekly", getIntent().getBooleanExtra("weekly", false));
            intent.putExtra("date", date);

            if (booking != null) {
                intent.putExtra("booking", booking);
            }
            // Request code 1 is the one onActivityResult listens for.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Second way to pick a stop, through a dialog from AppUtils; it updates the selection and map
     * exactly as the bottom sheet does and shows a toast when the area has no stops.
     */
    public void onClickStop(View v) {
        try {
            if (stops != null && stops.size() > 0) {
                AppUtils.showStopPicker(context, stops, selectedStopIndex, new StopIndexListener() {
                    @Override
                    public void onStopSelected(TripStop stop, int index) {
                        selectedStopIndex = index;
                        stopButton.setText(stop.getName());
                        selectedStop = stop;
                        LatLng latLng = new LatLng(stop.getLocation().getLat(), stop.getLocation().getLng());
                        if (map != null) {
                            if (marker == null) {

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                marker = map.addMarker(markerOptions);

                            }
                            marker.setPosition(latLng);
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));

                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    // The dialog's button listener adds no behaviour of its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                AppUtils.showLongToast("No stops available.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = AppUtils.createProgressDialog(context);
        AppUtils.logFirebaseEvent(context, "CLASSIC_SELECT_PICKUP_STOP");

        session = SessionPrefs.getInstance();
        Intent intent = getIntent();
        if (intent.hasExtra("trip")) {
            trip = (CustomerTrip) intent.getSerializableExtra("trip");
        }
        if (intent.hasExtra("date")) {
            date = intent.getStringExtra("date");
        }
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");
        }
        areaButton = findViewById(R.id.buttonArea);
        stopButton = findViewById(R.id.buttonStop);
        mapView = findViewById(R.id.mapView);
        // MapView needs the activity's onCreate forwarded before getMapAsync; the other lifecycle
        // methods below forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                LatLng startPoint = new LatLng(31.518993, 74.366200);
                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(startPoint, 12.0f));
                try {
                    // A style that fails to parse or a missing resource is only logged, and the
                    // map keeps its default look.
                    boolean success = map.setMapStyle(
                            com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(context, R.raw.maps_style));
                    if (!success) {
                        AppUtils.logError("Error", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    AppUtils.logError("Style Error", "Can't find style. Error: " + e);
                }
                // The my-location layer is turned on only when fine or coarse location is already
                // granted; no permission is requested here.
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);

            }
        });
        // Issued right away rather than after onMapReady, which is why onSuccess tolerates a null
        // map.
        loadPickupAreas(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * MapView needs each activity lifecycle event forwarded to it, which this method and the ones
     * after it do.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


}
