/*
 * Turns push payloads into navigation on the device. handleFirebaseMessage posts a system
 * notification through showNotification, and tapping it opens SplashActivity with the given
 * extras. routeNotification reads the bundle's "type" and starts the matching screen. For every
 * type except "notify", it first starts the home screen through launchHome, then the target
 * through launchActivityWithExtras. The bundle given to routeNotification is read and also
 * written, so keys it adds, such as "bookingId", "requestId" or "app_opened", reach the started
 * activity. The class holds no state, and every method is static.
 */
package com.belsavio.utils;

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

import androidx.core.app.NotificationCompat;

import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.ConfirmRideActivity;
import com.belsavio.airlift.HelpAndSupportActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.NotificationsListActivity;
import com.belsavio.airlift.NotifyNotifications;
import com.belsavio.airlift.PackagesListingActivity;
import com.belsavio.airlift.ReferralActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TransactionActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;

public class PushNotificationHelper {

    /**
     * Logged-in users get MainActivity as the root of a fresh task, and CLEAR_TASK drops whatever
     * stack existed. Everyone else goes to SplashActivity, which is started without flags.
     */
    private static void launchHome(Context context) {
        Intent intent;
        if (SessionPrefs.getInstance().isLoggedIn()) {
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        context.startActivity(intent);
    }


    /**
     * Copies every key of data, "type" included, into the intent, so the target activity sees the
     * whole payload. routeNotification only calls this after checking that data is non-null.
     */
    private static void launchActivityWithExtras(Context context, Bundle data,
                                                 Class clazz) {
        Intent i =
                new Intent(context, clazz);
        i.putExtras(data);
        context.startActivity(i);
    }

    /**
     * Display notification popup that will open activity upon tapping.
     */
    public static void showNotification(String title, String body, Class clazz
            , Context context, Bundle data) {

        // A null data bundle is allowed here, and the intent then carries no extras. CLEAR_TOP
        // with SINGLE_TOP brings an existing instance of clazz forward and clears what sits above
        // it, rather than stacking a copy.
        Intent resultIntent = new Intent(context, clazz);
        if (data != null) {
            resultIntent.putExtras(data);
        }
        resultIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Math.random() lies in [0, 1), so the id falls in 1 to 50. For example, 0.42 gives 21.0 +
        // 1 = 22.0, which is cast to 22.
        int  notificationId =(int)( Math.random() * 50 + 1);
        // The id is also the request code, so notifications that differ only in extras don't share
        // one PendingIntent. A repeated id takes this message's extras (FLAG_UPDATE_CURRENT), as
        // its notification replaces the earlier one. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pending = PendingIntent.getActivity(context,
                notificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The app name serves as the channel id for both the builder and the channel created
        // below, so the two always match.
        String id = context.getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setSmallIcon(R.drawable.ic_stat_gustogo_small);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(pending);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this for an existing channel id does not add a second channel. The channel
            // must exist before notify, because on Oreo and later a post to a missing channel is
            // not shown.
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(id, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, builder.build());
    }


    /** Route to required activity based on given bundle data.
     */
    public static boolean routeNotification(Context context, Bundle data){

        // A null bundle, or one without "type", starts nothing and returns false. The "notify"
        // test ignores case, as does the switch through toLowerCase, so "Notify" also skips the
        // home launch. Every other type, including "newroute" and unknown ones, starts the home
        // screen first so the target opens on top of it. An unknown type still returns false after
        // that launch.
        if( data != null  && data.getString("type") != null){
            if(!data.getString("type").equalsIgnoreCase("notify"))
                launchHome(context);
            switch (Objects.requireNonNull(data.getString("type").toLowerCase())) {
                case "promo":
                case "notification":
                    launchActivityWithExtras(context,data, NotificationsListActivity.class);
                    return true;

                // Both types go to NotifyNotifications with "app_opened" set to false, but only
                // "notify" arrives without the home screen beneath it.
                case "newroute":
                case "notify":
                    data.putBoolean("app_opened",false);
                    launchActivityWithExtras(context,data, NotifyNotifications.class);

                    return true;
                case "booking":
                    // jsonResponse holds a JSON object read as string pairs, and its "bookingId"
                    // is copied as a top-level extra. A key mapped to null becomes the text
                    // "null", which Gson reads as a null map, hence the null check.
                    if(data.containsKey("jsonResponse")){
                        Type type = new TypeToken<Map<String, String>>(){}.getType();
                        Map<String, String> map = new Gson().fromJson(String.valueOf(data.get("jsonResponse")), type);
                        AppUtils.logError("booking", String.valueOf(map));
                        if(map!=null && map.containsKey("bookingId"))
                            data.putString("bookingId", String.valueOf( map.get("bookingId")));
                    }
                    launchActivityWithExtras(context,data, BoardingPassActivity.class);
                    return true;
                case "rate":
                    launchActivityWithExtras(context,data, MainActivity.class);
                    return true;
                case "wallet":
                case "banktransferreceipt":
                    launchActivityWithExtras(context,data, PackagesListingActivity.class);
                    return true;
                case "refer":
                    launchActivityWithExtras(context,data, ReferralActivity.class);
                    return true;
                case "transaction":
                case "refund":
                    launchActivityWithExtras(context,data, TransactionActivity.class);
                    return true;
                case "helpsupport":
                    launchActivityWithExtras(context,data, HelpAndSupportActivity.class);
                    return true;

                // Parses jsonResponse the same way as "booking", but copies the payload's "id" as
                // "requestId" for ConfirmRideActivity.
                case "over-booking":
                    if(data.containsKey("jsonResponse")){
                        Type type = new TypeToken<Map<String, String>>(){}.getType();
                        Map<String, String> map = new Gson().fromJson(String.valueOf(data.get("jsonResponse")), type);
                        if (map!=null && map.containsKey("id"))
                        data.putString("requestId", String.valueOf(map.get("id")));
                    }
                    launchActivityWithExtras(context,data, ConfirmRideActivity.class);
                    return true;
            }

        }
        return false;
    }


    /**
     * Used to handle message from firebase.
     */
    public static boolean handleFirebaseMessage(RemoteMessage
                                        remoteMessage, Context context, Bundle extras){

        // All four conditions must hold: a data map, a "type" key in it, and a notification
        // payload. Data-only messages return false and post nothing.
        if (remoteMessage != null && remoteMessage.getData()!=null &&
                remoteMessage.getData().containsKey("type") && remoteMessage.getNotification()!=null) {

            final RemoteMessage.Notification
                    notification = remoteMessage.getNotification();

            // The tap opens SplashActivity carrying extras, not the message's data map, and extras
            // may be null.
            showNotification(notification.getTitle(),
                    notification.getBody(), SplashActivity.class, context,
                    extras);
            return true;
        }
        return false;
    }
}
