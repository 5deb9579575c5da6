/*
 * Shows one booking's trip: the bus, the pickup and drop-off stops on a map, the driver's live
 * position with its trail, progress over the last stops and an ETA to the pickup stop. A booking
 * comes either as a serialized intent extra or is fetched by id; the fetched booking's response
 * draws the map markers and then opens a socket room for the driver's trip. Socket location events
 * and REST fallbacks (trail history, latest position) both feed the shared booking, stops,
 * latestLocation, driverMarker and routeLine fields. Every REST result comes back through
 * onSuccess or onError and is routed by its request tag. A handler task polls REST whenever socket
 * updates go quiet for longer than staleThresholdMs.
 */
package com.belsavio.airlift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ai.belsavio.airlift.R;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingResponse;
import app.api.model.LocationsResponse;
import app.api.model.StopPoint;
import app.api.model.StopPointListResponse;
import app.api.model.TripStop;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ProblemReportHelper;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;

public class TripDetailActivity extends AppCompatActivity implements PairCallback {

    /**
     * Request tags are compared with equals in onSuccess and onError, so the string content picks
     * the branch that handles each response.
     */
    private static final Object TAG_BOOKING = "booking";
    private static final Object TAG_TRAIL = "trail";
    private static final Object TAG_LIVE_TRACK = "live_track";
    private static final Object TAG_CHECK_IN = "iamin";
    View stopMissedButton, iAmInButton;
    Booking booking;
    Context context;
    GoogleMap googleMap;
    Marker driverMarker;
    Dialog progressDialog;
    SessionPrefs session;
    StopPoint latestLocation;
    SupportMapFragment mapFragment;
    private ProblemReportHelper bookingActions;
    private Socket socket;
    /**
     * Kept so that disconnectSocket can remove exactly this listener; it stays empty until
     * connectSocket builds it from the driver trip id.
     */
    String locationEvent = "";
    /**
     * Set to false once the pickup stop is crossed, which stops every later location update from
     * recomputing the ETA.
     */
    boolean trackingEnabled = true;
    /**
     * Holds every point drawn so far; drawRoute replaces it with the trail history and
     * extendRouteLine appends to it.
     */
    PolylineOptions routeLine = null;
    private Handler handler = new Handler();
    /**
     * Used both as the polling period of staleCheckTask and as the age at which the last socket
     * update counts as stale.
     */
    private int staleThresholdMs = 8000; // 8 seconds
    /**
     * Updated on each socket location event; it starts at construction time, so a check that runs
     * before any event measures from then.
     */
    long lastUpdateMillis = System.currentTimeMillis();
    /**
     * Each run compares the time since the last socket event with the threshold and, if it is
     * older, asks REST for the latest position. It then schedules itself again, so it repeats
     * until onDestroy removes it. Example: last event at 0 ms, checks at 8000 ms (8000 is not over
     * 8000, no request) and at 16000 ms (request sent).
     */
    Runnable staleCheckTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (now - lastUpdateMillis > staleThresholdMs) {
                loadLatestLocation(booking.getCustomerTrip().getDriverTrip().getId());
            }
            handler.postDelayed(this, staleThresholdMs);
        }
    };

    /**
     * Stops tracked for the "CROSSED" state; after a booking loads this can be the booking's own
     * last-stops list, so marking a stop here also changes what updateStopIndicators reads.
     */
    ArrayList<TripStop> stops = new ArrayList<>();

    /**
     * Returns a compass heading in degrees, clockwise from north, from the quadrant of the move
     * plus the arctangent of the longitude change over the latitude change. Example: (0,0) to
     * (1,1) gives atan(1) = 45; (1,0) to (0,1) takes the second branch and gives 90 - 45 + 90 =
     * 135. A move along a parallel (equal latitudes, different longitudes) divides by zero, atan
     * gives 90, so east comes out as 90.
     */
    private float bearingBetween(LatLng startPoint, LatLng endPoint) {
        double latDiff = Math.abs(startPoint.latitude - endPoint.latitude);
        double lngDiff = Math.abs(startPoint.longitude - endPoint.longitude);

        if (startPoint.latitude < endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)));
        } else if (startPoint.latitude >= endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 90);
        } else if (startPoint.latitude >= endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180);
        } else if (startPoint.latitude < endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 270);
        }
        return -1;
    }

    void onLocationUpdate(StopPoint stop) {

        // Stop ids are matched ignoring case, and list entries without an id are skipped.
        for (TripStop s : stops) {
            if (s.getStopId() != null) {
                if (s.getStopId().equalsIgnoreCase(stop.getStopId())) {
                    s.setStatus("CROSSED");
                }
            }
        }

        // Reaching the pickup stop ends ETA tracking, hides the stop-progress panel and, if the
        // rider has not checked in yet, offers the boarded and problem buttons.
        if (stop.getStopId() != null) {
            if (stop.getStopId().equalsIgnoreCase(booking.getPickUpStop().getId())) {
                ((TextView) findViewById(R.id.buttonETA)).setText("Pickup stop crossed");
                trackingEnabled = false;
                findViewById(R.id.llStopTracking).setVisibility(View.GONE);
                boolean notCheckedIn = booking.getLiveStatus().equalsIgnoreCase("DEFAULT");
                if (notCheckedIn) {
                    setStopButtonsVisible(notCheckedIn);
                }
            }
        }

        // Redraws the dots after the statuses above have changed.
        updateStopIndicators();
        if (stop.getStopName() != null)
            ((TextView) findViewById(R.id.tvLastStop)).setText(stop.getStopName());

    }

    /**
     * Moves the marker from where it is now to the target over 4 seconds, then appends the target
     * to the route line.
     */
    void animateMarker(final LatLng target, final Marker marker) {
        AppUtils.logError("Animate ", "marker");
        // With no driver marker yet, nothing moves. The marker is created by the first position,
        // from the socket (DriverMarkerUpdater) or from the REST live-track response.
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            // The info window is hidden while the marker moves.
            marker.hideInfoWindow();

            // Interpolates along the shorter way round in longitude, so a move across the 180th
            // meridian does not sweep around the globe.
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.WrapAroundInterpolator();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(4000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    try {
                        float fraction = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, target);
                        marker.setPosition(newPosition);
                        // Each frame raises the z-index so the moving marker stays drawn above the
                        // other markers.
                        marker.setZIndex(marker.getZIndex() + 1);
                        // The heading is computed from the fixed start and target, so the rotation
                        // stays the same for the whole animation.
                        marker.setRotation(bearingBetween(startPosition, target));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        // Extending the line only after the marker arrives keeps the drawn trail
                        // from running ahead of the bus.
                        extendRouteLine(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            valueAnimator.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // Keeps the screen on while the rider watches the bus approach.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = SessionPrefs.getInstance();
        context = this;
        progressDialog = AppUtils.createProgressDialog(context);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        Intent intent = getIntent();
        stopMissedButton = findViewById(R.id.btnMyStopMissed);
        iAmInButton = findViewById(R.id.btnIAmIn);
        // Both buttons start hidden; checkAutoCheckIn, onLocationUpdate or the booking response
        // decide later whether to show them.
        setStopButtonsVisible(false);
        findViewById(R.id.buttonDirection).setVisibility(View.VISIBLE);


        // A serialized booking only fills in the bus label, the problem-report helper and the
        // check-in buttons; map markers, trail and socket come from the booking response handled
        // in onSuccess.
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");
            if (booking.getCustomerTrip() != null) {
                bookingActions = new ProblemReportHelper(progressDialog, TripDetailActivity.this, booking);
                ((TextView) findViewById(R.id.buttonBus)).setText(booking.getCustomerTrip().getBus().getName() + " - " + booking.getCustomerTrip().getBus().getNumberPlate());
                findViewById(R.id.buttonBus).setVisibility(View.VISIBLE);
                checkAutoCheckIn(booking);
            }

        }


        // Load booking if bookingId is passed
        if (intent.hasExtra("bookingId")) {
            loadBooking(intent.getStringExtra("bookingId"));

        }


        // The map arrives asynchronously; onSuccess waits on the same fragment when a booking
        // response arrives before it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                try {
                    // Customize the styling of the base map using a JSON object defined in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(context,
                                    R.raw.maps_style));

                    if (!success) {
                        AppUtils.logError("Error", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    AppUtils.logError("Style Error", "Can't find style. Error: " + e);
                }

            }
        });


        stopMissedButton.setOnClickListener(v -> {
            AppUtils.logFirebaseEvent(TripDetailActivity.this, "REPORT_A_PROBLEM_BUTTON_CLICKED");
            // The helper exists only once a booking with a customer trip has been set, so a tap
            // before that does nothing.
            if (bookingActions != null)
                bookingActions.fetchProblems();
        });

        iAmInButton.setOnClickListener(v -> {
            AppUtils.logFirebaseEvent(TripDetailActivity.this, "I_HAVE_BOARDED_BUTTON_CLICKED");
            if (booking != null)
                checkIn(booking);
        });


    }

    /**
     * Shows the buttons when the rider has not checked in, the trip date is today or later, and
     * the pickup has already happened by one of three signs: the stop is crossed, it has no
     * scheduled items, or the first item's time is already past. Any exception while reading the
     * booking leaves the buttons as they were.
     */
    private void checkAutoCheckIn(Booking booking) {
        try {
            boolean notCheckedIn = booking.getLiveStatus().equalsIgnoreCase("DEFAULT");
            if (notCheckedIn && AppUtils.isDateTodayOrLater(booking.getCustomerTrip().getDate(), true)) {
                if ((booking.getPickUpStop().getStatus().equalsIgnoreCase("CROSSED"))) {
                    setStopButtonsVisible(true);
                } else if (booking.getPickUpStop().getCustomerTripStopItems().isEmpty()) {
                    setStopButtonsVisible(true);
                } else if (!booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime().isEmpty() && AppUtils.isTimeBeforeNow(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime())) {
                    setStopButtonsVisible(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first check runs one threshold after the socket is set up.
     */
    private void startStaleCheck() {
        handler.postDelayed(staleCheckTask, staleThresholdMs);
    }

    /**
     * Sets up live tracking for the booking's driver trip. It connects over websocket only, with
     * the session's auth key in the query, loads the trail drawn so far and starts the stale
     * check. On connect it joins the room "trip-<id>" and then listens for "trip-location-<id>".
     * Needs booking with a customer trip and driver trip; if any step throws, the exception is
     * printed and the socket may stay unconnected.
     */
    private void connectSocket() {

        try {
            IO.Options opt = new IO.Options();
            opt.transports = new String[]{"websocket"};
            opt.query = "auth=" + session.getAuthKey();
            socket = IO.socket(ApiUrls.LIVE_SOCKET_URL, opt);
            startStaleCheck();
            loadTrailHistory(booking.getCustomerTrip().getDriverTrip().getId());
            locationEvent = "trip-location-" + booking.getCustomerTrip().getDriverTrip().getId();
            String roomName = "trip-" + booking.getCustomerTrip().getDriverTrip().getId(); // send trip id
            socket.on("connect", args -> {
                AppUtils.logError("test", " : socket connected");
                socket.emit("room", roomName);
            });

            // This listener runs off the main thread, so view work is posted with runOnUiThread.
            socket.on(locationEvent, args -> {
                try {
                    // Recorded first, so even an event that fails to parse keeps the stale check
                    // from polling REST.
                    lastUpdateMillis = System.currentTimeMillis();
                    AppUtils.logError("Data from Socket", " : " + args[0].toString());
                    latestLocation = new Gson().fromJson(args[0].toString(), StopPoint.class);
                    // Only a position tied to a stop changes stop progress.
                    if (latestLocation.getStopId() != null)
                        runOnUiThread(new TripDetailRefresher(TripDetailActivity.this));

                    // The ETA is shown only while tracking is on and the booking status is
                    // "ADDED"; updateEta posts its own view work to the main thread.
                    if (trackingEnabled && booking.getStatus().equalsIgnoreCase("ADDED")) {
                        updateEta();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, using the last good position, if there was one.
                if (latestLocation != null)
                    runOnUiThread(new DriverMarkerUpdater(TripDetailActivity.this));


            });
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    int markerCount = 1;

    /**
     * Shows one dot per last stop, up to four, and fills each dot, plus the connector before it,
     * whose stop is "CROSSED". The cases fall through on purpose: a list of 4 also runs the code
     * for 3, 2 and 1. Example: 3 stops with only the first crossed shows ivOne, ivTwo and ivThree
     * with their connectors and fills only ivOne. Lists longer than four hit default and return,
     * so nothing is shown, not even the last-crossed stop name.
     */
    private void updateStopIndicators() {
        if (booking.getLastStopsList() == null) return;
        int stopCount = booking.getLastStopsList().size();
        switch (stopCount) {
            case 4: {
                findViewById(R.id.ivFour).setVisibility(View.VISIBLE);
                findViewById(R.id.viewThree).setVisibility(View.VISIBLE);
                if (booking.getLastStopsList().get(3).getStatus().equalsIgnoreCase("CROSSED")) {
                    ((ImageView) findViewById(R.id.ivFour)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dot_filled));
                    findViewById(R.id.viewThree).setBackgroundColor(context.getResources().getColor(R.color.colorGreenDot));
                }

            }
            case 3: {
                findViewById(R.id.ivThree).setVisibility(View.VISIBLE);
                findViewById(R.id.viewTwo).setVisibility(View.VISIBLE);
                if (booking.getLastStopsList().get(2).getStatus().equalsIgnoreCase("CROSSED")) {
                    ((ImageView) findViewById(R.id.ivThree)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dot_filled));
                    findViewById(R.id.viewTwo).setBackgroundColor(context.getResources().getColor(R.color.colorGreenDot));
                }

            }
            case 2: {
                findViewById(R.id.ivTwo).setVisibility(View.VISIBLE);
                findViewById(R.id.viewOne).setVisibility(View.VISIBLE);
                if (booking.getLastStopsList().get(1).getStatus().equalsIgnoreCase("CROSSED")) {
                    ((ImageView) findViewById(R.id.ivTwo)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dot_filled));
                    findViewById(R.id.viewOne).setBackgroundColor(context.getResources().getColor(R.color.colorGreenDot));
                }
            }
            case 1: {
                findViewById(R.id.ivOne).setVisibility(View.VISIBLE);
                if (booking.getLastStopsList().get(0).getStatus().equalsIgnoreCase("CROSSED")) {
                    ((ImageView) findViewById(R.id.ivOne)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dot_filled));
                }
            }
            case 0:
                break;
            default:
                return;

        }

        // The first dot is shown even for an empty list, and it also fills when the last crossed
        // stop is itself "CROSSED".
        findViewById(R.id.ivOne).setVisibility(View.VISIBLE);
        if (booking.getLastCrossedStop() != null) {
            ((TextView) findViewById(R.id.tvLastStop)).setText(booking.getLastCrossedStop().getStop().getName());
            if (booking.getLastCrossedStop().getStatus().equalsIgnoreCase("CROSSED"))
                ((ImageView) findViewById(R.id.ivOne)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dot_filled));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(staleCheckTask);
        }

        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        try {
            disconnectSocket();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map fragment is forwarded pause and resume to match this activity.
        mapFragment.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapFragment.onResume();
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object result) {

        AppUtils.dismissSafely(progressDialog);

        try {
            // After a check-in the buttons are hidden and the local booking is marked "CHECK_IN",
            // which keeps checkAutoCheckIn and onLocationUpdate from showing them again.
            if ((tag != null) && tag.equals(TAG_CHECK_IN)) {
                AppUtils.showLongToast(response.getMessage());
                setStopButtonsVisible(false);
                if (booking != null)
                    booking.setLiveStatus("CHECK_IN");
            }
            if ((tag != null) && tag.equals(TAG_BOOKING)) {
                // A booking that arrives before the map is handled once the map is ready, so its
                // stop markers are drawn too.
                if (googleMap == null) {
                    // The call waits for the map and runs again with the same arguments, so
                    // nothing below runs twice.
                    mapFragment.getMapAsync(map -> onSuccess(response, tag, result));
                    return;
                }
                // The fetched booking replaces any booking passed in the intent.
                booking = ((BookingResponse) response).getData();
                bookingActions = new ProblemReportHelper(progressDialog, TripDetailActivity.this, booking);
                ((TextView) findViewById(R.id.buttonBus)).setText(booking.getCustomerTrip().getBus().getName() + " - " + booking.getCustomerTrip().getBus().getNumberPlate());
                ((TextView) findViewById(R.id.buttonBusNumber)).setText(booking.getCustomerTrip().getBus().getName() + " - " + booking.getCustomerTrip().getBus().getNumberPlate());
                findViewById(R.id.buttonBus).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.tvYourStop)).setText(booking.getPickUpStop().getName());

                // Clears the previous list, then uses the booking's own list when it has entries,
                // so stop status changes apply to the booking directly.
                stops.clear();
                if (booking.getLastStopsList() != null && booking.getLastStopsList().size() > 0) {
                    stops = booking.getLastStopsList();
                }

                // The stop-progress panel is shown only while the pickup stop is still ahead.
                if (booking.getPickUpStop().getStatus().equalsIgnoreCase("CROSSED")) {
                    findViewById(R.id.llStopTracking).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.llStopTracking).setVisibility(View.VISIBLE);
                    updateStopIndicators();
                    findViewById(R.id.ivBus).setVisibility(View.VISIBLE);
                }

                if (booking.getLastCrossedStop() != null)
                    ((TextView) findViewById(R.id.tvLastStop)).setText(booking.getLastCrossedStop().getStop().getName());

                // The map is ready by now: a booking that arrives first waits for it above.
                if (googleMap != null) {
                    LatLng pickUpLatLng = new LatLng(booking.getPickUpStop().getCoordinates().getLatitudeFromCoordinates(), booking.getPickUpStop().getCoordinates().getLongitudeFromCoordinates());
                    googleMap.addMarker(new MarkerOptions().title("" + booking.getPickUpStop().getName()).position(pickUpLatLng));


                    LatLng drop = new LatLng(booking.getDropOffStop().getCoordinates().getLatitudeFromCoordinates(), booking.getDropOffStop().getCoordinates().getLongitudeFromCoordinates());
                    googleMap.addMarker(new MarkerOptions().title("" + booking.getDropOffStop().getName()).position(drop));


                    // Centers on the pickup stop at street-level zoom 15.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickUpLatLng, 15));
                }
                checkAutoCheckIn(booking);
                if (!booking.getPickUpStop().getCustomerTripStopItems().isEmpty())
                    AppUtils.parseTimestamp(booking.getCustomerTrip().getDate() + "-" + booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime());


                // Runs last, after the booking is set, because the socket room and event names
                // come from its driver trip id.
                connectSocket();
            }

            // The trail response draws the route travelled so far; drawRoute replaces routeLine,
            // so later socket points extend this trail.
            if ((tag != null) && tag.equals(TAG_TRAIL)) {
                LocationsResponse locationsResponse = ((LocationsResponse) response);
                AppUtils.logError("Data", "Success");
                if (locationsResponse != null && locationsResponse.getData() != null && locationsResponse.getData().size() > 0) {
                    AppUtils.logError("Data", "Not null");
                    AppUtils.logError("Data", "Not null " + locationsResponse.getData().size());
                    drawRoute(locationsResponse.getData());
                    StopPoint lastLocation = locationsResponse.getData().get(locationsResponse.getData().size() - 1);

                    try {
                        LatLng pos = new LatLng(lastLocation.getLat(), lastLocation.getLng());
                        // The camera only moves to the latest trail point when no driver marker
                        // exists yet, so it does not jump away from a marker already being
                        // followed.
                        if (driverMarker == null) {
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos).zoom(15.5f).build()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }

            // The REST fallback for the latest position, sent by the stale check; only the first
            // entry of the list is used.
            if ((tag != null) && tag.equals(TAG_LIVE_TRACK)) {
                StopPointListResponse locationsResponse = ((StopPointListResponse) response);
                if (locationsResponse.getData() != null && locationsResponse.getData().size() > 0) {

                    try {
                        latestLocation = locationsResponse.getData().get(0);
                        // Here stop progress is handled directly by onLocationUpdate instead of
                        // posting a refresher as the socket path does.
                        if (latestLocation.getStopId() != null)
                            onLocationUpdate(latestLocation);

                        if (trackingEnabled && booking.getStatus().equalsIgnoreCase("ADDED")) {
                            updateEta();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        LatLng pos = new LatLng(locationsResponse.getData().get(0).getLat(), locationsResponse.getData().get(0).getLng());
                        // The first position creates the flat bus marker and moves the camera to
                        // it; later positions only animate the existing marker.
                        if (driverMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions().position(pos)
                                    .flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));
                            driverMarker = googleMap.addMarker(markerOptions);
                            markerCount = markerCount + 1;
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos).zoom(15.5f).build()));

                        }
                        // Also called right after the marker is created; the marker stays at the
                        // same place and only the route line grows by this point.
                        animateMarker(pos, driverMarker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Latitude moves linearly; longitude takes the shorter of the two ways round. Example:
         * from 170 to -170 the delta is -340, which becomes 20, so halfway lies at 180.
         */
        class WrapAroundInterpolator implements LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;

                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }

                double lng = lngDelta * fraction + a.longitude;

                return new LatLng(lat, lng);
            }

        }


    }

    /**
     * Shows the progress dialog and sends the booking id both in the path and as a parameter, with
     * the session auth header; the reply comes back tagged TAG_CHECK_IN. If sending throws, the
     * dialog is dismissed here because no callback will arrive.
     */
    void checkIn(Booking booking) {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("auth", session.getAuthKey());

            HashMap<String, String> params = new HashMap<>();
            params.put("bookingId", booking.getId() + "");
            networkClient.sendMappedRequest(ApiUrls.BOOKING_CHECK_IN + "/" + booking.getId() + "/checkedIn",
                    params, headers, TAG_CHECK_IN, null, BaseResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(progressDialog);

        }
    }

    /**
     * Each call adds a new polyline built from every point collected so far in routeLine, with the
     * same 10 px width and accent color.
     */
    void extendRouteLine(LatLng newLatLng) {
        if (routeLine == null) {

            routeLine = new PolylineOptions();
            routeLine.add(new LatLng(newLatLng.latitude, newLatLng.longitude));
            routeLine.width(10);
            routeLine.color(ContextCompat.getColor(context, R.color.colorAccent));

            googleMap.addPolyline(routeLine);

        } else {
            routeLine.add(new LatLng(newLatLng.latitude, newLatLng.longitude));
            routeLine.width(10);
            routeLine.color(ContextCompat.getColor(context, R.color.colorAccent));
            googleMap.addPolyline(routeLine);

        }
    }

    /**
     * Starts a new set of options from the given points in order and adds it to the map as one
     * polyline; a null list leaves routeLine unchanged.
     */
    void drawRoute(ArrayList<StopPoint> locationList) {
        if (locationList == null) return;
        routeLine = new PolylineOptions();

        for (StopPoint l : locationList) {
            routeLine.add(new LatLng(l.getLat(), l.getLng()))
                    .width(10)
                    .color(ContextCompat.getColor(context, R.color.colorAccent));
        }

        if (routeLine != null) {
            googleMap.addPolyline(routeLine);

        }


    }

    /**
     * Opens turn-by-turn navigation to the pickup stop in walking mode ("mode=w"), limited to the
     * Google Maps app. The nested checks skip the tap when the booking, its pickup stop or its
     * coordinate list is missing or empty; without the Maps app a toast is shown instead.
     */
    public void onClickDirection(View view) {
        AppUtils.logFirebaseEvent(TripDetailActivity.this, "DIRECTION_TO_STOP_BUTTON_CLICKED");
        if (booking != null)
            if (booking.getPickUpStop() != null)
                if (booking.getPickUpStop().getCoordinates() != null)
                    if (booking.getPickUpStop().getCoordinates().getCoordinates() != null)
                        if (booking.getPickUpStop().getCoordinates().getCoordinates().size() > 0) {
                            Uri locationUri = Uri.parse("google.navigation:q=" + booking.getPickUpStop().getCoordinates().getLatitudeFromCoordinates() + "," + booking.getPickUpStop().getCoordinates().getLongitudeFromCoordinates() + "&mode=w");
                            Intent i = new Intent(Intent.ACTION_VIEW, locationUri);
                            i.setPackage("com.google.android.apps.maps");

                            if (i.resolveActivity(getPackageManager()) != null) {
                                startActivity(i);
                            } else {
                                AppUtils.showLongToast("Not Map Application found.");
                            }

                        }
    }

    /**
     * Both buttons always show or hide together; hidden means GONE, so they take no layout space.
     */
    public void setStopButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        stopMissedButton.setVisibility(visibility);
        iAmInButton.setVisibility(visibility);
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object result) {


        AppUtils.dismissSafely(progressDialog);

        if (tag.equals(TAG_LIVE_TRACK)) return;

        AppUtils.showLongToast(response.getMessage());

        if (response.getCode() == 401) {
            session.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }


    }

    /**
     * Shows the progress dialog unless it is already showing, then fetches the booking with the
     * auth header; the reply comes back tagged TAG_BOOKING.
     */
    void loadBooking(String bookingId) {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());

        networkClient.sendRequest(ApiUrls.BOOKING_DETAIL + "/" + bookingId,
                headers, TAG_BOOKING, null, BookingResponse.class);

    }

    /**
     * Fetches the driver trip's latest position from the live trail URL with the auth header; the
     * reply is handled under TAG_LIVE_TRACK.
     */
    void loadLatestLocation(String tripId) {
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", session.getAuthKey());


        networkClient.sendRequest(ApiUrls.LIVE_TRAIL_URL + tripId + "/latest",
                headers, TAG_LIVE_TRACK, null, StopPointListResponse.class);
    }

    /**
     * Fetches the driver trip's whole trail; the reply is handled under TAG_TRAIL and drawn by
     * drawRoute.
     */
    void loadTrailHistory(String tripId) {
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headers = new HashMap<>();

        networkClient.sendRequest(ApiUrls.LIVE_TRAIL_URL + tripId,
                headers, TAG_TRAIL, null, LocationsResponse.class);
    }

    /**
     * Changes the live status that checkAutoCheckIn and onLocationUpdate test to decide whether
     * the buttons appear.
     */
    public void updateBookingStop(String status) {
        if (booking != null)
            booking.setLiveStatus(status);


    }

    /**
     * Estimates minutes to the pickup stop at 2.5 minutes per km of distance from the latest
     * position. While no tracked stop is crossed, a scheduled time further away than that replaces
     * it. Example: 4 km gives 10.0; with 30 minutes left to the scheduled pickup the button shows
     * "30.0 mins". A distance of 0 leaves the button unchanged.
     */
    void updateEta() {
        double distanceKm = AppUtils.calculateDistanceKm(latestLocation.getLat(), latestLocation.getLng(), booking.getPickUpStop().getCoordinates().getLatitudeFromCoordinates(), booking.getPickUpStop().getCoordinates().getLongitudeFromCoordinates());
        AppUtils.logError("Duration", "d " + String.format("%.2f", distanceKm));

        if (distanceKm > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // passedStop is only reset when there are stops to scan, so with an empty list
                    // it keeps its last value.
                    if (stops.size() > 0) {
                        passedStop = false;
                        for (TripStop s : stops
                        ) {
                            if (s.getStatus().equalsIgnoreCase("CROSSED")) {
                                passedStop = true;
                            }
                        }
                    }


                    double duration = distanceKm * 2.5;
                    findViewById(R.id.buttonETA).setVisibility(View.VISIBLE);
                    // Minutes left until the scheduled pickup time. Example: pickup 08:50, now
                    // 08:20 gives 30. A pickup stop with no stop items counts as -1.
                    long remainingMins = booking.getPickUpStop().getCustomerTripStopItems().isEmpty() ? -1 : (AppUtils.parseTimeToMillis(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()) - AppUtils.parseTimeToMillis(AppUtils.getCurrentTime())) / 60000;
                    if (!passedStop && remainingMins >= duration) {
                        duration = remainingMins;
                    }
                    ((Button) findViewById(R.id.buttonETA)).setText(String.format("%.1f", duration) + " mins");
                }
            });


        }


    }

    /**
     * Set by updateEta when any tracked stop is crossed; once set, the estimate stops deferring to
     * the scheduled time.
     */
    boolean passedStop = false;

    /**
     * Only the socket is closed; staleCheckTask keeps running, so positions can still arrive by
     * REST polling.
     */
    public void onClickStopTracking(View view) {
        disconnectSocket();
    }

    public void onClickDisableAPILiveTracking(View view) {
    }

    /**
     * Toggles the stop list and its separator together.
     */
    public void onClickShowStopName(View view) {
        AppUtils.logFirebaseEvent(TripDetailActivity.this, "SWIPE_UP_TRACK_SCREEN_CLICKED");
        if (findViewById(R.id.llStops).getVisibility() == View.VISIBLE) {
            findViewById(R.id.llStops).setVisibility(View.GONE);
            findViewById(R.id.viewSeparator).setVisibility(View.GONE);
        } else {
            findViewById(R.id.viewSeparator).setVisibility(View.VISIBLE);
            findViewById(R.id.llStops).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on a connected socket: it removes the location listener, then every listener, then
     * disconnects.
     */
    void disconnectSocket() {
        if (socket != null)
            if (socket.connected()) {
                socket.off(locationEvent);
                socket.off();
                socket.disconnect();
            }
    }
}
