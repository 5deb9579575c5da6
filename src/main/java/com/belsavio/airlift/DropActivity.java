/*
 * Lets a rider pick a dropoff area and stop for a trip whose pickup stop was chosen on an earlier
 * screen, and marks the chosen stop on a map. onCreate reads the trip, pickup area and stop, date,
 * booking and weekly flag from the launch intent, requests the dropoff areas for that pickup stop,
 * and sets up the MapView asynchronously. Responses come back through onSuccess, tagged AREA_KEY
 * for the area list or PRICE_KEY for weekly pricing. Picking an area replaces the stop list and
 * clears the chosen stop; picking a stop moves a single reused marker. onClickNext goes straight
 * to ConfirmRideActivity, or for weekly rides first fetches prices and continues only if a seat is
 * free.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AreaAdapter;
import adapters.StopAdapter;
import app.api.callback.AreaIndexListener;
import app.api.callback.PairCallback;
import app.api.callback.StopIndexListener;
import app.api.model.Area;
import app.api.model.AreaListResponse;
import app.api.model.AvailabilityInfo;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.CustomerTrip;
import app.api.model.TripStop;
import app.api.model.WeeklyPriceResponse;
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
import java.util.List;

public class DropActivity extends AppCompatActivity implements PairCallback {
    Context context;
    /**
     * Starts at 0 and is handed to the area pickers as the current position; it changes only when
     * the user picks an area.
     */
    int selectedAreaIndex;
    /**
     * -1 means no stop is chosen. It is reset to -1 whenever a new area is picked and is handed to
     * the stop pickers as the current position.
     */
    int selectedStopIndex = -1;
    ArrayList<Area> areas = new ArrayList<>();
    ArrayList<TripStop> stops = new ArrayList<>();
    Area selectedArea;
    TripStop selectedStop;
    CustomerTrip trip;
    SessionPrefs userSession;
    /**
     * Pickup area and stop from the launch intent. They are forwarded unchanged to the confirm
     * screen, and initialStop's id is needed to request dropoff areas.
     */
    Area initialArea = null;
    TripStop initialStop = null;
    /**
     * Set when the user taps the area button before any areas are loaded, so onSuccess opens the
     * picker as soon as they arrive.
     */
    boolean areaRequested = false;
    Dialog progressDialog;
    String date = "";
    Booking booking = null;
    Button areaButton;
    Button stopButton;

    /**
     * Read from the launch intent. When true, Next fetches weekly prices before moving on to the
     * weekly confirm screen.
     */
    private boolean weekly = false;
    private static final Object PRICE_KEY = "price_";


    private GoogleMap googleMap;
    MapView mapView;
    /**
     * Created on the first stop pick after the map is ready, then moved on later picks, so the map
     * shows at most one stop marker.
     */
    Marker marker = null;


    /**
     * Sends the pickup pair as "area"/"stop" and the dropoff pair as "drop_area"/"drop_stop".
     * booking and weekly_price are added only when non-null, so the receiver can test for them
     * with hasExtra. Request code 1 is the one onActivityResult checks for the "finish" signal.
     */
    private void startConfirmActivity(boolean isWeekly, WeeklyPriceResponse weeklyPrice) {
        Intent intent = new Intent(context, isWeekly ? ConfirmRideWeeklyActivity.class : ConfirmRideActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("area", initialArea);
        intent.putExtra("stop", initialStop);
        intent.putExtra("drop_area", selectedArea);
        intent.putExtra("drop_stop", selectedStop);
        intent.putExtra("weekly", isWeekly);
        intent.putExtra("date", date);
        if (booking != null) {
            intent.putExtra("booking", booking);
        }
        if (weeklyPrice != null) {
            intent.putExtra("weekly_price", weeklyPrice);
        }
        startActivityForResult(intent, 1);
    }


    /**
     * Bottom-sheet version of onClickArea with the same effects: the new area's stops replace the
     * list and the stop row becomes visible.
     */
    public void OnClickShowArea(View v) {
        try {
            if (areas != null && areas.size() > 0) {
                final com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                tvTitle.setText("Select Area");
                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new AreaAdapter(selectedAreaIndex, areas, (position, area) -> {
                    selectedAreaIndex = position;
                    selectedArea = area;
                    areaButton.setText(selectedArea.getName());
                    findViewById(R.id.llStop).setVisibility(View.VISIBLE);
                    stops = selectedArea.getStops();
                    // Clearing the stop and its index keeps a stop from the previous area from
                    // being submitted together with the newly chosen area.
                    selectedStop = null;
                    stopButton.setText("");
                    selectedStopIndex = -1;
                    dialog.dismiss();
                }));
                dialog.setContentView(view);
                dialog.show();
            } else {
                AppUtils.showLongToast("No dropoff points available.");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Nothing opens, and no message is shown, when stops is empty or null, for example before any
     * area is chosen or when the area has no stops.
     */
    public void OnClickShowStops(View v) {
        try {
            if (stops != null && stops.size() > 0) {
                final com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_stop, null, false);
                RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(new StopAdapter(selectedStopIndex, stops, new StopAdapter.StopItemListener() {
                    @Override
                    public void onStopItemClick(int position, TripStop stop) {
                        selectedStopIndex = position;
                        selectedStop = stop;
                        stopButton.setText(selectedStop.getName());
                        // The position is built before the map check, so a stop can still be
                        // selected while the map is loading; only the marker and camera update are
                        // skipped.
                        LatLng latLng = new LatLng(selectedStop.getLocation().getLatitude(), selectedStop.getLocation().getLongitude());
                        if (googleMap != null) {
                            if (marker == null) {
                                MarkerOptions options = new MarkerOptions();
                                options.position(latLng);
                                marker = googleMap.addMarker(options);
                            }
                            marker.setPosition(latLng);
                            // Zoom 14 brings the view in closer than the 12 used for the default
                            // position in onMapReady.
                            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 14f));
                        }
                        dialog.dismiss();
                    }
                }, new StopAdapter.StopCheckListener() {
                    @Override
                    public void onStopChecked(TripStop stop) {
                        // The second listener opens the stop's image in the viewer without
                        // changing the selection.
                        AppUtils.openImageViewer(context, stop.getImage());
                    }
                }));
                dialog.setContentView(view);
                dialog.show();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BaseResponse container, Object requestTag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (requestTag.equals(AREA_KEY)) {
                // If the server sends no list, areas becomes null and size() throws into the
                // catch; the click handlers' null checks then treat this as having no areas, and
                // onClickArea requests them again.
                areas = ((AreaListResponse) container).getData();
                if (areas.size() == 0) {
                    AppUtils.showLongToast("No dropoff points available.");
                } else {
                    // Centers the camera on the first stop of the first area without placing a
                    // marker. If the map is not ready yet, the camera stays at the default set in
                    // onMapReady.
                    if (areas.get(0).getStops() != null && areas.get(0).getStops().size() > 0) {
                        LatLng latLng = new LatLng(areas.get(0).getStops().get(0).getLocation().getLatitude(), areas.get(0).getStops().get(0).getLocation().getLongitude());

                        if (googleMap != null) {
                            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 14f));
                        }
                    }
                }
                // Reopens the picker the user asked for before the list arrived; onClickArea
                // accepts null because it never reads its view.
                if (areaRequested) {
                    if (areas.size() > 0)
                        onClickArea(null);
                }
            }
            if (requestTag.equals(PRICE_KEY)) {
                WeeklyPriceResponse response = (WeeklyPriceResponse) container;

                // at least one day of the week must still have a free seat
                boolean hasSeat = false;

                // A missing data object or availability list counts as no seats. Otherwise the
                // loop stops at the first day with a seat; for seats 0, 0, 2 it stops at the third
                // day.
                if (response.getData() != null && response.getData().getAvailabilities() != null) {
                    for (AvailabilityInfo availabilityInfo : response.getData().getAvailabilities()) {
                        if (availabilityInfo.getAvailableSeats() > 0) {
                            hasSeat = true;
                            break;
                        }
                    }
                }

                if (!hasSeat) {
                    AppUtils.showLongToastRes(R.string.seats_not_available_weekly_message);
                    // The user stays on this screen with the dialog already closed and can pick
                    // another stop.
                    return;
                }

                List<AvailabilityInfo> availabilities = response.getData().getAvailabilities();
                // Price is requested only from the weekly branch of onClickNext, so weekly is true
                // here and the weekly confirm screen opens with the prices attached.
                startConfirmActivity(weekly, response);

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Builds the query by plain string joining, with isDirection fixed at 0 and seatCount at 1.
     * For trip T1, pickup P1 and drop D1 it appends
     * "T1&pickUpStopId=P1&dropOffStopId=D1&isDirection=0&seatCount=1" to WEEKLY_PRICE_URL.
     */
    void loadWeeklyPrice(String tripId, String pickupStop, String dropStop) {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", userSession.getAuthKey());
        String endPoint = ApiUrls.WEEKLY_PRICE_URL + tripId + "&pickUpStopId=" + pickupStop + "&dropOffStopId=" + dropStop + "&isDirection=" + 0 + "&seatCount=" + 1;
        client.sendRequest(endPoint, headers, PRICE_KEY, null, WeeklyPriceResponse.class);
    }

    /**
     * trip and initialStop must both be set, since their ids are read directly. The pickup stop id
     * goes both in a header and in the query, and weekly is read again from the intent. For trip
     * T1 and stop P1 the path is TRIPS_URL + "T1/dropoffAreas?pickupStopId=P1&weekly=false".
     */
    void loadDropoffAreas(boolean showProgress) {
        if (showProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient client = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", userSession.getAuthKey());
        headers.put("pickupStopId", initialStop.getId());
        String weeklyArg = "&weekly=" + getIntent().getBooleanExtra("weekly", false);
        client.sendRequest(ApiUrls.TRIPS_URL + trip.getId() + "/dropoffAreas?pickupStopId=" + initialStop.getId() + weeklyArg, headers, AREA_KEY, null, AreaListResponse.class);
    }

    @Override
    public void onError(BaseResponse container, Object requestTag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(container.getMessage());
        // On 401 the login status is cleared and the task is rebuilt from SplashActivity, the same
        // handling as the other PairCallback screens.
        if (container.getCode() == 401) {
            userSession.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * When the confirm screen returns OK with a "finish" extra, this screen returns OK with
     * finish=true to its own caller and closes, so the signal passes back through each screen in
     * the flow. Any other result leaves the user here to change the dropoff.
     */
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
     * Tag for the dropoff-area request. It is static, so onSuccess above can use it even though it
     * is declared later.
     */
    private static final Object AREA_KEY = "area";

    /**
     * Opens the dialog picker when areas are loaded. Otherwise it records the request and fetches
     * them, and onSuccess calls this method again with a null view once they arrive.
     */
    public void onClickArea(View view) {
        try {
            if (areas != null && areas.size() > 0) {
                AppUtils.showAreaPicker(context, areas, selectedAreaIndex, new AreaIndexListener() {
                    @Override
                    public void onAreaSelected(Area area, int index) {
                        selectedAreaIndex = index;
                        selectedArea = area;
                        areaButton.setText(selectedArea.getName());
                        // As in the bottom-sheet picker, changing area drops the old stop, and the
                        // stop list is replaced with the new area's stops.
                        selectedStop = null;
                        selectedStopIndex = -1;
                        findViewById(R.id.llStop).setVisibility(View.VISIBLE);
                        stopButton.setText("");
                        stops = selectedArea.getStops();
                    }
                });
            } else {
                areaRequested = true;
                loadDropoffAreas(true);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Both an area and a stop must be chosen. For weekly rides each stop falls back to
     * getRawStopId when getId is null; non-weekly rides skip pricing and pass no weekly_price.
     */
    public void onClickNext(View view) {
        if (selectedArea == null) {
            AppUtils.showLongToast("Please select area.");
            return;
        }
        if (selectedStop == null) {
            AppUtils.showLongToast("Please select stop.");
            return;
        }
        if (weekly) {
            loadWeeklyPrice(trip.getId(), initialStop.getId() != null ? initialStop.getId() : initialStop.getRawStopId(), selectedStop.getId() != null ? selectedStop.getId() : selectedStop.getRawStopId());
        } else {
            startConfirmActivity(weekly, null);
        }

    }

    /**
     * Dialog version of the bottom-sheet stop picker with the same marker and camera handling;
     * unlike OnClickShowStops, it shows a toast when there are no stops.
     */
    public void onClickStop(View view) {
        try {
            if (stops != null && stops.size() > 0) {
                AppUtils.showStopPicker(context, stops, selectedStopIndex, new StopIndexListener() {
                    @Override
                    public void onStopSelected(TripStop stop, int index) {
                        selectedStopIndex = index;
                        stopButton.setText(stop.getName());
                        selectedStop = stop;
                        LatLng latLng = new LatLng(stop.getLocation().getLatitude(), stop.getLocation().getLongitude());
                        if (googleMap != null) {
                            if (marker == null) {
                                MarkerOptions options = new MarkerOptions();
                                options.position(latLng);
                                marker = googleMap.addMarker(options);
                            }
                            marker.setPosition(latLng);
                            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 14f));
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                AppUtils.showLongToast("No stops available.");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = AppUtils.createProgressDialog(context);
        AppUtils.logFirebaseEvent(context, "CLASSIC_SELECT_DROPOFF_STOP");
        userSession = SessionPrefs.getInstance();
        areaButton = findViewById(R.id.buttonArea);
        stopButton = findViewById(R.id.buttonStop);
        Intent intent = getIntent();
        weekly = intent.getBooleanExtra("weekly", false);
        if (intent.hasExtra("trip")) {
            trip = (CustomerTrip) intent.getSerializableExtra("trip");
        }
        if (intent.hasExtra("area")) {
            initialArea = (Area) intent.getSerializableExtra("area");
        }
        if (intent.hasExtra("stop")) {
            initialStop = (TripStop) intent.getSerializableExtra("stop");
        }
        if (intent.hasExtra("date")) {
            date = intent.getStringExtra("date");
        }
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");
        }
        // This must run after the extras are read, since it uses trip, initialStop and the weekly
        // extra. It starts before the map exists, so its response may arrive before or after
        // onMapReady.
        loadDropoffAreas(true);
        mapView = findViewById(R.id.mapView);

        // The MapView gets the saved state here, and the lifecycle overrides below forward every
        // later event to it.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Until this assignment, every map update elsewhere is skipped by its null check.
                googleMap = map;
                // default camera position until the dropoff stops are loaded
                LatLng latLng = new LatLng(24.8604319, 67.0018488);
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));

                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(
                                    context, R.raw.maps_style));

                    // setMapStyle returns false when the style JSON can't be parsed; the map still
                    // shows with default styling.
                    if (!success) {
                        AppUtils.logError("Error", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    AppUtils.logError("Style Error", "Can't find style. Error: " + e);
                }
                // The my-location layer is turned on only if fine or coarse location is already
                // granted; this code never asks for permission.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                } else {
                    googleMap.setMyLocationEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * MapView has to receive each of these lifecycle callbacks to start, pause and release its
     * resources along with the activity.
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
