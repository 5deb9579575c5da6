// Stand-in for Firebase Cloud Messaging's service (firebase-messaging, Google Maven only). No push
// channel exists here: a push reaches the app when its subclass is called with a RemoteMessage,
// e.g. onMessageReceived(new RemoteMessage.Builder("app").setData(data).build()).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
