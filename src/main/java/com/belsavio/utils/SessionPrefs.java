/*
 * Lazily created singleton over the SharedPreferences that ApplicationController opens. It offers
 * typed getters and setters for session and user data under fixed string keys. Plain values are
 * stored directly. Model objects (user profile, cities, rating categories, payment methods, saved
 * places) are serialized with Gson and parsed back on read. Writes use apply, so memory updates at
 * once and disk writes happen asynchronously. The methods near the end with other names delegate
 * to the original accessors and share their keys.
 */
package com.belsavio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.api.model.CreditsResponse;
import app.api.model.RatingCategoryResponse;
import app.api.model.SavedPlaces;
import app.api.model.SelectableListResponse;
import app.api.model.UserProfile;

import com.google.gson.Gson;

public class SessionPrefs {
    private static SessionPrefs instance;
    SharedPreferences prefs;

    /**
     * Needs ApplicationController.onCreate to have run first; otherwise getInstance() returns null
     * and this throws NullPointerException. The preferences reference is captured once.
     */
    private SessionPrefs() {
        prefs = ApplicationController.getInstance().getPrefs();
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized SessionPrefs getInstance() {
        if (instance == null) {
            instance = new SessionPrefs();
        }
        return instance;
    }

    public String getAuthKey() {
        // Returns an empty string when no key was ever saved.
        return prefs.getString("auth_key", "");
    }

    public String getDeviceIdFromSettings(Context context) {
        // The "" + prefix turns a null ANDROID_ID into the text "null".
        return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setCredits(int value) {
        prefs.edit().putInt("credits", value).apply();
    }

    public void setRatingCategory(RatingCategoryResponse value) {
        prefs.edit().putString("rating_category", new Gson().toJson(value)).apply();

    }

    public void setCities(SelectableListResponse value) {
        prefs.edit().putString("CITIES", new Gson().toJson(value)).apply();
    }

    public void setPaymentMethod(CreditsResponse value) {
        prefs.edit().putString("payment_method_from_server", new Gson().toJson(value)).apply();
    }

    /**
     * Writes each field under its own key and also stores the whole profile as JSON in user_model.
     * getUser reads only that JSON; getters such as getEmail read the single keys. The support
     * phone changes only when the profile has settings, otherwise the earlier value is kept.
     */
    public void saveUser(UserProfile userProfile) {
        setUserId(userProfile.getId());
        setLoginUserName(userProfile.getFullName());
        setEmail(userProfile.getEmail());
        setNumber(userProfile.getContact());
        setPasses(userProfile.getAvailablePasses());
        setCityId(userProfile.getCityId());
        setCredits(userProfile.getCredits());
        setReferalUrl(userProfile.getReferralURL());
        if (userProfile.getSetting() != null) {
            setSupportPhone(userProfile.getSetting().getContact());
        }
        prefs.edit().putString("user_model", new Gson().toJson(userProfile)).apply();
    }

    public void setAuthKey(String value) {
        prefs.edit().putString("auth_key", value).apply();
    }

    public void setTutorialsShown(boolean value) {
        prefs.edit().putBoolean("tutorials", value).apply();
    }

    /**
     * Returns null when cities were never saved.
     */
    public SelectableListResponse getCities() {
        String json = prefs.getString("CITIES", null);
        if (json != null) {
            return new Gson().fromJson(json, SelectableListResponse.class);
        } else {
            return null;
        }
    }

    /**
     * The first call copies ANDROID_ID into storage; later calls return the stored copy. An empty
     * stored value triggers a fresh read from Settings.
     */
    public String getDeviceId(Context context) {
        if (prefs.getString("device_id", "").equals("")) {
            setDeviceId(getDeviceIdFromSettings(context));
        }
        return prefs.getString("device_id", "");
    }

    public void setPrice(int price) {
        prefs.edit().putInt("price", price).apply();
    }

    public void setBookingId(String id) {
        prefs.edit().putString("booking_id", id).apply();
    }

    public void setDoNotShowRebookingDialog( boolean value) {
        prefs.edit().putBoolean("do_not_show_rebooking_dialog", value).apply();
    }

    public String getCityId() {
        return prefs.getString("city_id", "");
    }

    public void setPasses(int value) {
        prefs.edit().putInt("passes", value).apply();
    }

    public void setBookingTime(String value) {
        prefs.edit().putString("booking_time", value).apply();
    }

    /**
     * Logging out clears id, name, email, number, passes and city id. The auth key, credits,
     * user_model JSON and FCM token are left as they are.
     */
    public void setLoginStatus(boolean value) {
        if (value == false) {
            setUserId("");
            setLoginUserName("");
            setEmail("");
            setNumber("");
            setPasses(0);
            setCityId("");
        }
        prefs.edit().putBoolean("Login_status", value).apply();
    }

    /**
     * getInt throws ClassCastException if the key holds a non-int value; that case returns 0, as
     * does a missing key.
     */
    public int getCredits() {
        try {
            return prefs.getInt("credits", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setCityId(String value) {
        AppUtils.logError("City", " - " + value);
        prefs.edit().putString("city_id", value).apply();
    }

    public void setWeeklyTutorial(boolean value) {
        prefs.edit().putBoolean("weekly_tutorial", value).apply();

    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setDeviceId(String value) {
        prefs.edit().putString("device_id", value).apply();
    }

    public void setPin(boolean value) {
        prefs.edit().putBoolean("pin", value).apply();
    }

    /**
     * Written both by the token refresh callback and by the registration service.
     */
    public String getFcmToken() {
        return prefs.getString("FCM_TOKEN", "");
    }

    public void setEmail(String value) {
        prefs.edit().putString("email", value).apply();
    }

    public void setAlcsReward(boolean value) {
        prefs.edit().putBoolean("alcs_reward", value).apply();
    }

    public String getNumber() {
        return prefs.getString("number", "");
    }

    public void setFcmToken(String value) {
        prefs.edit().putString("FCM_TOKEN", value).apply();
    }

    /**
     * As with credits, a missing or non-int value gives 0.
     */
    public int getPasses() {
        try {
            return prefs.getInt("passes", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setNumber(String value) {
        prefs.edit().putString("number", value).apply();
    }

    /**
     * A missing or empty value returns null. Malformed JSON is reported through AppUtils.logCrash
     * and also returns null.
     */
    public CreditsResponse getPaymentMethod() {
        String value = prefs.getString("payment_method_from_server", "");
        if (!value.isEmpty()) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(value, CreditsResponse.class);
            } catch (Exception e) {
                AppUtils.logCrash(e);
                return null;
            }
        } else {
            return null;
        }
    }

    public void setPromoCode(String value) {
        prefs.edit().putString("promo_code", value).apply();
    }

    public String getPromoCode() {
        return prefs.getString("promo_code", "");
    }

    public void setReferalCode(String value) {
        prefs.edit().putString("referal_code", value).apply();
    }

    /**
     * With nothing stored, Gson parses the empty string and returns null.
     */
    public RatingCategoryResponse getRatingCategory() {
        String ratingCategoryJson = prefs.getString("rating_category", "");
        Gson gson = new Gson();
        return gson.fromJson(ratingCategoryJson, RatingCategoryResponse.class);
    }

    public void setReferralCredits(String value) {
        prefs.edit().putString("referral_credits", value).apply();
    }

    public String getReferalCode() {
        return prefs.getString("referal_code", "");
    }

    public void setReferalPasses(String value) {
        prefs.edit().putString("referal_passes", value).apply();
    }

    public String getReferralCredits() {
        return prefs.getString("referral_credits", "");
    }

    public void setReferalUrl(String value) {
        prefs.edit().putString("referal_url", value).apply();
    }

    public String getReferalUrl() {
        return prefs.getString("referal_url", "");
    }

    public void setSignupCredit(String value) {
        prefs.edit().putString("signup_credit", value).apply();

    }

    public String getSignupCredit() {
        return prefs.getString("signup_credit", "");
    }

    public void setUserId(String value) {
        prefs.edit().putString("user_id", value).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void setLoginUserName(String value) {
        prefs.edit().putString("login_user_name", value).apply();
    }

    /**
     * Reads only the JSON written by saveUser. It returns null if no profile was ever saved, and
     * setLoginStatus(false) does not clear it.
     */
    public UserProfile getUser() {
        String userModel = prefs.getString("user_model", "");
        Gson gson = new Gson();
        return gson.fromJson(userModel, UserProfile.class);
    }

    public String getLoginUserName() {
        return prefs.getString("login_user_name", "");
    }

    public boolean getTutorialsShown() {
        return prefs.getBoolean("tutorials", false);
    }

    public boolean getDoNotShowRebookingDialog() {
        return prefs.getBoolean("do_not_show_rebooking_dialog", false);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("Login_status", false);
    }

    public boolean getAlcsReward() {
        return prefs.getBoolean("alcs_reward", false);
    }

    public boolean getWeeklyTutorial() {
        return prefs.getBoolean("weekly_tutorial", false);
    }

    /**
     * This and the following delegating methods read and write exactly the same keys as the
     * accessors they call.
     */
    public String getAuthToken() {
        return getAuthKey();
    }

    public void setLoggedIn(boolean value) {
        setLoginStatus(value);
    }

    public int getPassCount() {
        return getPasses();
    }

    public int getBalance() {
        return getCredits();
    }

    public String getName() {
        return getLoginUserName();
    }

    public String getCustomerId() {
        return getUserId();
    }

    public String getAreaId() {
        return getCityId();
    }

    /**
     * Same as saveUser, including the per-field keys.
     */
    public void setUser(UserProfile userProfile) {
        saveUser(userProfile);
    }

    public void setReferralCode(String value) {
        setReferalCode(value);
    }

    public void setPhone(String value) {
        setNumber(value);
    }

    public void setRatingCategories(RatingCategoryResponse value) {
        setRatingCategory(value);
    }

    public RatingCategoryResponse getRatingCategories() {
        return getRatingCategory();
    }

    public boolean isRewardPending() {
        return getAlcsReward();
    }

    public void setRewardPending(boolean value) {
        setAlcsReward(value);
    }

    public void setReferralAmount(String value) {
        setReferralCredits(value);
    }

    public void setSupportPhone(String value) {
        prefs.edit().putString("support_phone", value).apply();
    }

    public String getSupportPhone() {
        return prefs.getString("support_phone", "");
    }

    /**
     * Home and work places, stored as JSON; null when never saved.
     */
    public void setSavedPlaces(SavedPlaces value) {
        prefs.edit().putString("saved_places", new Gson().toJson(value)).apply();
    }

    /**
     * Reads back the JSON written by setSavedPlaces.
     */
    public SavedPlaces getSavedPlaces() {
        return new Gson().fromJson(prefs.getString("saved_places", ""), SavedPlaces.class);
    }

    /**
     * These last setters store plain strings under their own keys.
     */
    public void setRideLimit(String value) {
        prefs.edit().putString("ride_limit", value).apply();
    }

    public void setReferralMessage(String value) {
        prefs.edit().putString("referral_message", value).apply();
    }

    public void setRatingMessage(String value) {
        prefs.edit().putString("rating_message", value).apply();
    }

    public void setRatingTitle(String value) {
        prefs.edit().putString("rating_title", value).apply();
    }

    public void setShareMessage(String value) {
        prefs.edit().putString("share_message", value).apply();
    }
}
