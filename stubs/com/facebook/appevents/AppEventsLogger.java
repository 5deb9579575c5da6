// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (facebook-core): events are
// written to the device log instead of being sent to Facebook. Only what the app calls.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static String userId;
    private static String pushRegistrationId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, eventName + (parameters == null ? "" : " " + parameters) + (userId == null ? "" : " user " + userId));
    }
}
