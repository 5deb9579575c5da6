/*
 * Application subclass that holds process-wide state. onCreate records the instance and opens the
 * SecurePreferences store that SessionPrefs reads. It also starts the Facebook SDK and creates its
 * AppEventsLogger. The class lazily builds one Volley RequestQueue with a disk cache; callers add
 * tagged requests to it and later cancel them by tag. getInstance returns null and the logger is
 * null until onCreate has run.
 */
package com.belsavio.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.securepreferences.SecurePreferences;

public class ApplicationController extends Application {

    /**
     * Assigned in onCreate. SessionPrefs and getRequestQueue both read it, so they work only after
     * that.
     */
    private static ApplicationController instance;
    private static SharedPreferences prefs;
    private RequestQueue requestQueue;
    private AppEventsLogger analyticsLogger = null;
    // testing app event
    boolean purchaseTracked = true;

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {//Shared prefs yaha sy aarahy hain
        return prefs;
    }

    /**
     * The tag lets cancelAll drop every request queued under the same tag.
     */
    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Checks the field instead of calling getRequestQueue, so cancelling never creates a queue.
     */
    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

    public void cancelPendingRequests(Object tag) {
        cancelAll(tag);
    }

    /**
     * analyticsLogger is set in onCreate; these two methods rely on that having happened.
     */
    public void logEvent(String event) {
        analyticsLogger.logEvent(event);
    }

    public void logEventWithParams(String event, Bundle bundle) {
        analyticsLogger.logEvent(event, bundle);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of response cache under the app's cache
            // directory.
            DiskBasedCache cache = new DiskBasedCache(instance.getCacheDir(), 10 * 1024 * 1024);//10 MB
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // start launches the cache and network dispatchers. Without it, added requests would
            // sit in the queue and never run.
            requestQueue.start();
        }
        return requestQueue;
    }

    public void setUserId(String userId) {
        AppEventsLogger.setUserID(userId);
    }

    public void updateFcmToken(String token) {
        AppEventsLogger.setPushNotificationsRegistrationId(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // These preferences back every SessionPrefs read and write, so they must exist before the
        // first SessionPrefs.getInstance call.
        prefs = new SecurePreferences(this, "", null);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        analyticsLogger = AppEventsLogger.newLogger(this);
        // In debug builds, Facebook SDK debugging is turned on and a sample purchase event with
        // fixed price and currency is sent once.
        if (ApiUrls.debugMode) {
            //test setting
            FacebookSdk.setIsDebugEnabled(true);
            if (purchaseTracked) {
                Bundle purchaseOptions = new Bundle();
                purchaseOptions.putString("BOOKING_PURCHASE", "Yes");
                purchaseOptions.putString("Price", "12");
                purchaseOptions.putString("Currency", "PKR");
                logEventWithParams("Jordan_Test_Purchases", purchaseOptions);
                purchaseTracked = false;
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
