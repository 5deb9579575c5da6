/*
 * Shows the signed-in user's profile as a list of setting rows, and sends taps to the edit
 * screens, logout, password change and terms screens. On create it draws the cached user from
 * sessionManager at once, then fetchProfile asks the server for a fresh copy. Both network calls
 * report back through onSuccess or onError, which tell them apart by the tag object passed with
 * each request. showProfile rebuilds the adapter from the profile field. When the name or city
 * editor returns OK, onActivityResult patches that same profile and the adapter in place. A
 * successful logout, or a 401 while still logged in, clears the login flag and restarts the app at
 * SplashActivity with a cleared task.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import adapters.ProfileSettingAdapter;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.SelectableItem;
import app.api.model.SettingItem;
import app.api.model.UserProfile;
import app.api.model.UserResponse;

import com.belsavio.enums.FieldFilter;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements PairCallback {

    /**
     * The callbacks compare these tags with equals to tell which request finished: logout here,
     * profile fetch below.
     */
    private static final Object LOGOUT_TAG = "Log_out";
    private static final Object USER_TAG= "user";
    /**
     * Request codes pair the startActivityForResult call in showProfile with the branches of
     * onActivityResult, so the two values must stay different.
     */
    private  int cityRequestCode = 2;
    private int nameRequestCode = 4;
    /**
     * Holds the latest profile, from the session cache or the server; onActivityResult writes name
     * and city edits into it, so it must be set before an editor returns.
     */
    private UserProfile profile;
    private TextView buildInfoView;
    RecyclerView recyclerView;
    /**
     * Stays null until showProfile first runs, which is why onActivityResult checks it before
     * applying edits.
     */
    ProfileSettingAdapter adapter = null;

    public void showAppVersion(TextView buildInfo){
        // The label is built from literals rather than read from the installed package; the 87
        // here is the same literal that fetchProfile sends as its version query.
        buildInfo.setText(getResources().getString(R.string.setting_app_version)+" 1.2.76"+" ("+87+")");
    }

    @Override
    public void onSuccess(BaseResponse baseResponse, Object tag, Object extra) {
        // Dismissed before the tag check, so the progress dialog closes whichever request
        // finished.
        AppUtils.dismissSafely(progressDialog);
        // Logout reply: the login flag and the promo code are cleared, then Splash starts with the
        // new-task and clear flags. This empties the back stack, so Back cannot return to
        // signed-in screens.
        if (tag.equals(LOGOUT_TAG)) {
            sessionManager.setLoginStatus(false);
            sessionManager.setPromoCode("");

            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }


        // Profile reply. Null data leaves the screen as drawn from the cache. Otherwise
        // isSundayAllowed is copied into the static ApiUrls.weeklyEnabled, which ShiftActivity
        // reads to lay out its day tabs, and the user is saved so the next open starts from it.
        if(tag.equals(USER_TAG)){

            UserResponse userResponse = (UserResponse) baseResponse;
            if (userResponse.getData() != null) {
                ApiUrls.weeklyEnabled = userResponse.getData().isSundayAllowed();
                sessionManager.saveUser(userResponse.getData());
                profile =userResponse.getData();
                showProfile(profile);

            }
        }

    }

    /**
     * Builds four rows. Only the name and city rows get the extra true flag and a FieldFilter,
     * which the click switch below uses to pick an editor. Each call makes a new adapter, so the
     * server copy replaces the rows drawn from the cache.
     */
    public void showProfile(UserProfile profile) {

        final ArrayList<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(getString(R.string.setting_profile_name), profile.getFullName(), R.drawable.ic_setting_name, true, FieldFilter.NAME));
        items.add(new SettingItem(getString(R.string.setting_profile_mobile_number), profile.getContact(),  R.drawable.ic_setting_mobile));
        items.add(new SettingItem(getString(R.string.setting_profile_email), profile.getEmail(),  R.drawable.ic_setting_email));
        String city = AppUtils.getCityName(profile);
        items.add(new SettingItem(getString(R.string.setting_profile_city), city, R.drawable.ic_setting_city, true, FieldFilter.CITY));

        adapter = new ProfileSettingAdapter(items, new ValueCallback<SettingItem>() {
            @Override
            public void onValue(SettingItem settingItem) {
                Intent intent;
                int requestCode;
                // NAME and CITY fall through to startActivityForResult with their own request
                // code. Location types open route preferences without a result and return early,
                // and any other type returns without opening anything.
                switch (settingItem.getSettingType()){
                    case NAME:
                        intent = new Intent(SettingsActivity.this, UpdateProfileActivity.class);
                        intent.putExtra("name", SettingsActivity.this.profile.getFullName());
                        requestCode = nameRequestCode;
                        break;

                    case CITY:
                        intent = new Intent(SettingsActivity.this, CitiesActivity.class);
                        // Prefers the id of the nested city object over the plain cityId. For
                        // example, cityId "3" with a city whose id is "5" sends "5"; when the city
                        // or its id is null, "3" is sent.
                        String cityId = profile.getCityId();
                        if (profile.getCity() != null && profile.getCity().getId() != null) {
                            cityId = profile.getCity().getId();
                        }
                        intent.putExtra("cityId", cityId);
                        requestCode = cityRequestCode;
                        break;

                    case LOCATION_HOME:
                    case LOCATION_WORK:
                        Intent routePrefIntent= new Intent(SettingsActivity.this, RoutePrefActivity.class);
                        // Same screen and same "home" false extra as onClickChangeLocation.
                        routePrefIntent.putExtra("home", false);
                        startActivity(routePrefIntent);
                        return;

                    default: return;
                }
                startActivityForResult(intent, requestCode);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(BaseResponse resp, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        // Every error shows the server message, whatever the tag.
        AppUtils.showLongToast(resp.getMessage());
        // A local logout happens only on a 401 while the session still counts as logged in. Unlike
        // a logout success, this path leaves the promo code as it is.
        if(resp.getCode()==401)
        if (sessionManager.isLoggedIn()){
            sessionManager.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Sends only the auth header with an empty body; the reply arrives in onSuccess under
     * LOGOUT_TAG. The progress dialog is shown only when asked for and not already showing.
     */
    void logout(boolean isShowProgress) {
        if (isShowProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headerParams = new HashMap<>();
        HashMap<String, String> bodyParams = new HashMap<>();
        headerParams.put("auth", sessionManager.getAuthKey());

        networkClient.sendMappedRequest(ApiUrls.logoutUrl, bodyParams, headerParams, LOGOUT_TAG, null, BaseResponse.class);
    }

    void fetchProfile(boolean isShowProgress){
        if (isShowProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("auth", sessionManager.getAuthKey());
        // Appending "" turns a null token into the text "null" instead of putting null into the
        // map.
        headerParams.put("fcm", sessionManager.getFcmToken()+"");
        headerParams.put("platform", "android");

        // The reply is parsed as UserResponse and delivered with USER_TAG.
        networkClient.sendRequest(ApiUrls.userUrl+"?version="+87, headerParams, USER_TAG, null, UserResponse.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city editor returns a SelectableItem under "selected_city". The profile is updated
        // only when an adapter exists, so the profile and the rows change together.
        if (requestCode == cityRequestCode && resultCode == RESULT_OK) {
            AppUtils.logFirebaseEvent(SettingsActivity.this, "CITY_EDITED_BY_USER");
            SelectableItem city = (SelectableItem) data.getSerializableExtra("selected_city");
            if (adapter != null) {
                profile.setCity(city);
                adapter.applyCity(city);
            }
        }

        // The name is written to the profile even when no adapter exists yet; only the row update
        // waits for the adapter.
        if (requestCode == nameRequestCode && resultCode == RESULT_OK) {
            AppUtils.logFirebaseEvent(SettingsActivity.this, "NAME_EDITED_BY_USER");
            String name = data.getStringExtra("name");
            profile.setFullName(name);
            if (adapter != null) {
                adapter.applyName(name);
            }
        }
    }

    public void onClickChangeLocation(View view){
        AppUtils.logFirebaseEvent(SettingsActivity.this, "UPDATE_HOME_AND_WORK_CLICKED");
        Intent intent= new Intent(SettingsActivity.this, RoutePrefActivity.class);
        intent.putExtra("home", false);
        startActivity(intent);
    }

    // Method for handling clicks on each setting TYPE i.e Change Password
    public void onClickChangePassword(View view){
        AppUtils.logFirebaseEvent(SettingsActivity.this, "CHANGE_PASSWORD_BUTTON_CLICKED");
        startActivity(new Intent(context, ChangePassActivity.class));
    }
    // Method for handling clicks on each setting TYPE i.e EDIT
    public void onClickEdit(View view){
        // Opens the editor with no name extra and no request code, so its result never reaches
        // onActivityResult.
        Intent intent = new Intent(SettingsActivity.this,UpdateProfileActivity.class);
        startActivity(intent);
    }

    // Method for handling clicks on each setting TYPE i.e Terms and condition
    public void onClickTermsAndCondition(View view){
        AppUtils.logFirebaseEvent(SettingsActivity.this, "TERMS_AND_CONDITION_CLICKED");
        Intent intent = new Intent(SettingsActivity.this, TermsAndConditionsScreen.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppUtils.logFirebaseEvent(SettingsActivity.this, "SETTING_SCREEN_OPEN");
        recyclerView = findViewById(R.id.recyclerViewId);
        buildInfoView = findViewById(R.id.tvBuildInfo);
        showAppVersion(buildInfoView);
        // Draws the cached user at once so the list is not empty while the fetch runs; the fetch
        // itself shows no progress dialog.
        if (sessionManager.getUser() != null) {
            profile = sessionManager.getUser();
            showProfile(profile);
        }
        fetchProfile(false);
    }


    public void onLogoutClicked(View sender) {

        AppUtils.logFirebaseEvent(SettingsActivity.this, "LOGOUT_BUTTON_CLICKED");

        // Only the Yes button logs out, with progress shown; No just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_logout_title))
                .setMessage(getString(R.string.dialog_logout_message))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do Nothing
                    }
                })
                .show();
    }

}
