// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging, Google Maven only):
// there is no push service to tell, so a topic subscription goes to the log and succeeds.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
