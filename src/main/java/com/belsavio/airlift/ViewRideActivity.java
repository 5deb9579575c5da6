/*
 * Shows one trip offer between the rider's own pick-up and drop-off points and leads to booking
 * it. onCreate reads the trip, the two rider points, the date and an optional existing booking
 * from the intent extras and fills the text views. Once the map is ready, it places labelled
 * markers and centres the camera between the two bus stops. Each onResume re-reads the extras and
 * requests a price quote, whose response fills the fare and promo line and draws the route.
 * onClickDone passes everything gathered, including the quote if one arrived, to
 * ConfirmRideActivity.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.NetworkClient;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.FareBreakdown;
import app.api.model.PriceQuoteResponse;
import app.api.model.StopPoint;
import app.api.model.TripBooking;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.RouteParser;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;

public class ViewRideActivity extends AppCompatActivity implements PairCallback {

    Context context;
    String date;
    /**
     * The offer from the "shift" extra, holding the trip with its pick and drop stops and their
     * times.
     */
    TripBooking trip = null;
    /**
     * Non-null when the rider already holds a booking; it keeps the seat section open on a full
     * trip and is forwarded to the confirm screen.
     */
    Booking existingBooking = null;
    /**
     * Set by the price response and forwarded on Done only once it has arrived.
     */
    FareBreakdown fareBreakdown = null;
    SessionPrefs sessionPrefs;
    Dialog progressDialog;
    private GoogleMap googleMap;
    SupportMapFragment mapFragment;
    private static final Object PRICE_TAG = "price";

    /**
     * The rider's own points, not bus stops: they get the "Your Location" and "Destination"
     * markers, and their names end the distance lines.
     */
    StopPoint pickUpStop, dropStop;

    /**
     * Example: (24.80, 67.00) and (24.90, 67.20) average to (24.85, 67.10).
     */
    private LatLng calculateMidpoint(LatLng l1, LatLng l2) {
        double x = l1.latitude + 0, y = l1.longitude + 0;
        // x, y is sum of latitudes and longitudes respectively. Dividing
        // the sum by the two points gives the midpoint
        x += l2.latitude;
        y += l2.longitude;
        return new LatLng(x / 2, y / 2);
    }

    /**
     * Each text view is filled only when its source value is non-null, so a missing time or name
     * leaves the layout's default text. An exception anywhere stops the remaining updates and is
     * only printed.
     */
    private void showTripDetails(TripBooking trip, StopPoint stop, StopPoint dropStop) {

        try {

            if (trip.getPickStop() != null) {
                if (trip.getPickStop().getTime() != null) {
                    ((TextView) findViewById(R.id.tvStopTime)).setText(AppUtils.convertTo12HourTime(trip.getPickStop().getTime()));
                }
                if (trip.getPickStop().getName() != null) {
                    ((TextView) findViewById(R.id.tvPickUpStop)).setText("" + trip.getPickStop().getName());
                }
                if (trip.getPickStop().getDistance() != null) {
                    // Example: distance "1.2 km" with a rider point named "Home" gives "1.2 km
                    // from Home".
                    String pickTimeDetail = trip.getPickStop().getDistance() + " from " + stop.getName();
                    ((TextView) findViewById(R.id.tvPickTime)).setText(pickTimeDetail);
                }
            }

            if (trip.getDropStop() != null) {
                if (trip.getDropStop().getTime() != null) {
                    ((TextView) findViewById(R.id.tvStopTimeEnd)).setText(AppUtils.convertTo12HourTime(trip.getDropStop().getTime()));
                }
                if (trip.getDropStop().getName() != null) {
                    ((TextView) findViewById(R.id.tvDropStop)).setText("" + trip.getDropStop().getName());
                }
                if (trip.getDropStop().getDistance() != null) {
                    String dropTimeDetail = trip.getDropStop().getDistance() + " to " + dropStop.getName();
                    ((TextView) findViewById(R.id.tvDropTime)).setText(dropTimeDetail);
                }
            }

            if (trip.getTrip() != null) {
                // Capacity minus booked seats, floored at zero: capacity 20 with 22 booked gives
                // -2, shown as 0.
                int availableSeats = trip.getTrip().getVehicle().getCapacity() - trip.getTrip().getBookedSeats();

                if (availableSeats <= 0) {
                    availableSeats = 0;
                }
                ((TextView) findViewById(R.id.tvSeats)).setText(context.getResources().getString(R.string.seats_remaining) + " " + availableSeats);

                // Riders with passes see the trip fare now; the quote response later overwrites
                // this text.
                if (sessionPrefs.getPasses() > 0) {
                    ((TextView) findViewById(R.id.tvPrice)).setText(Html.fromHtml(context.getResources().getString(R.string.ride_fare_rs) + " " + trip.getTrip().getFare()));
                    (findViewById(R.id.tvPrice)).setVisibility(View.VISIBLE);
                }

                // The no-seats notice replaces the seat section only for a full trip with no
                // existing booking, so a rider who is already booked still sees the seats.
                if (availableSeats <= 0 && existingBooking == null) {
                    findViewById(R.id.llNoSeats).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvFullyBooked).setVisibility(View.VISIBLE);

                    findViewById(R.id.llSeats).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.llNoSeats).setVisibility(View.GONE);
                    findViewById(R.id.tvFullyBooked).setVisibility(View.GONE);

                    findViewById(R.id.llSeats).setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        try {

            if (tag.equals(PRICE_TAG)) {
                fareBreakdown = ((PriceQuoteResponse) baseResponse).getData();
                // An applied promo shows its message in the green style together with the quoted
                // fare.
                if (fareBreakdown.isPromoApplied()) {
                    setPromoStatus(fareBreakdown.isPromoApplied(), fareBreakdown.getPromoMessage(), false);
                    ((TextView) findViewById(R.id.tvPrice)).setText(Html.fromHtml(context.getResources().getString(R.string.ride_fare_rs) + ((PriceQuoteResponse) baseResponse).getData().getFare()));
                } else {

                    // Without an applied promo, riders with passes get a fixed fare text and the
                    // promo line is hidden.
                    if (SessionPrefs.getInstance().getPasses() > 0) {
                        ((TextView) findViewById(R.id.tvPrice)).setText(Html.fromHtml(context.getResources().getString(R.string.ride_fare_rs) + " " + 50));

                        setPromoStatus(false, "", true);
                    } else {
                        // Otherwise any promo message is shown in the accent style, and the quoted
                        // fare gets the plain fare label.
                        setPromoStatus(fareBreakdown.isPromoApplied(), fareBreakdown.getPromoMessage(), false);
                        ((TextView) findViewById(R.id.tvPrice)).setText(Html.fromHtml(context.getResources().getString(R.string.fare) + " " + ((PriceQuoteResponse) baseResponse).getData().getFare()));
                    }
                }

                (findViewById(R.id.tvPrice)).setVisibility(View.VISIBLE);

                // The route can only be drawn onto a ready map, so a response that arrives before
                // the map callback draws no route for this quote.
                if(googleMap != null) {
                    RouteParser routeParser = new RouteParser();
                    Gson gson = new Gson();
                    routeParser.drawRoute(context, gson.toJson(fareBreakdown.getRoute()), googleMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the quote request as a GET URL, with the route id appended straight after PRICE_QUOTE
     * and the stop ids as query parameters. The dialog is shown only if it is not already on
     * screen. A stored promo code goes last: code "SAVE" appends "&promo=SAVE", and an empty code
     * adds nothing.
     */
    void fetchPrice(String routeId, String pickStopId, String dropStopId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth", sessionPrefs.getAuthKey());

        String promo = "";

        if (!sessionPrefs.getPromoCode().isEmpty()) {
            promo = "&promo=" + sessionPrefs.getPromoCode();
        }

        networkClient.sendRequest(ApiUrls.PRICE_QUOTE + routeId + "&pickUpStopId=" + pickStopId + "&dropOffStopId=" + dropStopId + "&isDirection=1" + promo, headers, PRICE_TAG, null, PriceQuoteResponse.class);
    }

    /**
     * hide set to true hides the status line. The line is also hidden when there
     * is no promo and the message is empty.
     */
    public void setPromoStatus(boolean promo, String message, boolean hide) {
        TextView tvPromo = findViewById(R.id.tvPromoStatus);

        int color = R.color.colorAccent;
        int imageId = R.drawable.ic_clear;

        // An applied promo switches the default accent colour and clear icon to green with a check
        // icon.
        if (promo) {
            color = R.color.colorGreen;
            imageId = R.drawable.ic_check;
        }

        tvPromo.setText(message);
        tvPromo.setTextColor(ContextCompat.getColor(this, color));

        Drawable icon = ContextCompat.getDrawable(this, imageId);
        tvPromo.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        if ((!promo && message.isEmpty()) || hide) {
            tvPromo.setVisibility(View.GONE);
        } else {
            tvPromo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(baseResponse.getMessage());
    }

    public void onClickClose(View view) {
        // Goes straight to the superclass back handling, so it behaves like the back button.
        super.onBackPressed();
    }

    /**
     * Starts the confirm screen with request code 1. The trip and stops come from trip, so this
     * relies on the "shift" extra having been present.
     */
    public void onClickDone(View view) {

        Intent intent = new Intent(this.context, ConfirmRideActivity.class);
        intent.putExtra("trip", trip.getTrip());
        intent.putExtra("stop", trip.getPickStop());
        intent.putExtra("drop_stop", trip.getDropStop());


        intent.putExtra("date", date);

        if (fareBreakdown != null) {
            intent.putExtra("price", fareBreakdown);
        }

        if (existingBooking != null) {
            intent.putExtra("booking", existingBooking);
        }
        // Return and rebooking flags are copied only when the incoming intent carries them, so an
        // absent flag stays absent rather than becoming false.
        if (getIntent().hasExtra("isReturnBooking")) {
            intent.putExtra("isReturnBooking", getIntent().getBooleanExtra("isReturnBooking", false));
        }

        if (getIntent().hasExtra("isReBooking")) {
            intent.putExtra("isReBooking", getIntent().getBooleanExtra("isReBooking", false));
        }

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ride);

        context = this;

        AppUtils.logFirebaseEvent(context, "GALAXY_SHIFT_DETAIL");

        sessionPrefs = SessionPrefs.getInstance();

        progressDialog = AppUtils.createProgressDialog(context);

        Intent intent = getIntent();
        // Read before the trip details are shown, since a full trip still offers its seats to an
        // existing booking.
        if (intent.hasExtra("booking")) {
            existingBooking = (Booking) intent.getSerializableExtra("booking");
        }

        if (intent.hasExtra("shift")) {
            trip = (TripBooking) intent.getSerializableExtra("shift");
            pickUpStop = (StopPoint) intent.getSerializableExtra("pick");
            dropStop = (StopPoint) intent.getSerializableExtra("drop");

            date = intent.getStringExtra("date");

            showTripDetails(trip, pickUpStop, dropStop);
        }


        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        // The map callback dereferences trip, pickUpStop and dropStop, which onCreate sets only
        // when the "shift" extra is present.
        mapFragment.getMapAsync(googleMap -> {

            this.googleMap = googleMap;

            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);

            try {
                // If the style fails to load, the error is printed and the default map style
                // stays.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.maps_style));
            } catch (Exception e) {
                e.printStackTrace();
            }

            LatLng pickupLatLng = new LatLng(pickUpStop.getLat(), pickUpStop.getLng());
            LatLng dropLatLng = new LatLng(dropStop.getLat(), dropStop.getLng());

            LatLng pickStopLatLng = new LatLng(trip.getPickStop().getLocation().getLat(), trip.getPickStop().getLocation().getLng());
            LatLng dropStopLatLng = new LatLng(trip.getDropStop().getLocation().getLat(), trip.getDropStop().getLocation().getLng());

            trip.getPickStop().getLocation().setLat(pickStopLatLng.latitude);
            trip.getPickStop().getLocation().setLng(pickStopLatLng.longitude);

            trip.getDropStop().getLocation().setLat(dropStopLatLng.latitude);
            trip.getDropStop().getLocation().setLng(dropStopLatLng.longitude);

            // Each of the four points gets two markers at the same position: a white label bubble
            // with black text and a drawable icon. The rider's points use the person icon, and the
            // bus stops show their departure and arrival times in 12-hour form.
            IconGenerator iconFactory = new IconGenerator(ViewRideActivity.this);
            iconFactory.setColor(Color.WHITE);
            iconFactory.setTextAppearance(R.style.BlackText);

            Bitmap iconMyLocation = iconFactory.makeIcon("Your Location");
            Bitmap iconPickUp = iconFactory.makeIcon("Depart at " + AppUtils.convertTo12HourTime(trip.getPickStop().getTime()));
            Bitmap iconDestination = iconFactory.makeIcon("Destination");
            Bitmap iconDestinationAt = iconFactory.makeIcon("Arrive at " + AppUtils.convertTo12HourTime(trip.getDropStop().getTime()));

            googleMap.addMarker(new MarkerOptions().position(pickupLatLng).icon(BitmapDescriptorFactory.fromBitmap(iconMyLocation)));
            googleMap.addMarker(new MarkerOptions().position(pickStopLatLng).icon(BitmapDescriptorFactory.fromBitmap(iconPickUp)));

            googleMap.addMarker(new MarkerOptions().position(dropLatLng).icon(BitmapDescriptorFactory.fromBitmap(iconDestination)));
            googleMap.addMarker(new MarkerOptions().position(dropStopLatLng).icon(BitmapDescriptorFactory.fromBitmap(iconDestinationAt)));

            googleMap.addMarker(new MarkerOptions().position(pickupLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_person)));
            googleMap.addMarker(new MarkerOptions().position(pickStopLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop_bus)));
            googleMap.addMarker(new MarkerOptions().position(dropStopLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop_from)));
            googleMap.addMarker(new MarkerOptions().position(dropLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_person)));

            // The camera jumps to the midpoint of the two bus stops at zoom 10, then animates in
            // to zoom 12.
            if (googleMap != null) {
                LatLng center = calculateMidpoint(pickStopLatLng, dropStopLatLng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
            }
        });
    }

    /**
     * Lifecycle calls are forwarded to the map fragment as well as to the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so each resume re-reads the
        // extras and requests a fresh quote, which resets the fare and promo line.
        super.onResume();

        mapFragment.onResume();
        Intent intent = getIntent();
        if (intent.hasExtra("shift")) {
            trip = (TripBooking) intent.getSerializableExtra("shift");
            pickUpStop = (StopPoint) intent.getSerializableExtra("pick");
            dropStop = (StopPoint) intent.getSerializableExtra("drop");

            fetchPrice(trip.getTrip().getId(), trip.getPickStop().getId(), trip.getDropStop().getId());
            date = intent.getStringExtra("date");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapFragment.onStop();
    }
}
