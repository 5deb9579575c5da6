/*
 * Runs the home screen: a navigation drawer plus a map layout (rlNew) and a route-list layout
 * (rlOld), chosen by the static ApiUrls.isGalaxy flag, which outlives the activity. Server calls
 * go through NetworkClient with this activity as the callback. Each call carries a tag from the
 * constants below, so onSuccess and onError can branch on it. onStart reloads the user profile,
 * whose response fills SessionPrefs and may open the update, low-balance, terms, rating or
 * full-screen prompt dialogs. Location moves from a permission check to a GoogleApiClient
 * connection, then to onConnected and requestLocation, which fills lastLocation and centres the
 * map.
 */
package com.belsavio.airlift;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ai.belsavio.airlift.R;
import adapters.GeneralAdapter;
import app.api.callback.PairCallback;
import app.api.model.AppConfig;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingListResponse;
import app.api.model.BookingResponse;
import app.api.model.RatingCategory;
import app.api.model.RatingCategoryResponse;
import app.api.model.RatingOption;
import app.api.model.StopPoint;
import app.api.model.UserResponse;
import app.api.model.ZoneListResponse;
import app.api.NetworkClient;
import app.realtime.socket.client.core.SocketClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ApplicationController;
import com.belsavio.utils.BookingAnalytics;
import com.belsavio.utils.LocationHelper;
import com.belsavio.utils.RatingDialogHelper;
import com.belsavio.utils.RideHistoryFetcher;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own drawer listener, network callback (PairCallback) and GoogleApiClient callback
 * pair. Results from every request, drawer tap and location connection therefore come back into
 * the methods of this one class and share its fields.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PairCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Each request passes one of these objects as its tag. onSuccess and onError compare against
     * them with equals, so only the string content matters and two tags must never share a value.
     */
    private static final Object userTag = "user", didNotTakeRideTag = "did_not_take_ride", ratingTag = "rating", ratingCategoryTag = "rating_category", zoneTag = "zone", logoutTag = "logout", bookingTag = "booking", reBookingTag = "reBooking";
    TextView nameText, emailText, homeUserNameText;
    private GoogleMap googleMap;
    private View rebookContainer;
    /**
     * Both activity and context are set to this in onCreate. They are plain aliases, used where
     * inner classes need a reference to the activity.
     */
    MainActivity activity;
    Context context;
    MenuItem seeAllRoutesItem;
    SessionPrefs session;
    SwipeRefreshLayout refreshLayout;
    Dialog loadingDialog;
    SupportMapFragment mapFragment;
    /**
     * Comes from the "booking" extra of the launching intent, or is null. When present it is
     * forwarded to every screen started for result 1, makes Back leave without the quit prompt,
     * and lets a "finish" result end this activity too.
     */
    Booking booking = null;
    /**
     * Stays null until a location fix arrives. The home, work and where-to handlers check it to
     * decide whether the current position can serve as the pick point.
     */
    private Location lastLocation = null;
    EditText searchField;
    /**
     * Kept in a field so that a repeat call to showLimitDialog can dismiss the previous dialog
     * before it builds a new one.
     */
    Dialog limitDialog = null;
    /**
     * Created in onCreate, set back to null when the user submits or skips a rating, and recreated
     * by showRatingDialog when it finds null.
     */
    BottomSheetDialog ratingSheet;
    RecyclerView routeList;
    ArrayList<RatingCategory> ratingCategories = new ArrayList<>();
    /**
     * selectedStars tracks the rating bar and is restored when the sheet is rebuilt. rating holds
     * the last submitted star count, which the ratingTag success branch logs to analytics.
     */
    int selectedStars, rating = 0;
    private FusedLocationProviderClient locationClient;
    private GoogleApiClient apiClient;
    private SocketClient socketClient;
    /**
     * Filled only by reBookingTag responses, which append to it. onResume fetches only while the
     * list is empty, so once filled it is not refreshed during this activity's life.
     */
    private ArrayList<Booking> rebookings = new ArrayList<>();
    /**
     * True only in map mode. It gates whether a rebooking response may reveal rebookContainer.
     */
    boolean rebookingEnabled = false;
    /**
     * Set when the full-screen prompt is launched and again when it returns (request 77). The next
     * profile response clears it instead of reopening the prompt, so returning from the prompt
     * does not launch it again at once.
     */
    boolean promptShown = false;
    /**
     * Null until the first user profile response. The click handlers check for null before they
     * read isFullPageEnabled.
     */
    AppConfig promptData;

    RatingCategory selectedCategory = null;

    /**
     * Replaces any open limit dialog with a fresh one showing the balance and the required
     * minimum. Pay Now opens PackagesListingActivity and closes the dialog, and Done only closes
     * it.
     */
    private void showLimitDialog(final Context context, int minRequired) {
        if (limitDialog != null)
            limitDialog.dismiss();
        limitDialog = new Dialog(context, R.style.Theme_Dialog_D);
        limitDialog.setContentView(R.layout.dialog_limit);

        TextView textView = limitDialog.findViewById(R.id.tvMessage);
        // With a balance of 40 and a minRequired of 50, this reads "Your current balance is ALC
        // 40. Below ALC 50, you will be required to top up your wallet for more rides."
        textView.setText("" + "Your current balance is ALC " + session.getBalance() + ". Below ALC " + minRequired + ", you will be required to top up your wallet for more rides.");

        limitDialog.findViewById(R.id.buttonPayNow).setOnClickListener(view -> {
            context.startActivity(new Intent(context, PackagesListingActivity.class));
            limitDialog.dismiss();
        });

        limitDialog.findViewById(R.id.buttonDone).setOnClickListener(view -> limitDialog.dismiss());

        if (limitDialog != null && !limitDialog.isShowing()) limitDialog.show();
    }

    /**
     * Without fine location permission it only asks for it under request code 123 and returns.
     * onRequestPermissionsResult then reconnects the client, and onConnected calls back into this
     * method. With permission it reads a location at once, then asks the fused client for a newer
     * one.
     */
    void requestLocation(boolean showDenialDialog) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    123);
            return;
        }

        // Synchronous read from the connected apiClient. It gives lastLocation a value right away,
        // and the fused client's callback below may then overwrite it.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // Runs on the main thread because the activity is passed as the listener's executor
        // context, so touching the map here is allowed.
        locationClient.getLastLocation().addOnSuccessListener(this, location -> {
            AppUtils.logError("Success location", "Location done.");
            if (location != null) {
                AppUtils.logError(" location", "Location done.");
                lastLocation = location;
                if (googleMap != null) {
                    // Jumps the camera to the fix at zoom 15, then animates to zoom 15 so the map
                    // settles at that level.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            } else {
                AppUtils.logError("Null location", "Location done.");
                // A null fix schedules a MainLocationUpdateTask built with this activity to run
                // once after 1500 ms. It runs on the Timer's own background thread, not the main
                // thread.
                new Timer().schedule(new MainLocationUpdateTask(this), 1500);
            }
        });

        // Reached only after the permission check above passes, which setMyLocationEnabled
        // requires. If the map is not ready yet the blue dot is not turned on by this call.
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    /**
     * Opens the reward screen only when no update dialog was raised and the session has a pending
     * reward. The flag is cleared before the launch, so a later call in the same response does not
     * open the screen a second time.
     */
    private void openRewardedIfNeeded(boolean needUpdate) {
        if (!needUpdate && session.isRewardPending()) {
            session.setRewardPending(false);
            startActivity(new Intent(this, AlCsRewardedActivity.class));
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it connects straight away. Otherwise
     * both coarse and fine permission must be held. If either is missing, both are requested under
     * code 123, whose grant leads to connectLocationClient.
     */
    private void checkLocationPermission() {
        if (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        )
            connectLocationClient();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
    }

    /**
     * Request code 9 brings the user's answer back to onRequestPermissionsResult. That method
     * dials on a grant and otherwise opens the dialer.
     */
    private void requestCallPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            dialPhone();
        } else {
            String[] permission = {android.Manifest.permission.CALL_PHONE};
            ActivityCompat.requestPermissions(activity, permission, 9);
        }
    }

    /**
     * ACTION_CALL places the call without further confirmation and needs CALL_PHONE, hence the
     * second check here. The number comes from the session's support phone, for example "tel:"
     * plus the stored digits.
     */
    private void dialPhone() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + session.getSupportPhone()));
            activity.startActivity(callIntent);
        } else {
            AppUtils.showLongToast("Please assign call permission.");
        }
    }

    /**
     * Builds a new client on every call with this activity as both callbacks, after disconnecting
     * the one it replaces. A successful connect ends in onConnected, which requests the location.
     */
    private void connectLocationClient() {
        if (apiClient != null)
            apiClient.disconnect();
        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(context);
        apiBuilder.addApi(LocationServices.API);
        apiBuilder.addConnectionCallbacks(this);
        apiBuilder.addOnConnectionFailedListener(this);
        apiClient = apiBuilder.build();
        if (!apiClient.isConnected())
            apiClient.connect();
    }

    /**
     * Inflates a new content view on each call, but the dialog itself is built only once and is
     * not cancelable. The user must tick the checkbox, which enables Done, and Done sends the
     * acceptance through acceptTerms.
     */
    private void showTermsDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View view = layoutInflater.inflate(R.layout.dialog_terms_and_conditions, null);
        try {
            String agreeTermsText = getString(R.string.i_agree_to_airlifts) + " ";
            String termsText = agreeTermsText + getString(R.string.terms_and_conditions) + " ";

            TextView tvTermsAndConditionsLabel = view.findViewById(R.id.tvTermsAndConditionsLabel);
            // Colours only the terms part of the label. With a 12-character agree string and a
            // 20-character full text, characters 12 to 20 get the blue colour.
            Spannable spannable = AppUtils.buildStyledText(termsText, agreeTermsText.length(), termsText.length(), ContextCompat.getColor(MainActivity.this, R.color.colorTextBlue), false, false);
            tvTermsAndConditionsLabel.setText(spannable);
            tvTermsAndConditionsLabel.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, TermsAndConditionsScreen.class);
                intent.putExtra("is_agree_terms_condition", true);
                // Request 187: a RESULT_OK from the terms screen dismisses this dialog in
                // onActivityResult.
                startActivityForResult(intent, 187);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        CheckBox checkBox = view.findViewById(R.id.checkboxTermsCondition);
        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(v -> acceptTerms());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnDone.setEnabled(isChecked);
            }
        });


        // Built on the first call only. Later calls reuse the same dialog and just show it again
        // if it is hidden.
        if (termsDialog == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.title_terms_and_condition_dialog));
            builder.setView(view);
            termsDialog = builder.create();
            termsDialog.setCancelable(false);
        }
        if (!termsDialog.isShowing())
            termsDialog.show();
    }


    /**
     * Replaces null heading, title, message and button link with empty strings before it packs
     * them into extras. The image link is passed as it is. Launches under request 77 and marks the
     * prompt as shown.
     */
    private void openFullScreenPrompt() {
        if (promptData.getHeading() == null)
            promptData.setHeading("");

        if (promptData.getFullPageTitle() == null)
            promptData.setFullPageTitle("");
        if (promptData.getFullPageMessage() == null)
            promptData.setFullPageMessage("");
        if (promptData.getFullPageButtonRedirect() == null)
            promptData.setFullPageButtonRedirect("");

        Intent intent = new Intent(context, FullScreenPromptActivity.class);
        intent.putExtra("EXTRA_HEADING", promptData.getHeading());
        intent.putExtra("EXTRA_TITLE", promptData.getFullPageTitle());
        intent.putExtra("EXTRA_TEXT", promptData.getFullPageMessage());
        intent.putExtra("EXTRA_IMAGE_LINK", promptData.getFullPageImage());
        intent.putExtra("EXTRA_BUTTON_LINK", promptData.getFullPageButtonRedirect());
        startActivityForResult(intent, 77);
        promptShown = true;

    }

    /**
     * Disconnects only when a client exists and reports that it is connected. onPause and both
     * switches to list mode call it.
     */
    private void disconnectSocketClient() {
        if (socketClient != null)
            if (socketClient.isConnected()) {
                socketClient.disconnect();
            }
    }

    /**
     * Dismisses the loading dialog and stops the pull-to-refresh spinner for every response, then
     * runs the branch matching the tag. The whole body sits in one try, so a failure in a branch
     * is printed and the rest of that response is dropped.
     */
    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object extra) {
        AppUtils.dismissSafely(loadingDialog);
        try {
            refreshLayout.setRefreshing(false);
            if (tag.equals(zoneTag)) {
                final ZoneListResponse zoneResponse = (ZoneListResponse) baseResponse;
                // An empty zone list swaps the list for the "no route" text; a non-empty one swaps
                // back.
                if (zoneResponse.getData().size() == 0) {
                    findViewById(R.id.tvNoRoute).setVisibility(View.VISIBLE);
                    findViewById(R.id.recyclerView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tvNoRoute).setVisibility(View.GONE);
                    findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                }
                // Tapping a zone opens RouteActivity for result 1 with a shared-element transition
                // named "itemGeneral". The current booking is attached when there is one.
                final GeneralAdapter generalAdapter = new GeneralAdapter(getResources().getDrawable(R.drawable.back_btn_drawable), zoneResponse.getData(), (zone, view) -> {
                    Intent intent = new Intent(context, RouteActivity.class);
                    intent.putExtra("zone", zone);
                    if (booking != null)
                        intent.putExtra("booking", booking);
                    ActivityOptionsCompat options;
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "itemGeneral");
                    startActivityForResult(intent, 1, options.toBundle());
                });

                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke passes the whole search text to the adapter's filter,
                        // which narrows the visible zones.
                        generalAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                routeList.setAdapter(generalAdapter);
            }

            // The profile branch stores the user in the session, subscribes to push topics, fills
            // the name fields, copies app settings from the response into the session, and then
            // decides which dialogs and prompts to show.
            if (tag.equals(userTag)) {
                findViewById(R.id.llLocation).setVisibility(View.VISIBLE);
                UserResponse userResponse = (UserResponse) baseResponse;
                session.setUser(userResponse.getData());
                // The topic name is the area id as text, for example "7" for area 7. The
                // completion listener logs the same message whether or not the subscription
                // succeeded.
                FirebaseMessaging.getInstance().subscribeToTopic("" + session.getAreaId()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        AppUtils.logError("Successfully", "subscribeToTopic");
                    }
                });
                FirebaseMessaging.getInstance().subscribeToTopic("All").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        AppUtils.logError("Successfully", "subscribeToAll");
                    }
                });

                homeUserNameText.setText(getString(R.string.location_name_format, session.getName()));
                nameText.setText(session.getName());
                emailText.setText(session.getEmail());

                promptData = userResponse.getData().getAppConfig();
                // Static field, so the user type stays visible to other screens after this
                // activity is gone.
                ApiUrls.userType = userResponse.getData().getUserType();

                // The ride limit is stored as text, for example 3 becomes "3".
                session.setRideLimit("" + promptData.getRideLimit());
                session.setReferralMessage(promptData.getReferralMessage());
                session.setReferralCode(userResponse.getData().getReferralCode());
                session.setPhone(userResponse.getData().getPhone());

                session.setRatingMessage(promptData.getRatingMessage());
                session.setShareMessage(promptData.getShareMessage());
                session.setReferralAmount(promptData.getReferralAmount());
                session.setSavedPlaces(userResponse.getData().getSavedPlaces());
                session.setSignupCredit(promptData.getSignupCredit());

                boolean needUpdate = false;
                // Compares the server's latest version code with the literal 87, the same literal
                // that loadUserProfile sends in its query. A larger server value shows a dialog
                // the user cannot cancel, and the rewarded screen is then skipped.
                if (87 < promptData.getLatestVersionCode()) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.update_available_title))
                            .setMessage(getString(R.string.update_available_message))
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the Play Store app, falling back to the web store
                                    String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException ignored) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();

                    needUpdate = true;
                }

                // Only users with no passes are checked. For example, 0 passes with a balance of
                // 40 and a threshold of 50 shows the limit dialog with the configured minimum
                // balance. A user with any passes never sees it here.
                if (session.getPassCount() <= 0 && session.getBalance() < promptData.getLowBalanceThreshold())
                    showLimitDialog(context, promptData.getMinimumBalance());

                openRewardedIfNeeded(needUpdate);

                // Until terms are accepted only the terms dialog is shown. The rating, reward and
                // prompt steps below wait for a later profile response with the terms accepted.
                if (!userResponse.getData().isTermsAccepted()) {
                    showTermsDialog();
                } else {
                    if (termsDialog != null && termsDialog.isShowing()) {
                        termsDialog.dismiss();
                    }

                    // A positive unrated booking id requests the rating categories first and then
                    // the booking. The bookingTag response opens the rating sheet.
                    if (userResponse.getData().getUnratedBookingId() > 0) {
                        loadRatingCategories(true);
                        loadBooking(true, userResponse.getData().getUnratedBookingId());
                    }

                    openRewardedIfNeeded(needUpdate);

                    // promptShown is true after returning from the prompt, because onStart reloads
                    // the profile. That one response clears the flag and skips the prompt, and the
                    // next profile response opens it again.
                    if (promptData != null && promptData.isFullPageEnabled()) {
                        if (promptShown) {
                            promptShown = false;
                        } else
                            openFullScreenPrompt();
                    }
                }
            }

            // After a successful rating the session's rating title and message are cleared, any
            // open sheet is closed, and the submitted star count is logged.
            if (tag.equals(ratingTag)) {
                session.setRatingMessage("");
                session.setRatingTitle("");

                if (ratingSheet != null && ratingSheet.isShowing()) {
                    ratingSheet.dismiss();
                }
                BookingAnalytics.logRating(this, "" + rating);
                AppUtils.showLongToastRes(R.string.rating_success_message);
            }
            if (tag.equals(didNotTakeRideTag)) {
                session.setRatingMessage("");
                session.setRatingTitle("");

                if (ratingSheet != null && ratingSheet.isShowing()) {
                    ratingSheet.dismiss();
                }
            }

            // Marks the session logged out, returns to SplashActivity and closes this screen.
            if (tag.equals(logoutTag)) {
                session.setLoggedIn(false);
                startActivity(new Intent(context, SplashActivity.class));
                finish();
            }

            // The fetched booking drives the rating sheet. If no rating categories are cached, the
            // sheet stays closed.
            if (tag.equals(bookingTag)) {
                BookingResponse bookingResponse = (BookingResponse) baseResponse;
                showRatingDialog(bookingResponse.getData());
            }

            // Caches the categories in the session. onCreate skips the request when they are
            // already present, and showRatingDialog reads them from there.
            if (tag.equals(ratingCategoryTag)) {
                RatingCategoryResponse ratingCategoryResponse = (RatingCategoryResponse) baseResponse;
                session.setRatingCategories(ratingCategoryResponse);
            }

            // A null or empty list leaves everything unchanged. Otherwise the bookings are
            // appended, and the container is revealed only in map mode.
            if (tag.equals(reBookingTag)) {
                BookingListResponse bookingListResponse = (BookingListResponse) baseResponse;
                if (bookingListResponse.getData() != null && bookingListResponse.getData().size() > 0) {
                    rebookings.addAll(bookingListResponse.getData());
                    if (rebookingEnabled)
                        rebookContainer.setVisibility(View.VISIBLE);
                }
            }

            // The server accepted the terms, so the blocking dialog can close.
            if (tag.equals(termsUpdateTag)) {
                if (termsDialog != null)
                    termsDialog.dismiss();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Tag for acceptTerms' request, handled at the end of onSuccess.
     */
    private String termsUpdateTag = "update_terms_conditions";

    androidx.appcompat.app.AlertDialog termsDialog = null;

    /**
     * Returns without showing anything when the session has no categories, so the categories
     * response must have arrived before the booking response. A new content view replaces the old
     * one on each call, and the sheet is reused if it still exists.
     */
    public void showRatingDialog(Booking ratedBooking) {
        ratingCategories = null;
        if (session.getRatingCategories() != null)
            ratingCategories = session.getRatingCategories().getData();

        if (ratingCategories == null || ratingCategories.size() == 0) return;

        if (ratingSheet == null) {
            ratingSheet = new BottomSheetDialog(context);
            ratingSheet.setCancelable(false);
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        ratingSheet.setContentView(contentView);
        AppUtils.setBottomSheetPeekHeight(contentView);

        RatingDialogHelper ratingDialogHelper = new RatingDialogHelper(ratingSheet, this);

        ratingDialogHelper.setupRating(ratingCategories, new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates the bar value, so 3.5 stars is stored as 3.
                selectedStars = (int) ratingBar.getRating();
            }
        }, new RatingDialogHelper.RatingSelectionCallback<RatingCategory>() {
            @Override
            public void onSelected(RatingCategory category) {
                selectedCategory = category;
            }
        });

        Button buttonSubmit = ratingSheet.findViewById(R.id.buttonSubmit);
        Button buttonDidNotTakeRide = ratingSheet.findViewById(R.id.buttonDidNotTakeRide);
        TextView textViewTitle = ratingSheet.findViewById(R.id.tvTitle);

        if (ratedBooking.getOrigin() != null) {
            TextView textViewOrigin = ratingSheet.findViewById(R.id.tvOrigin);
            textViewOrigin.setText(ratedBooking.getOrigin().getName());
        }
        if (ratedBooking.getDestination() != null) {
            TextView textViewDestination = ratingSheet.findViewById(R.id.tvDestination);
            textViewDestination.setText(ratedBooking.getDestination().getName());
        }
        // Puts back the star count from any earlier sheet, so a rebuilt sheet keeps the user's
        // last choice.
        ratingDialogHelper.setRating(selectedStars);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Traces: 5 stars needs no issue and is sent with category and subcategory
                // cleared. 3 stars with an issue but no subcategory, while subcategories are
                // enabled, asks for a rating category. 3 stars with no issue asks for an issue. An
                // issue with 0 stars asks for at least one star.
                if (selectedCategory != null || ratingDialogHelper.getSelectedRating() > 4) {
                    final RatingOption selectedSubCategory = ratingDialogHelper.getSelectedCategory();
                    if (ratingDialogHelper.isSubCategoryEnabled() && selectedSubCategory == null && ratingDialogHelper.getSelectedRating() <= 4) {
                        AppUtils.showLongToast("Please select rating category");
                    } else {
                        if (ratingDialogHelper.getSelectedRating() > 0) {
                            ratingSheet.dismiss();
                            // Nulling the sheet makes the next showRatingDialog build a fresh one.
                            ratingSheet = null;
                            RatingOption subCategory = selectedSubCategory;
                            if (ratingDialogHelper.getSelectedRating() == 5) {
                                selectedCategory = null;
                                subCategory = null;
                            }
                            // Kept so the ratingTag success branch can log the value that was
                            // sent.
                            rating = ratingDialogHelper.getSelectedRating();
                            submitRating(ratedBooking, selectedCategory, subCategory, ratingDialogHelper.getComment(), "" + ratingDialogHelper.getSelectedRating(), false);
                        } else {
                            AppUtils.showLongToast("Please select at least one star rating..");
                        }

                    }
                } else {
                    AppUtils.showLongToast("Please select an issue for your rating");
                }
            }
        });

        // Sends the current issue and stars with no subcategory and rideNotCompleted set to true.
        // The request still uses ratingTag, so its success runs the rating branch.
        buttonDidNotTakeRide.setOnClickListener(v -> {
            ratingSheet.dismiss();
            ratingSheet = null;
            submitRating(ratedBooking, selectedCategory, null, ratingDialogHelper.getComment(), "" + ratingDialogHelper.getSelectedRating(), true);
        });

        if (ratingSheet != null && !ratingSheet.isShowing())
            ratingSheet.show();
    }

    /**
     * Posts every field as text. A null category or subcategory becomes "" and isNotCompleted
     * becomes "true" or "false". For example, issue 4, no subcategory, 3 stars and booking 42 send
     * category "4", subcategory "", rating "3" and booking "42". The auth token travels in the
     * header map.
     */
    void submitRating(Booking ratedBooking, RatingCategory category, RatingOption subCategory, String comment, String ratingNumber, boolean isNotCompleted) {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headerParams = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();

        headerParams.put("auth", session.getAuthToken());

        params.put("category", "" + (category != null ? category.getId() : ""));
        params.put("subcategory", "" + (subCategory != null ? subCategory.getId() : ""));
        params.put("text", "" + comment);
        params.put("rating", "" + ratingNumber);
        params.put("booking", "" + (ratedBooking.getId()));
        params.put("customer", "" + (session.getCustomerId()));
        params.put("rideNotCompleted", "" + isNotCompleted);
        AppUtils.logError("Data", new Gson().toJson(params));

        networkClient.postRequest(ApiUrls.RATE_BOOKING, params, headerParams, MainActivity.ratingTag, null, BaseResponse.class);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The area id is appended straight to the ZONES URL, for example area 7 gives ZONES + "7". The
     * response fills the route list in onSuccess.
     */
    void loadRoutes(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthToken());

        AppUtils.logError("AREA", " - " + ApiUrls.ZONES + session.getAreaId());
        networkClient.getListRequest(ApiUrls.ZONES + session.getAreaId(), params, MainActivity.zoneTag, null, ZoneListResponse.class);
    }

    /**
     * The URL becomes BOOKING + "/" + id, for example ".../42" for booking 42.
     */
    void loadBooking(boolean shouldShowLoading, int bookingId) {
        if (shouldShowLoading) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthToken());
        networkClient.getRequest(ApiUrls.BOOKING + "/" + bookingId, params, MainActivity.bookingTag, null, BookingResponse.class);
    }

    /**
     * The view toggle flips the static ApiUrls.isGalaxy. It outlives this activity, and onCreate
     * reads it. Returning false means NavigationView does not mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Clearing the flag lets the next profile response open the full-screen prompt again.
        promptShown = false;
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        Intent intent;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        switch (id) {
            case R.id.nav_see_all_routes:
                // Switching to list mode loads the routes, titles the bar, disconnects the socket
                // and hides rebooking.
                if (ApiUrls.isGalaxy) {
                    ApiUrls.isGalaxy = false;
                    item.setTitle("Galaxy View");
                    findViewById(R.id.rlOld).setVisibility(View.VISIBLE);
                    findViewById(R.id.rlNew).setVisibility(View.GONE);
                    loadRoutes(true);
                    getSupportActionBar().setTitle(R.string.select_your_pickup_area);
                    disconnectSocketClient();
                    rebookContainer.setVisibility(View.GONE);
                    rebookingEnabled = false;
                } else {
                    ApiUrls.isGalaxy = true;
                    item.setTitle("Classic Search");
                    findViewById(R.id.rlOld).setVisibility(View.GONE);
                    findViewById(R.id.rlNew).setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle("");
                    checkLocationPermission();
                    rebookingEnabled = true;
                    if (!rebookings.isEmpty())
                        rebookContainer.setVisibility(View.VISIBLE);
                }
                // After either switch, an enabled full-screen prompt is opened.
                if (promptData != null && promptData.isFullPageEnabled()) {
                    openFullScreenPrompt();
                }
                break;
            case R.id.nav_your_rides:
                intent = new Intent(context, MyRidesActivityTabs.class);
                startActivity(intent);
                break;
            case R.id.nav_notification:
                AppUtils.logFirebaseEvent(this, "NOTIFICATION_CLICKED_FROM_SIDE_MENU");
                intent = new Intent(context, NotificationsListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_settings:
                intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_transaction:
                intent = new Intent(context, TransactionActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_call:
                requestCallPermission();
                break;
            case R.id.nav_pass:
                // Shows the wallet dialog with the session's pass count, closed by its Done
                // button.
                final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_wallet);
                dialog.findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                TextView textViewPass = dialog.findViewById(R.id.tvPass);
                textViewPass.setText("" + session.getPassCount());
                dialog.show();
                break;
            case R.id.nav_package:
                intent = new Intent(context, PackagesListingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_referral:
                intent = new Intent(context, ReferralActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_faq:
                intent = new Intent(context, ContentActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_help_and_support:
                intent = new Intent(context, HelpAndSupportActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_new_route:
                intent = new Intent(context, SuggestLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggestion:
                startActivity(new Intent(context, SuggestionActivity.class));
                break;
            case R.id.nav_vote_route:
                startActivity(new Intent(context, VoteRouteActivity.class));
                break;
        }

        // Every item closes the drawer, including ones that open a dialog or start no screen.
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Failures of rebooking and booking fetches end silently after the loading dialog closes.
     * Every other failure shows the server message as a toast.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        try {
            AppUtils.dismissSafely(loadingDialog);

            if (tag.equals(reBookingTag) || tag.equals(bookingTag))
                return;
            AppUtils.showLongToast(response.getMessage());

            // A 401 while still logged in logs the user out and restarts at SplashActivity. The
            // flags clear the task, so Back cannot return to this screen.
            if (response.getCode() == 401 && session.isLoggedIn()) {
                session.setLoggedIn(false);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The response appends to rebookings in onSuccess and, in map mode, reveals the rebook button.
     */
    void loadRebookings(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            if (loadingDialog != null)
                loadingDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthToken());
        networkClient.getRequest(ApiUrls.REBOOKINGS, params, MainActivity.reBookingTag, null, BookingListResponse.class);
    }

    void loadUserProfile(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthToken());
        // A null FCM token is sent as the text "null", because "" + null yields that string.
        params.put("fcm", "" + session.getFcmToken());
        params.put("platform", "android");

        AppUtils.logError("ME", "" + new Gson().toJson(params));

        // The version query carries the same literal 87 that onSuccess compares with the server's
        // latest version code.
        networkClient.getRequest(ApiUrls.USER_PROFILE + "?version=87", params, MainActivity.userTag, null, UserResponse.class);
    }

    /**
     * The result is cached in the session by onSuccess and read by showRatingDialog.
     */
    void loadRatingCategories(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthToken());
        networkClient.getRequest(ApiUrls.RATING_CATEGORIES, params, MainActivity.ratingCategoryTag, null, RatingCategoryResponse.class);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        new LocationHelper(context).checkLocationEnabled(new LocationHelper.GpsCallback() {
            @Override
            public void onResult(boolean locationEnabled) {
                requestLocation(true);
            }
        });
    }

    /**
     * Sends termsAndConditionsAccepted = "true" as a PUT to the profile URL. Success under
     * termsUpdateTag dismisses the terms dialog. An exception while building the request closes
     * the loading dialog again.
     */
    void acceptTerms() {
        try {
            AppUtils.showDialogSafely(loadingDialog);
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("auth", session.getAuthToken());

            HashMap<String, String> params = new HashMap<>();
            params.put("termsAndConditionsAccepted", "" + true);
            networkClient.putRequest(ApiUrls.USER_PROFILE, params, headerParams, termsUpdateTag, null, BaseResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(loadingDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logError("onActivityResult", "requestCode : " + requestCode);
        switch (requestCode) {
            // Request 100 with RESULT_OK reconnects the location client after 2000 ms, from the
            // Timer's background thread.
            case 100:
                AppUtils.logError("REQUEST_CODE_LOCATION", "REQUEST_CODE_LOCATION");
                if (resultCode == RESULT_OK) {
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            connectLocationClient();
                        }
                    }, 2000);
                } else if (resultCode == RESULT_CANCELED) {
                    AppUtils.showLongToast("Location not enabled, user cancelled.");
                }
                break;

            case 101:
                // Request 101 with RESULT_OK reads the location again.
                if (resultCode == RESULT_OK) {
                    requestLocation(true);
                }
                break;

            // Request 1 comes from route, pick/drop and shift screens. "finish" true with a
            // booking passes finish back to this screen's caller and closes it. "finish" false
            // flips between list and map mode. A missing extra, or true without a booking, does
            // nothing.
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("finish")) {
                        AppUtils.logError("Data ", "Finish " + data.getBooleanExtra("finish", true));
                        if (data.getBooleanExtra("finish", true)) {
                            if (booking != null) {
                                Intent intent = getIntent();
                                intent.putExtra("finish", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            if (ApiUrls.isGalaxy) {
                                ApiUrls.isGalaxy = false;
                                seeAllRoutesItem.setTitle("Galaxy View");
                                findViewById(R.id.rlOld).setVisibility(View.VISIBLE);
                                findViewById(R.id.rlNew).setVisibility(View.GONE);
                                loadRoutes(true);
                                getSupportActionBar().setTitle(R.string.select_your_pickup_area);
                                disconnectSocketClient();
                            } else {

                                AppUtils.logFirebaseEvent(context, "CLASSIC_SELECT_PICKUP_AREA");
                                ApiUrls.isGalaxy = true;
                                seeAllRoutesItem.setTitle("Classic Search");
                                findViewById(R.id.rlOld).setVisibility(View.GONE);
                                findViewById(R.id.rlNew).setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle("");
                                checkLocationPermission();
                            }
                        }
                    }
                }
                break;

            // The terms screen returned OK, so the blocking terms dialog closes.
            case 187:
                if (resultCode == RESULT_OK) {
                    if (termsDialog != null)
                        termsDialog.dismiss();
                }
                break;
            case 77:
                // Returning from the prompt (request 77) makes the next profile response skip
                // reopening it.
                promptShown = true;
                break;
        }
    }


    /**
     * Back first closes an open drawer. With a booking it clears the booking and leaves without
     * asking. Otherwise it asks the user to confirm quitting.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (booking != null) {
            booking = null;
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Quit Airlift?")
                    .setMessage("Are you sure you want to quit Airlift?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }

    }

    /**
     * An enabled full-screen prompt replaces every home action. With a saved home and a known
     * location, NewShiftActivity gets pick = current position and drop = home. Without a location,
     * PickDropActivity gets home as the drop point. With no saved home the user is offered
     * RoutePrefActivity.
     */
    public void onClickHome(View view) {
        AppUtils.logFirebaseEvent(this, "HOME_BUTTON_CLICKED");
        if (promptData != null && promptData.isFullPageEnabled()) {
            openFullScreenPrompt();
        } else {
            Intent intent;
            if (session.getSavedPlaces() != null && session.getSavedPlaces().getHome() != null) {

                StopPoint stopPoint = new StopPoint(session.getSavedPlaces().getHome().getLatitude(), session.getSavedPlaces().getHome().getLongitude());
                stopPoint.setName("Home");
                if (lastLocation != null) {
                    intent = new Intent(context, NewShiftActivity.class);
                    StopPoint currentLocation = new StopPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
                    currentLocation.setName("Your location");
                    intent.putExtra("pick", currentLocation);
                    intent.putExtra("drop", stopPoint);
                } else {
                    intent = new Intent(context, PickDropActivity.class);
                    intent.putExtra("drop", stopPoint);
                }
                // The booking is forwarded so the next screen can act on it, and request 1 brings
                // its result back to onActivityResult.
                if (booking != null)
                    intent.putExtra("booking", booking);
                startActivityForResult(intent, 1);
            } else {
                // With no saved home, OK sends the user to RoutePrefActivity flagged with "home" =
                // true, and Cancel does nothing.
                new AlertDialog.Builder(context)
                        .setMessage(getString(R.string.no_home_location_message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, RoutePrefActivity.class);
                                intent.putExtra("home", true);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
    }

    /**
     * Runs the full permission, connect and locate flow again, which recentres the map.
     */
    public void onClickMyLocation(View view) {
        checkLocationPermission();
    }

    public void onClickNotifications(View view) {
        startActivity(new Intent(this, NotificationsListActivity.class));
    }

    /**
     * Opens the full-screen prompt when enabled. Otherwise a RideHistoryFetcher receives the
     * loading dialog and current booking, and fetchBookings(true) is called.
     */
    public void onClickReBooking(View view) {
        AppUtils.logFirebaseEvent(this, "REBOOK_CLICKED_HOME");
        AppUtils.logFirebaseEvent(this, "REBOOK_BUTTON_CLICKED");

        if (promptData != null && promptData.isFullPageEnabled()) {
            openFullScreenPrompt();
        } else {
            new RideHistoryFetcher(this, loadingDialog, booking).fetchBookings(true);

        }
    }

    /**
     * The pick point is filled only when a fix exists. Without one PickDropActivity starts empty,
     * and the result returns under request 1.
     */
    public void onClickWhereTo(View view) {
        AppUtils.logFirebaseEvent(this, "WHERE_TO_ON_HOME_CLICKED");
        if (promptData != null && promptData.isFullPageEnabled()) {
            openFullScreenPrompt();
        } else {
            Intent intent = new Intent(context, PickDropActivity.class);
            if (lastLocation != null) {
                StopPoint currentLocation = new StopPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
                intent.putExtra("pick", currentLocation);
            }
            if (booking != null)
                intent.putExtra("booking", booking);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Follows onClickHome but uses the saved work place, named "Work", as the drop point.
     */
    public void onClickWork(View view) {
        AppUtils.logFirebaseEvent(this, "WORK_BUTTON_CLICKED");
        if (promptData != null && promptData.isFullPageEnabled()) {
            openFullScreenPrompt();
        } else {
            Intent intent;
            if (session.getSavedPlaces() != null && session.getSavedPlaces().getWork() != null) {
                StopPoint stopPoint = new StopPoint(session.getSavedPlaces().getWork().getLatitude(), session.getSavedPlaces().getWork().getLongitude());
                stopPoint.setName("Work");
                if (lastLocation != null) {
                    intent = new Intent(context, NewShiftActivity.class);
                    StopPoint currentLocation = new StopPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
                    currentLocation.setName("Your location");
                    intent.putExtra("pick", currentLocation);
                    intent.putExtra("drop", stopPoint);
                } else {
                    intent = new Intent(context, PickDropActivity.class);
                    intent.putExtra("drop", stopPoint);
                }
                if (booking != null)
                    intent.putExtra("booking", booking);
                startActivityForResult(intent, 1);
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(getString(R.string.no_home_location_message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, RoutePrefActivity.class);
                                intent.putExtra("home", true);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
    }

    /**
     * Wires the views, drawer, route list and map, then reads the "route" and "booking" extras. It
     * applies the mode stored in ApiUrls.isGalaxy and requests rating categories only when none
     * are cached. The profile and location work waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = this;
        activity = this;
        session = SessionPrefs.getInstance();
        loadingDialog = AppUtils.createProgressDialog(context);
        // Creates the rating sheet up front so it exists before any rating response.
        // showRatingDialog replaces its content later.
        ratingSheet = new BottomSheetDialog(context);

        ratingSheet.setCancelable(false);
        ratingSheet.setContentView(R.layout.dialog_rating);

        rebookContainer = findViewById(R.id.rebookContainer);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        AppUtils.logFirebaseEvent(context, "GALAXY_HOME");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon);

        AppUtils.logError("auth", session.getAuthToken());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // A failure while wiring the drawer toggle is reported through logCrash, and setup
        // continues without the toggle.
        try {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    AppUtils.logFirebaseEvent(MainActivity.this, "SIDE_NAVIGATION_CLICKED");
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });

            drawer.addDrawerListener(toggle);
            toggle.syncState();

        } catch (Exception e) {
            AppUtils.logCrash(e);
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        final View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        headerView.findViewById(R.id.headerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingsActivity.class));
            }
        });

        nameText = headerView.findViewById(R.id.tvName);
        homeUserNameText = findViewById(R.id.tvUserNameHome);
        emailText = headerView.findViewById(R.id.tvEmail);

        final ImageView logoImageView = headerView.findViewById(R.id.ivLogo);

        Menu menu = navigationView.getMenu();
        MenuItem payMenuItem = menu.findItem(R.id.nav_pass);
        seeAllRoutesItem = menu.findItem(R.id.nav_see_all_routes);

        navigationView.setNavigationItemSelectedListener(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        searchField = findViewById(R.id.etSearch);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoutes(false);
            }
        });

        routeList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        DividerItemDecoration itemDecor = new DividerItemDecoration(context, layoutManager.getOrientation());
        routeList.addItemDecoration(itemDecor);
        routeList.setLayoutManager(layoutManager);
        routeList.requestFocus();

        Intent intent = getIntent();
        // A "route" extra set to true opens the rides screen on top straight away.
        if (intent.hasExtra("route")) {
            if (intent.getBooleanExtra("route", false)) {
                startActivity(new Intent(context, MyRidesActivityTabs.class));
            }
        }
        if (intent.hasExtra("booking")) {
            booking = (Booking) intent.getSerializableExtra("booking");
        } else {
            booking = null;
        }

        // The static flag survives recreation, so the screen reopens in the last chosen mode. Only
        // list mode loads routes here.
        if (ApiUrls.isGalaxy) {
            findViewById(R.id.rlOld).setVisibility(View.GONE);
            findViewById(R.id.rlNew).setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("");
            seeAllRoutesItem.setTitle("Classic Search");
            if (!rebookings.isEmpty())
                rebookContainer.setVisibility(View.VISIBLE);
            rebookingEnabled = true;
        } else {
            AppUtils.logFirebaseEvent(context, "CLASSIC_SELECT_PICKUP_AREA");
            seeAllRoutesItem.setTitle("Galaxy View");
            findViewById(R.id.rlOld).setVisibility(View.VISIBLE);
            findViewById(R.id.rlNew).setVisibility(View.GONE);
            loadRoutes(true);
            getSupportActionBar().setTitle(R.string.select_your_pickup_area);
            rebookContainer.setVisibility(View.GONE);
            rebookingEnabled = false;
        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_home);
        // googleMap stays null until this callback runs. requestLocation checks it before moving
        // the camera, so a fix that arrives earlier does not centre the map.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                MainActivity.this.googleMap = googleMap;
                MainActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                MainActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                MainActivity.this.googleMap.getUiSettings().setCompassEnabled(false);
                try {

                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = MainActivity.this.googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    MainActivity.this.context, R.raw.maps_style));

                    // setMapStyle returns false when the JSON cannot be parsed, and the map keeps
                    // its default style.
                    if (!success) {
                        AppUtils.logError("Error", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    AppUtils.logError("Style Error", "Can't find style. Error: " + e);
                }
            }
        });

        if (session.getRatingCategories() == null)
            loadRatingCategories(false);

        ((ApplicationController) getApplication()).updateFcmToken(session.getFcmToken());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapFragment.onDestroy();
        // Releases the location client connection created by connectLocationClient.
        if (apiClient != null)
            apiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog and the socket when leaving the screen. onStart reloads the
        // profile on return.
        AppUtils.dismissSafely(loadingDialog);

        disconnectSocketClient();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppUtils.logError("Location Allowed", "onRequestPermissionsResult " + requestCode);
        switch (requestCode) {
            // Code 9: a grant places the call. A refusal opens the dialer with the support number
            // through ACTION_DIAL, which needs no permission.
            case 9:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                } else {
                    AppUtils.showLongToast("You haven't assigned permission, Please allow.");
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + session.getSupportPhone()));
                    startActivity(callIntent);
                }
                break;

            // Code 123: only the first result is checked, which is fine location in both requests
            // that use this code. A grant starts the client connection.
            case 123:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    connectLocationClient();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppUtils.logError("onRestart", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logError("onResume", "onResume");
        mapFragment.onResume();
        // Fetches rebookings only while none are held, so a filled list is not requested again on
        // later resumes.
        if (rebookings.isEmpty())
            loadRebookings(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapFragment.onStart();
        // Reloads the profile on every start, so returning from any screen runs the profile branch
        // of onSuccess again. That branch may show the update, limit, terms, rating or prompt
        // dialogs anew.
        loadUserProfile(false);

        if (ApiUrls.isGalaxy) checkLocationPermission();
    }
}
