/*
 * Lets the user choose a pickup point and a drop-off point through two search fields laid over a
 * map, then hands both points to NewShiftActivity. Typing three or more characters in either field
 * schedules a debounced autocomplete request. Results fill the RecyclerView, and tapping one
 * writes the point into pickLocation or dropLocation, moves the camera there and posts a history
 * entry, asking for place details first when the suggestion has no coordinates. Network replies
 * return through onSuccess and onError and are routed by request tag. The flags suppressSearch,
 * selectingPlace and skipNextCameraIdle keep programmatic text and camera changes from being
 * treated as user input. Location follows a permission check, then connectLocationClient,
 * onConnected and requestCurrentLocation.
 */
package com.belsavio.airlift;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ai.belsavio.airlift.R;

import adapters.LocationSearchAdapter;
import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.Booking;
import app.api.model.PlaceSuggestion;
import app.api.model.SavedLocation;
import app.api.model.SavedLocationResponse;
import app.api.model.SingleTripResponse;
import app.api.model.StopPoint;
import app.api.model.TripListResponse;
import app.api.model.BaseResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ApplicationController;
import com.belsavio.utils.LocationHelper;
import com.belsavio.utils.LocationPicker;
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
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Serves as its own GoogleApiClient callback and as the PairCallback for every NetworkClient it
 * creates, so one onSuccess and one onError receive the search, history and place-detail replies.
 */
public class PickDropActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PairCallback {
    public SessionPrefs session;
    public Dialog progressDialog;
    Context context;
    SearchView fromSearch;
    CardView cardFrom, cardWhere;
    SearchView whereSearch;
    Button confirmButton;
    /**
     * True while the pickup field is the target. It decides which field and which point a
     * suggestion tap writes, and which label the confirm button shows. Pickup focus sets it to
     * hasFocus, the map callback sets it when a pickup point was passed in, and any text change in
     * the drop field clears it.
     */
    boolean pickupMode;
    RecyclerView recyclerView;
    LocationSearchAdapter adapter;
    /**
     * Stays null until a place, saved location, home, work or intent extra supplies it, and
     * returns to null when the pickup text is emptied. Confirming needs both points to be
     * non-null.
     */
    StopPoint pickLocation;
    StopPoint dropLocation;
    /**
     * Set only by useHomeLocation and useWorkLocation, and cleared on focus changes, on emptied
     * text and on suggestion taps.
     */
    boolean homeSelected = false;
    Booking booking = null;
    String cityName = "";
    String locality;
    /**
     * skipNextCameraIdle is raised before each camera move made for a chosen suggestion, place
     * detail, saved location, home or work, so the camera idle listener registered in onCreate can
     * tell that move apart from the user panning.
     */
    boolean skipNextCameraIdle, cameraMoved, pickConfirmed;
    /**
     * While true, typing does not start autocomplete. Suggestion taps and place-detail replies set
     * it after filling a field programmatically, and the text listeners clear it once the text is
     * exactly three characters long.
     */
    boolean suppressSearch;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    private GoogleApiClient googleApiClient;
    private Location lastLocation = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * onSuccess compares these tags with equals to decide how to cast and handle a reply.
     * SEARCH_TAG is also used to cancel autocomplete requests still in flight when a suggestion is
     * tapped.
     */
    private static final Object SEARCH_TAG = "search", ADD_HISTORY_TAG = "add_history", PLACE_DETAIL_TAG = "place_detail";
    private LocationPicker locationPicker = null;
    /**
     * Holds the main text of the last tapped suggestion. It becomes the history name when a
     * place-detail reply arrives later, so it must be set before fetchPlaceDetails is called.
     */
    private String lastQuery = "";
    boolean selectingPlace = false;
    /**
     * Holds the field that last had a focus change, or the drop field after any change to its
     * text. applySavedLocation, useHomeLocation and useWorkLocation write the pickup point only
     * when this is fromSearch, and write the drop point otherwise, including when it is null.
     */
    private SearchView activeSearch;
    private int animationDuration = 300; // Animation duration in milliseconds
    PickDropActivity hostActivity;
    /**
     * The adapter is built over this same list instance, so results are swapped in with clear and
     * addAll followed by notifyDataSetChanged rather than by assigning a new list.
     */
    ArrayList<PlaceSuggestion> places;
    boolean forceLocationCheck = false;
    private Handler handler = new Handler();
    /**
     * Created once and reposted. runAutocomplete removes any pending post before posting again,
     * which gives the 800 ms debounce.
     */
    private Runnable searchRunnable = null;
    /**
     * Counts how many times the pickup text has been emptied, so the removal event is logged only
     * on the first clear.
     */
    private int clearCount = 0;
    String selectedAddress = "";

