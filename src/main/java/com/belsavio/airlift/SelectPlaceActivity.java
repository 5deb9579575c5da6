/*
 * Lets the user pick a point on a map, either by typing a query and choosing an autocomplete
 * suggestion or by moving to the device location, and hands it back to the caller as a StopPoint
 * under the "location" extra. Text typed into the field schedules a debounced autocomplete
 * request, and its results fill the suggestion list. A tapped suggestion either moves the camera
 * straight to its coordinates or first fetches place details by id. The selectingPlace flag, set
 * whenever the camera is sent to a chosen or current location, stops the text watcher from
 * scheduling searches. Location access runs as a permission check, then a GoogleApiClient
 * connection, then a last-location lookup that centers the map.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LocationSearchAdapter;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.PlaceSuggestion;
import app.api.model.SingleTripResponse;
import app.api.model.StopPoint;
import app.api.model.TripListResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.ApplicationController;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.LocationHelper;
import com.belsavio.utils.SessionPrefs;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class SelectPlaceActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PairCallback {
    /**
     * Tags sent with each request and compared in onSuccess to tell autocomplete responses from
     * place-detail responses; searchTag is also used to cancel in-flight autocomplete requests
     * when a suggestion is tapped.
     */
    private final static Object searchTag = "search";
    private final static Object placeDetailTag = "place_detail";
    LocationSearchAdapter placesAdapter;
    EditText fromEditText;
    RecyclerView placesRecyclerView;
    Context context;
    Activity activity;
    SupportMapFragment mapFragment;
    GoogleMap map;
    ArrayList<PlaceSuggestion> places;
    Dialog progressDialog;
    SessionPrefs session;
    private GoogleApiClient apiClient;
    private Location lastLocation = null;
    /**
     * While true, the text watcher schedules no autocomplete; it is cleared only when the field
     * text is exactly three characters long.
     */
    boolean selectingPlace = false;
    boolean cameraMoved;
    /**
     * Point returned by onClickConfirm; this class sets it from a tapped suggestion's coordinates
     * or from a place-detail response.
     */
    StopPoint selectedLocation = null;
    private FusedLocationProviderClient locationClient;
    /**
     * The handler is bound to the thread that builds the activity, and the single searchRunnable
     * is reused so that removeCallbacks can cancel the pending search.
     */
    private Handler handler = new Handler();
    private Runnable searchRunnable = null;

    /**
     * When empty, the city header falls back to a name chosen from the session city id.
     */
    String cityFilter = "";

    public SelectPlaceActivity() {
        new Timer();
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extras) {
        AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(searchTag)) {
                TripListResponse searchResponse = (TripListResponse) response;

                if (searchResponse.getData() != null && searchResponse.getData().size() > 0) {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                    places.clear();
                    places.addAll(searchResponse.getData());
                    placesAdapter.notifyDataSetChanged();
                } else {
                    placesRecyclerView.setVisibility(View.GONE);
                    places.clear();
                    placesAdapter.notifyDataSetChanged();
                }
            }

            // A place-detail response becomes the selected point, and selectingPlace is set so the
            // watcher starts no new search before the camera moves to zoom level 15.
            if (tag.equals(placeDetailTag)) {
                SingleTripResponse detailResponse = (SingleTripResponse) response;
                selectedLocation = new StopPoint(detailResponse.getData().getLatitude(), detailResponse.getData().getLongitude());
                selectingPlace = true;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedLocation.getLat(), selectedLocation.getLng())
                        , 15));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onError(BaseResponse errorResponse, Object tag, Object extras) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(errorResponse.getMessage());
    }

    /**
     * Debounces typing: each call cancels the pending search and posts it again 1000 ms later, so
     * only the last change in a burst sends a request. For example, typing "Mal" then "Mall"
     * within a second sends one request, one second after "Mall". Queries shorter than 3
     * characters hide and clear the list instead.
     */
    private void scheduleAutocomplete(final String query) {
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }

        if (query.length() < 3) {
            placesRecyclerView.setVisibility(View.GONE);
            places.clear();
            placesAdapter.notifyDataSetChanged();
            return;
        }

        if (searchRunnable == null) {

            searchRunnable = new Runnable() {
                @Override
                public void run() {

                    // Reads the field when the runnable fires rather than using the query
                    // argument, because the runnable is built once and reused across calls.
                    String text = fromEditText.getText().toString();


                    NetworkClient client = new NetworkClient(context, SelectPlaceActivity.this);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_PLACES_API_TOKEN");
                    headers.put("text", text + "");
                    headers.put("auth", session.getAuthKey());
                    // The city header is cityFilter if set; otherwise it is "Lahore" when the
                    // session city id equals "1" ignoring case, and "Karachi" for any other id.
                    headers.put("city", "" + (cityFilter.isEmpty() ? (session.getCityId().equalsIgnoreCase("1") ? "Lahore" : "Karachi") : cityFilter));
                    // The text is URL-encoded in the query string but sent raw in the header; the
                    // reply reaches onSuccess under searchTag.
                    client.sendRequest(ApiUrls.PLACE_AUTOCOMPLETE_URL + "?input=" + Uri.encode(text), headers, searchTag,
                            null, TripListResponse.class);
                }
            };
        }

        handler.postDelayed(searchRunnable, 1000);
    }

    /**
     * Geocoder.getFromLocation blocks, so the lookup runs on a new thread and asks for at most one
     * address. The result list and the target field go to GeocodeResultUpdater on the UI thread.
     * On IOException nothing is posted to the UI thread.
     */
    void reverseGeocode(final EditText addressField,
                        final LatLng position) {
        new Thread(() -> {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(
                        position.latitude, position.longitude, 1);

                runOnUiThread(new GeocodeResultUpdater(SelectPlaceActivity.this, addresses, addressField));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Without fine-location permission this requests it with code 123 and returns. A grant in
     * onRequestPermissionsResult rebuilds the API client, whose onConnected calls back into this
     * method.
     */
    void requestCurrentLocation(boolean ignore) {
        if (ContextCompat.
                checkSelfPermission(SelectPlaceActivity.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(SelectPlaceActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,}, 123);

            return;
        }

        // A synchronous read from the connected client gives an immediate value, possibly null;
        // the fused client's asynchronous result below replaces it whenever that result is
        // non-null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        // Passing the activity ties the listener to its lifecycle. A non-null location centers the
        // map at zoom 15, but only once the map is ready; a null location schedules
        // LastLocationTimerTask 1500 ms later.
        locationClient.getLastLocation().addOnSuccessListener(this, location -> {
            AppUtils.logError("Success location", "Location done.");
            if (location != null) {
                AppUtils.logError(" location", "Location done.");

                lastLocation = location;
                if (map != null) {

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                            15));

                    map.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            } else {
                AppUtils.logError("Null location", "Location done.");
                // Retry shortly when no last location is available yet
                new Timer().schedule(new LastLocationTimerTask(SelectPlaceActivity.this), 1500);
            }
        });

        // Safe to enable the my-location layer here only because permission was confirmed at the
        // top of the method.
        if (map != null)
            map.setMyLocationEnabled(true);
    }

    /**
     * Checks the location permissions and connects the API client once granted.
     */
    private void checkLocationPermission() {
        // Below API 23 location permissions are granted at install, so the client is built
        // directly. From API 23 both coarse and fine must already be granted, or both are
        // requested under code 123.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            } else {
                buildApiClient();
            }
        } else {
            buildApiClient();
        }
    }

    /**
     * Each call disconnects the previous client and builds a new one in its place. Once connected,
     * onConnected checks location settings and fetches the current position.
     */
    private void buildApiClient() {
        if (apiClient != null)
            apiClient.disconnect();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        // onConnected follows asynchronously once connect succeeds, and onConnectionFailed is left
        // empty, so a failed connection simply ends the location flow.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Returns the selected location, named after the entered text, to the caller.
     *
     * @param view
     */
    public void onClickConfirm(android.view.View view) {
        // The launching intent is reused as the result, so any extras the caller passed go back
        // alongside "location". If this throws, the exception is printed and the activity stays
        // open.
        try {
            Intent intent = getIntent();

            selectedLocation.setName(fromEditText.getText().toString().trim());
            intent.putExtra("location", selectedLocation);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the map to the current device location.
     *
     * @param view
     */
    public void onClickMyLocation(android.view.View view) {
        // Sets the flag before the permission check, so any text change while moving to the
        // current location starts no search. Each tap rebuilds the API client and fetches the
        // location again.
        selectingPlace = true;
        checkLocationPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        activity = this;
        session = SessionPrefs.getInstance();
        Intent intent = getIntent();
        // The optional "name" extra becomes the screen title.
        if (intent.hasExtra("name")) {
            setTitle(intent.getStringExtra("name"));
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this);


        places = new ArrayList<>();
        placesRecyclerView = findViewById(R.id.recyclerViewSearch);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                linearLayoutManager.getOrientation());
        placesRecyclerView.addItemDecoration(dividerItemDecoration);
        placesRecyclerView.setLayoutManager(linearLayoutManager);

        fromEditText = findViewById(R.id.etFrom);
        fromEditText.setSelectAllOnFocus(true);
        fromEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field does nothing, so the list keeps its last suggestions.
                if (s.toString().isEmpty()) {
                    return;
                }

                // Reaching exactly three characters re-enables search after a selection. For
                // example, deleting a filled-in address down to "Gul" clears the flag, and "Gul"
                // is then searched.
                if (s.length() == 3) {
                    selectingPlace = false;
                }

                /*
                 * Don't call autocomplete on location selection.
                 */
                if (!selectingPlace) {
                    scheduleAutocomplete(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap cancels in-flight and pending searches so a late reply cannot reopen the list.
        // Suggestions whose location or coordinate list is missing or empty are resolved through
        // fetchPlaceDetails; otherwise the camera moves directly to them.
        placesAdapter = new LocationSearchAdapter(places, new LocationSearchAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(PlaceSuggestion location) {
                placesRecyclerView.setVisibility(View.GONE);
                ApplicationController.getInstance().cancelAll(searchTag);
                if (searchRunnable != null)
                    handler.removeCallbacks(searchRunnable);
                if (location.getLocation() == null || location.getLocation().getCoordinates() == null
                        || location.getLocation().getCoordinates().size() <= 0) {
                    fetchPlaceDetails(location);
                } else {
                    selectedLocation = new StopPoint(location.getLocation().getLatitude(), location.getLocation().getLongitude());
                    selectingPlace = true;
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedLocation.getLat(), selectedLocation.getLng())
                            , 15));
                }
            }
        });
        placesRecyclerView.setAdapter(placesAdapter);


        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // map stays null until this callback runs, which is why the location paths check it.
        // Permission checks and the camera-idle listener start only once the map exists.
        mapFragment.getMapAsync((googleMap) -> {
            map = googleMap;

            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            try {
                // setMapStyle returns false when the style fails to parse, while a missing raw
                // resource throws NotFoundException; both cases are only logged.
                if (!map
                        .setMapStyle(
                                MapStyleOptions
                                        .loadRawResourceStyle(context, R.raw.maps_style))) {
                    AppUtils.logError("Error", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                AppUtils.logError("Style Error",
                        "Can't find style. Error: " + e);
            }

            checkLocationPermission();
            map.setOnCameraIdleListener(new SelectPlaceCameraListener(this));
        });

    }

    /**
     * The place id is appended to the details URL, and the reply is handled in onSuccess under
     * placeDetailTag.
     */
    void fetchPlaceDetails(PlaceSuggestion location) {
        NetworkClient client = new NetworkClient(context, SelectPlaceActivity.this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "YOUR_PLACES_API_TOKEN");
        headers.put("auth", session.getAuthKey());
        client.sendRequest(ApiUrls.PLACE_DETAILS_URL + location.getPlaceId(), headers, placeDetailTag,
                null, SingleTripResponse.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Forwards destruction to the map fragment, disconnects the client, and removes any
        // pending search so it cannot fire after the activity is gone.
        mapFragment
                .onDestroy();
        if (apiClient != null)
            apiClient.disconnect();

        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        AppUtils.logError("Location Allowed",
                "onRequestPermissionsResult " + requestCode);
        // Code 123 is used by both permission requests. Only the first grant result is checked,
        // which is fine location in both request arrays.
        switch (requestCode) {
            case 123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buildApiClient();

                } else {

                    AppUtils
                            .showLongToast("You haven't assigned permission. Please assign location permission manually");
                }

                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapFragment
                .onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        /* Make sure location is enabled, then fetch the current location */

        LocationHelper helper = new LocationHelper(context);
        // requestCurrentLocation runs whatever the enabled result is.
        helper.checkLocationEnabled(new LocationHelper.GpsCallback() {
            @Override
            public void onResult(boolean enabled) {
                requestCurrentLocation(true);
            }
        });
    }
}
