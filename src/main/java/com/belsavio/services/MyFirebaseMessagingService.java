/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived copies the data
 * payload into a Bundle and lets PushNotificationHelper try to handle the message. Only when the
 * helper reports it unhandled does it show a local notification built from the notification part.
 * It then reads a "status" key from the data. If status is "true" and a "data" key exists, that
 * JSON is parsed into a BookingRequest and broadcast in-process under action "booking". Any other
 * status broadcasts the server's message with status false. onNewToken stores refreshed tokens in
 * SessionPrefs.
 */
package com.belsavio.services;

import ai.belsavio.airlift.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.model.BookingRequest;

import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.PushNotificationHelper;
import com.belsavio.utils.SessionPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Replaced on every message; holds the string pairs of the latest data payload and is passed
     * to PushNotificationHelper.
     */
    Bundle messageData = null;

    /**
     * Posts a heads-up style notification. Tapping it opens MainActivity for a logged-in user and
     * SplashActivity otherwise.
     */
    private void showNotification(String title, String description) {
        // Picks a random ID from 1 to 50. Math.random() lies in [0,1), times 50 plus 1 gives
        // [1,51), and truncation gives 1..50; for example, 0.73 gives 36.5 + 1 = 37.5, which
        // becomes 37. The same number is the PendingIntent request code, so two notifications with
        // equal IDs replace each other.
        int notificationId = (int) ((Math.random() * ((50 - 1) + 1)) + 1);
        Intent notificationIntent;
        if (SessionPrefs.getInstance().isLoggedIn()) {
            notificationIntent = new Intent(this, MainActivity.class);
        } else {
            notificationIntent = new Intent(this, SplashActivity.class);
        }

        // If the target activity is already in the task, the activities above it are finished and
        // the existing one receives this intent.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The app name string is the channel ID for both the builder and the channel. They must
        // match, or on Android O and later the notification is not shown.
        String channelId = getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_launcher_icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        notificationBuilder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose ID already exists leaves the
        // existing channel in place, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(channelId,
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
        }
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }


    private void handleToken(String token) {
        SessionPrefs.getInstance().setFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A fresh Bundle per message keeps keys from an earlier push from carrying over.
        messageData = new Bundle();
        if (remoteMessage != null && remoteMessage.getData() != null) {
            Iterator<Map.Entry<String, String>> iterator = remoteMessage.getData().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> keyValue = iterator.next();
                //key pair value for push notifications
                messageData.putString(keyValue.getKey().toString(),
                        keyValue.getValue().toString());
                Log.i("test", "" + keyValue.getKey() + "" + "::" + keyValue.getValue());
            }
        }
        
        // The helper gets the first chance; its result alone decides whether the generic
        // notification below is shown.
        boolean handled = PushNotificationHelper.handleFirebaseMessage(remoteMessage, this, messageData);
        if (remoteMessage.getNotification() != null && !handled) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
        // The status/data handling runs whether or not the helper handled the message. Exceptions
        // here, such as malformed booking JSON from Gson, are caught and printed.
        try {
            if (remoteMessage.getData().size() > 0) {
                AppUtils.logError("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData().toString());
                if (remoteMessage.getData().containsKey("status")) {
                    String status = remoteMessage.getData().get("status");
                    AppUtils.logError("status", "status " + status);
                    // Compared ignoring case, so "TRUE" and "True" also count as success.
                    if (status.equalsIgnoreCase("true")) {

                        if (remoteMessage.getData().containsKey("data")) {
                            String data = remoteMessage.getData().get("data");
                            AppUtils.logError("data", "data " + data);
                            Gson gson = new Gson();
                            BookingRequest request = gson.fromJson(data, BookingRequest.class);
                            // Receivers registered through LocalBroadcastManager for action
                            // "booking" get status true and the parsed request.
                            Intent booking = new Intent("booking");
                            booking.putExtra("status", true);
                            booking.putExtra("booking", request);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(booking);
                        } else {
                            AppUtils.logError("data", "no data ");
                        }
                    } else {
                        // Every status other than "true" reports failure. A missing "message" key
                        // becomes the text "null" through the "" + concatenation.
                        Intent booking = new Intent("booking");
                        String errorMessage = remoteMessage.getData().get("message");
                        booking.putExtra("status", false);
                        booking.putExtra("message", "" + errorMessage);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(booking);
                    }
                } else {
                    AppUtils.logError("Status", "No Status");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Firebase calls this when the registration token is created or rotated; the new token
     * overwrites the stored one.
     */
    @Override
    public void onNewToken(String token) {
        handleToken(token);
    }
}