    public PickDropActivity() {
        new Timer();
    }

    /**
     * Trims the query, so a field holding only spaces counts as empty in the emptiness checks.
     */
    private String getQueryText(SearchView sv) {
        return sv.getQuery().toString().trim();
    }

    /**
     * Reuses the view's existing layout params and reassigns them so the new height triggers a
     * relayout. The view must already have layout params.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Returns without any lookup when either coordinate is exactly 0. Geocoder.getFromLocation
     * blocks, so it runs on a fresh thread and hands its at most one address back to the UI thread
     * through AddressLookupTask. An IOException is only printed, and then no UI update happens.
     */
    void reverseGeocode(boolean clickedLocation, SearchView sv, LatLng latLng) {
        if (latLng.latitude == 0 || latLng.longitude == 0){
            return;
        }
        new Thread(() -> {
                    try {
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        runOnUiThread(new AddressLookupTask(this, addresses, sv));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        ).start();
    }

    /**
     * Animates the text size from 16 to 22 sp when the field gains focus and from 22 to 16 sp when
     * it loses focus. Elevation and background colour are not interpolated; each frame sets them
     * to their final value of 16 or 0 and focused or unfocused.
     */
    private void animateSearchFocus(boolean hasFocus, CardView cardView, SearchView sv, AutoCompleteTextView et) {
        float startTextSize = (hasFocus) ? 16.0f : 22.0f;
        float endTextSize = (hasFocus) ? 22.0f : 16.0f;

        ValueAnimator textSizeAnimator = ValueAnimator.ofFloat(startTextSize, endTextSize);
        textSizeAnimator.setDuration(animationDuration);
        textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                et.setTextSize(animatedValue);
                cardView.setCardElevation(hasFocus ? 16f : 0f);
                sv.setBackgroundColor(ContextCompat.getColor(hostActivity, hasFocus ? R.color.search_focused_bg_color : R.color.search_un_focused_bg_color));
            }
        });
        textSizeAnimator.start();
    }

    /**
     * Picks the pickup or drop views and runs the height and text animations over the same
     * duration. Heights come from dimension resources as pixels truncated to int. Any exception,
     * such as missing layout params, is caught and printed.
     */
    private void animateSearchHeight(boolean hasFocus, boolean isFromSearch) {
        try {
            int defaultHeight = (int) getResources().getDimension(R.dimen.search_view_default_height);
            int animationHeight = (int) getResources().getDimension(R.dimen.search_view_animation_height);
            if (isFromSearch) {
                SearchView sv = fromSearch;
                CardView cardView = cardFrom;
                AutoCompleteTextView et = sv.findViewById(R.id.search_src_text);

                // Growing always starts from the default height, but shrinking starts from the
                // current height. A shrink that interrupts a half-finished grow therefore
                // continues from wherever the view is, not from the full animation height.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(hasFocus ? defaultHeight : sv.getLayoutParams().height, hasFocus ? animationHeight : defaultHeight);
                animateSearchFocus(hasFocus, cardView, sv, et);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        setViewHeight(sv, animatedValue);
                    }
                });
                heightAnimator.setDuration(animationDuration);
                heightAnimator.start();
            } else {
                SearchView sv = whereSearch;
                CardView cardView = cardWhere;
                AutoCompleteTextView et = sv.findViewById(R.id.search_src_text);
                ValueAnimator heightAnimator = ValueAnimator.ofInt(hasFocus ? defaultHeight : sv.getLayoutParams().height, hasFocus ? animationHeight : defaultHeight);
                animateSearchFocus(hasFocus, cardView, sv, et);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        setViewHeight(sv, animatedValue);
                    }
                });
                heightAnimator.setDuration(animationDuration);
                heightAnimator.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without fine-location permission, this asks for it with code 123 and returns.
     * onRequestPermissionsResult then calls connectLocationClient, whose onConnected comes back
     * here. Past that check, the map camera centres on the device at zoom 15.
     */
    void requestCurrentLocation(boolean zoom) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            return;
        }
        // Reads the last location from the GoogleApiClient, which must be connected; onConnected
        // is the caller. The fused client's asynchronous reply below replaces this value when it
        // is non-null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        Task<Location> locationTask = fusedLocationClient.getLastLocation();

        locationTask.addOnSuccessListener(this, location -> {
            AppUtils.logError("Success location", "Location done.");
            if (location != null) {
                AppUtils.logError(" location", "Location done.");
                lastLocation = location;
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            } else {
                AppUtils.logError("Null location", "Location done.");
                // With no last location yet, PickDropLocationUpdateTask is scheduled 1500 ms later
                // on a Timer thread instead of on the UI thread.
                new Timer().schedule(new PickDropLocationUpdateTask(this), 1500);
            }
        });

        // The blue-dot layer needs location permission, which the check at the top has already
        // confirmed on this path.
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    private void setupSearchListeners() {
        // Runs on both gain and loss of pickup focus. Because pickupMode takes the value of
        // hasFocus, losing pickup focus switches the screen to drop-off mode and its button label.
        fromSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animateSearchHeight(hasFocus, true);

                pickupMode = hasFocus;
                activeSearch = fromSearch;

                homeSelected = false;

                if (locationPicker != null) {
                    locationPicker.showHistory(true);
                }

                if (pickupMode) {
                    confirmButton.setText("Confirm Pickup");

                    // The suggestion list is hidden only when the relevant field is empty, so
                    // results for text already typed stay visible.
                    if (getQueryText(fromSearch).isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                    }

                    // Recentres on the stored point for the mode now active, so switching fields
                    // shows that field's current choice.
                    if (pickLocation != null && googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
                    }
                } else {
                    confirmButton.setText("Confirm Dropoff");

                    if (getQueryText(whereSearch).isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                    }

                    if (dropLocation != null && googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
                    }
                }
            }
        });

        fromSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                if (locationPicker != null) {
                    if (query.isEmpty())
                        locationPicker.showHistory(true);
                }

                // Emptying the field drops the pickup point, so confirm stays blocked until a new
                // one is chosen. Returning true marks the change as handled, and no autocomplete
                // runs.
                if (query.isEmpty()) {
                    homeSelected = false;
                    pickLocation = null;
                    recyclerView.setVisibility(View.GONE);

                    if (clearCount == 0)
                        AppUtils.logFirebaseEvent(PickDropActivity.this, "REMOVE_PRESELECTED_PICKUP");

                    clearCount++;

                    return true;
                } else if (query.length() == 3) {
                    // Reaching exactly 3 characters clears suppressSearch and selectingPlace, so
                    // typing after a programmatic setQuery or a chosen suggestion starts
                    // autocomplete again. Below 3 characters runAutocomplete would not search
                    // anyway.
                    suppressSearch = false;
                    selectingPlace = false;
                }

                // Both flags must be clear before a search starts. For example, after a tap puts a
                // place name into the field, the resulting text change does not search for that
                // name again.
                if (!suppressSearch && !selectingPlace) {
                    runAutocomplete();
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // This listener is on the SearchView itself, separate from its query text focus, and only
        // resets homeSelected.
        whereSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                homeSelected = false;
            }
        });

        // Unlike the pickup listener, this one leaves pickupMode and the button label alone. Those
        // change when the pickup field loses focus or when the drop text changes.
        whereSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    activeSearch = whereSearch;
                    animateSearchHeight(hasFocus, false);

                    if (locationPicker != null) {
                        locationPicker.showHistory(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        whereSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Any drop text change, including setQuery calls from useHomeLocation,
                // useWorkLocation or applySavedLocation, forces drop mode and makes the drop field
                // the active one.
                pickupMode = false;
                activeSearch = whereSearch;

                if (locationPicker != null) {
                    if (query.isEmpty())
                        locationPicker.showHistory(true);
                }

                if (query.isEmpty()) {
                    homeSelected = false;
                    dropLocation = null;
                    recyclerView.setVisibility(View.GONE);
                }else if(query.length() == 3){
                    suppressSearch = false;
                    selectingPlace = false;
                }

                if (!suppressSearch && !selectingPlace) {
                    AppUtils.logError("etWhere", "text : " + query);
                    runAutocomplete();
                }

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    private void clearSearchBackgrounds() {
        AppUtils.hideSearchPlateBackground(fromSearch);
        AppUtils.hideSearchPlateBackground(whereSearch);
    }

    /**
     * Disconnects any earlier client first, so repeated calls from permission results or
     * retryLocation leave only one client connected. Registering this activity as the callback
     * leads to onConnected.
     */
    private void connectLocationClient() {
        if (googleApiClient != null)
            googleApiClient.disconnect();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);

        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        googleApiClient = builder.build();

        if (!googleApiClient.isConnected())
            googleApiClient.connect();
    }

    /**
     * Writes the saved place into the pickup point when the pickup field is active, and into the
     * drop point in every other case. The camera move needs googleMap, which is only set once the
     * map callback in onCreate has run.
     */
    public void applySavedLocation(SavedLocation data) {
        StopPoint stopPoint = new StopPoint(data.getLocation().getLatitude(), data.getLocation().getLongitude());
        // Raised before the camera move below so the next camera idle is known to come from this
        // choice.
        skipNextCameraIdle = true;

        if (activeSearch != null && activeSearch == fromSearch) {

            pickLocation = stopPoint;
            fromSearch.setQuery(data.getName(), false);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitudeFromCoordinates(), pickLocation.getLongitudeFromCoordinates()), 15));

        } else {
            dropLocation = stopPoint;

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
            whereSearch.setQuery(data.getName(), false);
        }
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        // The progress dialog is dismissed before any tag handling, whichever request finished. A
        // cast failure from a mismatched reply is caught by the outer catch.
        AppUtils.dismissSafely(progressDialog);

        try {

            // A saved history entry is added to the picker only when both the picker and the
            // returned data exist.
            if (tag.equals(ADD_HISTORY_TAG)) {
                SavedLocationResponse locationResponse = (SavedLocationResponse) response;
                if (locationPicker != null)
                    if (locationResponse.getData() != null)
                        locationPicker.insertHistoryItem(locationResponse.getData());
            }

            if (tag.equals(SEARCH_TAG)) {

                TripListResponse locationResponse = (TripListResponse) response;

                // Drops a late search reply if the active field was emptied while the request was
                // in flight. With no active field yet, the reply is still shown.
                if (activeSearch != null && getQueryText(activeSearch).isEmpty()) {
                    return;
                }

                // Non-empty results replace the list and hide history. An empty or missing list
                // hides the suggestions and shows history instead.
                if (locationResponse.getData() != null && locationResponse.getData().size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);

                    places.clear();
                    places.addAll(locationResponse.getData());
                    adapter.notifyDataSetChanged();

                    if (locationPicker != null) {
                        locationPicker.showHistory(false);
                    }
                } else {
                    if (locationPicker != null)
                        locationPicker.showHistory(true);

                    recyclerView.setVisibility(View.GONE);

                    places.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            // Place details arrive after a tap on a suggestion without coordinates. The target
            // here is chosen by drop-field focus, not by pickupMode. suppressSearch is set so
            // later text changes do not search again.
            if (tag.equals(PLACE_DETAIL_TAG)) {
                SingleTripResponse singleTripResponse = (SingleTripResponse) response;
                StopPoint placePoint;

                skipNextCameraIdle = true;
                if (!whereSearch.hasFocus()) {
                    placePoint = new StopPoint(singleTripResponse.getData().getLat(), singleTripResponse.getData().getLng());
                    pickLocation = placePoint;
                    suppressSearch = true;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
                } else {
                    placePoint = new StopPoint(singleTripResponse.getData().getLat(), singleTripResponse.getData().getLng());
                    dropLocation = placePoint;
                    suppressSearch = true;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
                }

                // Records the place under lastQuery, the suggestion text saved when it was tapped.
                addHistory(lastQuery, placePoint.getLatitudeFromCoordinates(), placePoint.getLongitudeFromCoordinates());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the details of one suggestion by appending its place id to the details URL. The
     * reply returns tagged PLACE_DETAIL_TAG to onSuccess.
     */
    void fetchPlaceDetails(PlaceSuggestion item) {
        AppUtils.logError("search", "detail");
        NetworkClient client = new NetworkClient(this.context, this);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Authorization", "YOUR_API_AUTHORIZATION_KEY");
        header.put("auth", session.getAuthToken());


        client.sendRequest(ApiUrls.PLACE_DETAILS_URL + item.getPlaceId(), header, PLACE_DETAIL_TAG, null, SingleTripResponse.class);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Posts a history entry with an empty cityId. Coordinates become strings by concatenation, so
     * 31.5 becomes "31.5" and a null Double becomes "null". The reply comes back tagged
     * ADD_HISTORY_TAG.
     */
    void addHistory(String query, Double lat, Double lng) {
        NetworkClient client = new NetworkClient(this.context, this);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Authorization", "YOUR_API_AUTHORIZATION_KEY");
        header.put("auth", session.getAuthToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("name", query);
        params.put("cityId", "");
        params.put("lat", lat + "");
        params.put("lng", lng + "");

        client.sendPostRequest(ApiUrls.ADD_HISTORY_URL, params, header, ADD_HISTORY_TAG, null, SavedLocationResponse.class, true);
    }

    /**
     * Does not check the tag, so a failed search, history or detail request dismisses the dialog
     * and shows the server message in the same way.
     */
    @Override
    public void onError(BaseResponse errorResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(errorResponse.getMessage());
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // requestCurrentLocation runs whether or not the location check reports location as
        // enabled.
        new LocationHelper(context).checkLocationEnabled(new LocationHelper.GpsCallback() {
            @Override
            public void onResult(boolean isEnabled) {
                requestCurrentLocation(true);
            }
        });
    }

    /**
     * Debounces autocomplete. Each call cancels the pending post and reposts it 800 ms later.
     * Typing "Mal" then "Mall" within 800 ms therefore sends a single request.
     */
    void runAutocomplete() {

        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }

        // The field to read is the pickup field if it has focus, and the drop field otherwise.
        SearchView sv = whereSearch;

        if (fromSearch.hasFocus()) {
            sv = fromSearch;
        }

        String query = sv.getQuery().toString();
        // Fewer than three characters, or the placeholder text set when a pickup point arrives in
        // the intent, clears the suggestions and leaves no request pending.
        if (query.length() < 3 || query.equalsIgnoreCase("From your location")) {
            recyclerView.setVisibility(View.GONE);
            places.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        if (searchRunnable == null) {
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the runnable fires, so the request carries the
                    // text as it stands after the delay, not as it stood when the request was
                    // scheduled.
                    SearchView sv = whereSearch;
                    if (fromSearch.hasFocus()) {
                        sv = fromSearch;
                    }
                    NetworkClient client = new NetworkClient(context, PickDropActivity.this);
                    HashMap<String, String> header = new HashMap<String, String>();
                    header.put("auth", session.getAuthToken());
                    header.put("Authorization", "dfsdf");
                    header.put("text", sv.getQuery() + "");
                    // The city header uses cityName when it is not empty. Otherwise, session city
                    // id "1" selects one built-in city name and any other id selects the other.
                    header.put("city", "" + (cityName.isEmpty() ? (session.getCityId().equalsIgnoreCase("1") ? "Lahore" : "Karachi") : cityName));

                    // Log the request without its credentials
                    HashMap<String, String> loggedHeader = new HashMap<String, String>(header);
                    loggedHeader.remove("auth");
                    loggedHeader.remove("Authorization");
                    AppUtils.logError("header", "" + new Gson().toJson(loggedHeader));

                    client.sendRequest(ApiUrls.PLACE_AUTOCOMPLETE_URL, header, SEARCH_TAG, null, TripListResponse.class);
                }
            };
        }

        handler.postDelayed(searchRunnable, 800L);
    }

    /**
     * Only request code 1, used when launching NewShiftActivity, is handled. If that screen
     * returned a "finish" extra, the extra is copied into this activity's own result and this
     * screen closes too. data must be non-null for hasExtra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("finish")) {
                    Intent intent = getIntent();
                    intent.putExtra("finish", data.getBooleanExtra("finish", true));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * First moves focus to the side that is still missing. For example, in pickup mode with no
     * drop point set, the drop field gets focus. It then returns unless both points are set.
     */
    public void onClickConfirmPickDrop(View view) {
        if (pickupMode) {
            if (dropLocation == null) {
                whereSearch.requestFocus();
            }
        } else {
            if (pickLocation == null) {
                fromSearch.requestFocus();
            }
        }

        if (pickLocation == null || dropLocation == null) {
            return;
        }

        // The names come from the field texts at confirm time, so text edited after a place was
        // chosen overrides the name the point would otherwise carry.
        pickLocation.setName(fromSearch.getQuery().toString());
        dropLocation.setName(whereSearch.getQuery().toString());

        Intent intent = new Intent(context, NewShiftActivity.class);
        intent.putExtra("pick", pickLocation);
        intent.putExtra("drop", dropLocation);

        if (booking != null)
            intent.putExtra("booking", booking);

        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_pick_drop);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }

        // context and hostActivity must be set before the progress dialog, the network clients and
        // the animations use them.
        context = this;
        hostActivity = this;

        // The list has to exist before the adapter is built over it below.
        places = new ArrayList<>();
        session = SessionPrefs.getInstance();

        progressDialog = AppUtils.createProgressDialog(this.context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        AppUtils.logFirebaseEvent(context, "GALAXY_CHOOSE_PICKUP_DROPOFF");

        fromSearch = findViewById(R.id.etSearchFrom);
        whereSearch = findViewById(R.id.etSearchWhere);
        confirmButton = findViewById(R.id.buttonConfirm);
        recyclerView = findViewById(R.id.recyclerViewSearch);
        cardFrom = findViewById(R.id.cardFrom);
        cardWhere = findViewById(R.id.cardWhere);

        // The listeners are attached only after the views are found. Later setQuery and
        // requestFocus calls in this method already trigger them.
        setupSearchListeners();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LocationSearchAdapter(places, new LocationSearchAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(PlaceSuggestion data) {
                try {

                    selectingPlace = true;
                    ApplicationController.getInstance().cancelPendingRequests(SEARCH_TAG);
                    if (searchRunnable != null)
                        handler.removeCallbacks(searchRunnable);
                    homeSelected = false;
                    recyclerView.setVisibility(View.GONE);
                    suppressSearch = true;

                    if (pickupMode) {
                        fromSearch.setQuery(data.getMainText(), false);
                    } else {
                        whereSearch.setQuery(data.getMainText(), false);
                    }

                    lastQuery = data.getMainText();

                    if (data.getLocation() != null && data.getLocation().getCoordinates() != null && data.getLocation().getCoordinates().size() > 0) {
                        // The camera follows the chosen place; its idle event must not rename it.
                        skipNextCameraIdle = true;

                        if (pickupMode) {
                            pickLocation = new StopPoint(data.getLocation().getFirstCoordinate(), data.getLocation().getSecondCoordinate());
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
                        } else {
                            dropLocation = new StopPoint(data.getLocation().getFirstCoordinate(), data.getLocation().getSecondCoordinate());
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
                        }

                        StopPoint stopPoint = data.getLocation();
                        addHistory(data.getMainText(), stopPoint.getFirstCoordinate(), stopPoint.getSecondCoordinate());
                    } else {
                        fetchPlaceDetails(data);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(PickDropActivity.this);
                return false;
            }
        });

        Intent sent = getIntent();

        if (sent.hasExtra("pick")) {
            // Intent extras are read as Serializable, so StopPoint and Booking have to implement
            // it. A passed pickup point fills the field with the placeholder text that
            // runAutocomplete ignores.
            pickLocation = (StopPoint) sent.getSerializableExtra("pick");
            fromSearch.setQuery("From your location", false);
            fromSearch.requestFocus();
        }

        if (sent.hasExtra("drop")) {
            dropLocation = (StopPoint) sent.getSerializableExtra("drop");
        }

        if (sent.hasExtra("booking")) {
            booking = (Booking) sent.getSerializableExtra("booking");
        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The lambda parameter hides the field, so the field is assigned through the outer
        // instance. Until this callback runs, googleMap is null and the methods that move the
        // camera without a null check would fail.
        mapFragment.getMapAsync(googleMap -> {
            PickDropActivity.this.googleMap = googleMap;
            PickDropActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            PickDropActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            PickDropActivity.this.googleMap.getUiSettings().setCompassEnabled(false);

            // A pickup point passed in the intent puts the screen in pickup mode and centres the
            // map on that point at zoom 15.
            if (PickDropActivity.this.googleMap != null && pickLocation != null) {
                pickupMode = true;
                PickDropActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
                PickDropActivity.this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            }

            try {
                boolean success = PickDropActivity.this.googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(context, R.raw.maps_style));

                if (!success) {
                    AppUtils.logError("Error", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                AppUtils.logError("Style Error", "Can't find style. Error: " + e);
            }

            // The permission check starts the chain that centres the map on the device, so it runs
            // only after the map exists.
            checkLocationPermission();

            // Inside the lambda, this refers to the activity, which is handed to the camera idle
            // listener.
            PickDropActivity.this.googleMap.setOnCameraIdleListener(new PickDropCameraListener(this));
        });

        // The history panel is built over its container and initialised before the search fields
        // take focus, so the focus listeners find it non-null.
        locationPicker = new LocationPicker(PickDropActivity.this, findViewById(R.id.containerHistory));
        locationPicker.init();

        clearSearchBackgrounds();

        // The drop field requests focus last and so takes it from the pickup field, firing the
        // pickup focus listener for both the gain and the loss.
        fromSearch.requestFocus();
        whereSearch.requestFocus();
    }

    @Override
    protected void onDestroy() {

        // Removes any pending autocomplete post so it cannot fire after the activity is gone, then
        // disconnects the location client.
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        if (googleApiClient != null)
            googleApiClient.disconnect();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes this screen, and the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logError("Location Allowed", "onRequestPermissionsResult " + requestCode);
        // Code 123 is shared by requestCurrentLocation and checkLocationPermission. Only the first
        // result is checked, which is fine location in both requests.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectLocationClient();
            } else {
                AppUtils.showLongToast("You haven't assigned permission. Please assign location permission manually from Setting >  App > Commuto");
            }
        }
    }

    /**
     * Below API 23 there are no runtime permissions, so the client connects at once. From API 23
     * on, it connects only when both coarse and fine location are granted, and otherwise asks for
     * both.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            {
                connectLocationClient();
            }
        } else {
            ActivityCompat.requestPermissions(PickDropActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }
    }

    /**
     * Does nothing without a logged-in user. Without a home location, it offers a dialog whose OK
     * opens RoutePrefActivity with "home" set to true and whose cancel does nothing. Otherwise it
     * fills the active side with "Home" and sets homeSelected.
     */
    public void useHomeLocation() {

        if (session.getUser() == null) {
            return;
        }

        if (session.getUser().getHomeLocation() == null) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.no_home_location_message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, RoutePrefActivity.class);
                            intent.putExtra("home", true);
                            startActivity(intent);
                        }
                    }) // The dialog is automatically dismissed when a dialog button is clicked.
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return;
        }

        else {
            skipNextCameraIdle = true;
            if (activeSearch != null && activeSearch == fromSearch) {
                pickLocation = new StopPoint(session.getUser().getHomeLocation().getFirstCoordinate(), session.getUser().getHomeLocation().getSecondCoordinate());
                fromSearch.setQuery("Home", false);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
            } else {
                dropLocation = new StopPoint(session.getUser().getHomeLocation().getFirstCoordinate(), session.getUser().getHomeLocation().getSecondCoordinate());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
                whereSearch.setQuery("Home", false);
            }

            homeSelected = true;
        }
    }

    /**
     * Follows the shape of useHomeLocation. When no work location exists, it shows the same
     * message text and starts RoutePrefActivity with the same "home" extra. homeSelected is set
     * here as well, before the camera moves.
     */
    public void useWorkLocation() {

        if (session.getUser() == null) {
            return;
        }

        if (session.getUser().getWorkLocation() == null) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.no_home_location_message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, RoutePrefActivity.class);
                            intent.putExtra("home", true);
                            startActivity(intent);
                        }
                    }) // The dialog is automatically dismissed when a dialog button is clicked.
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return;
        } else {

            homeSelected = true;
            skipNextCameraIdle = true;

            if (activeSearch != null && activeSearch == fromSearch) {
                pickLocation = new StopPoint(session.getUser().getWorkLocation().getFirstCoordinate(), session.getUser().getWorkLocation().getSecondCoordinate());
                fromSearch.setQuery("Work", false);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pickLocation.getLatitude(), pickLocation.getLongitude()), 15));
            } else {
                dropLocation = new StopPoint(session.getUser().getWorkLocation().getFirstCoordinate(), session.getUser().getWorkLocation().getSecondCoordinate());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude()), 15));
                whereSearch.setQuery("Work", false);
            }
        }
    }

    /**
     * Raises forceLocationCheck and reruns the permission check. When permission is held, this
     * reconnects the location client and so requests the location again.
     */
    public void retryLocation() {
        forceLocationCheck = true;
        checkLocationPermission();
    }

    /**
     * Leaves pickupMode unchanged unless the drop field has focus.
     */
    public void clearPickupMode() {
        if (whereSearch.hasFocus()) {
            pickupMode = false;
        }
    }
}
