/*
 * Delivers pushes to MyFirebaseMessagingService and routes push data through
 * PushNotificationHelper, on a phone-sized screen with a running backend and a signed-in rider.
 * Each test checks what came out: notifications on the shadow NotificationManager, intents started
 * on the shadow application, and screens launched through AppHost. started() drains the
 * application's queue of started intents, so each call sees only the starts since the previous
 * call, which keeps one push type's starts apart from the next.
 */
package jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.belsavio.airlift.BoardingPassActivity;
import com.belsavio.airlift.ConfirmRideActivity;
import com.belsavio.airlift.HelpAndSupportActivity;
import com.belsavio.airlift.MainActivity;
import com.belsavio.airlift.NotificationsListActivity;
import com.belsavio.airlift.NotifyNotifications;
import com.belsavio.airlift.PackagesListingActivity;
import com.belsavio.airlift.ReferralActivity;
import com.belsavio.airlift.SettingsActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TransactionActivity;
import com.belsavio.services.MyFirebaseMessagingService;
import com.belsavio.utils.PushNotificationHelper;
import com.belsavio.utils.SessionPrefs;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

/** Pushes delivered to MyFirebaseMessagingService, their notifications and their routing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushTest {
    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // Starts the backend before the sign-in below posts to it; every test runs as the rider
        // 03001234567.
        AppHost.backend();
        AppHost.signIn("03001234567", "1234");
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate before any message is delivered.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** The screens started since the last call, in the order started. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Draining empties the queue; each intent goes to the front, so the list ends oldest first
        // when the shadow hands intents back newest first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) intents.add(0, i);
        return intents;
    }

    @Test
    public void aPushedMessageIsPostedAndItsNotificationOpensIt() {
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "New route");
        push.putString("gcm.notification.body", "Johar Town to Gulberg starts Monday");
        push.putString("type", "notify");
        push.putString("title", "New route from Monday");
        push.putString("description", "Johar Town to Gulberg, every weekday at 8 am.");
        // Keys under gcm.notification form the notification part and the others the data, so the
        // posted title comes from the former while the opened message shows the data's title and
        // description.
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New route", shadowOf(posted.get(0)).getContentTitle().toString());
        // The saved intent is what a tap sends: it targets SplashActivity, which must forward to
        // the message screen.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());

        AppHost.launch(SplashActivity.class, tapped);
        // Waits up to 4 seconds of real time for SplashActivity to start another screen, then
        // launches it.
        Activity message = AppHost.next(4000);
        assertTrue(message instanceof NotifyNotifications);
        assertTrue(AppHost.texts(message).containsAll(List.of("New route from Monday", "Johar Town to Gulberg, every weekday at 8 am.")));
        ArrayList<View> close = new ArrayList<>();
        message.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(message.isFinishing());
        // After Close, the message screen must start SplashActivity, as the first start left in
        // the queue.
        assertEquals(SplashActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        // more pushes than there are notification ids (50), so later ones take an earlier one's id
        for (int i = 1; i <= 60; i++) {
            Bundle push = new Bundle();
            push.putString("gcm.notification.title", "Ride update " + i);
            push.putString("gcm.notification.body", "Your bus leaves at stop " + i);
            push.putString("type", "notify");
            push.putString("title", "Ride update " + i);
            service.onMessageReceived(new RemoteMessage(push));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notifications still posted are listed. Each one's pending intent must carry its
        // own title, so a notification titled Ride update 55 whose intent still held an earlier
        // push's title fails here.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(shadowOf(posted).getContentTitle().toString(), tapped.getStringExtra("title"));
        }
    }

    @Test
    public void everyPushTypeReachesItsScreen() {
        // Maps each push type to the screen its route must end on; several types share a screen,
        // and the LinkedHashMap keeps this checking order.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("promo", NotificationsListActivity.class);
        screens.put("notification", NotificationsListActivity.class);
        screens.put("newroute", NotifyNotifications.class);
        screens.put("notify", NotifyNotifications.class);
        screens.put("booking", BoardingPassActivity.class);
        screens.put("rate", MainActivity.class);
        screens.put("wallet", PackagesListingActivity.class);
        screens.put("bankTransferReceipt", PackagesListingActivity.class);
        screens.put("refer", ReferralActivity.class);
        screens.put("transaction", TransactionActivity.class);
        screens.put("refund", TransactionActivity.class);
        screens.put("helpSupport", HelpAndSupportActivity.class);
        screens.put("over-booking", ConfirmRideActivity.class);
        for (Map.Entry<String, Class<?>> type : screens.entrySet()) {
            Bundle data = new Bundle();
            data.putString("type", type.getKey());
            // One payload serves every type: only booking reads bookingId 1006, and only
            // over-booking reads id 77, which arrives as the requestId extra.
            data.putString("jsonResponse", "{\"bookingId\":\"1006\",\"id\":\"77\"}");
            assertTrue(type.getKey(), PushNotificationHelper.routeNotification(app, data));
            List<Intent> intents = started();
            // The last start is taken as the target, so a screen started earlier in the same route
            // doesn't fail the check.
            Intent target = intents.get(intents.size() - 1);
            assertEquals(type.getKey(), type.getValue().getName(), target.getComponent().getClassName());
            if (type.getKey().equals("booking")) assertEquals("1006", target.getStringExtra("bookingId"));
            if (type.getKey().equals("over-booking")) assertEquals("77", target.getStringExtra("requestId"));
        }
    }

    @Test
    public void aBookingStatusPushReachesTheConfirmScreenAsTheBookingBroadcast() {
        // Opens ConfirmRideActivity just as an over-booking push routes it, then gives it half a
        // second before the status pushes arrive.
        Bundle waiting = new Bundle();
        waiting.putString("type", "over-booking");
        waiting.putString("jsonResponse", "{\"id\":\"77\"}");
        PushNotificationHelper.routeNotification(app, waiting);
        List<Intent> intents = started();
        ConfirmRideActivity confirm = AppHost.launch(ConfirmRideActivity.class, intents.get(intents.size() - 1));
        AppHost.run(500);

        Map<String, String> refused = new LinkedHashMap<>();
        refused.put("status", "false");
        refused.put("message", "The bus is full");
        // A data-only message with status false: the open confirm screen must show its message as
        // a toast.
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(refused).build());
        AppHost.run(200);
        assertEquals("The bus is full", ShadowToast.getTextOfLatestToast());

        Map<String, String> booked = new LinkedHashMap<>();
        booked.put("status", "true");
        booked.put("data", "{\"id\":\"88\",\"bookingId\":\"1006\",\"status\":\"ACCEPTED\"}");
        // With status true, the booking in data must open BoardingPassActivity with bookingId 1006
        // and leave Book Now enabled.
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(booked).build());
        AppHost.run(200);
        // get(0) is the first start since the drain that came before the confirm screen was
        // launched.
        Intent pass = started().get(0);
        assertEquals(BoardingPassActivity.class.getName(), pass.getComponent().getClassName());
        assertEquals("1006", pass.getStringExtra("bookingId"));
        assertTrue(confirm.findViewById(R.id.buttonBookNow).isEnabled());
    }

    @Test
    public void aNewTokenIsKeptAndSentWithTheProfile() {
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", SessionPrefs.getInstance().getFcmToken());
        AppHost.launch(SettingsActivity.class);
        // The upload doesn't happen at once, so this polls up to 50 times 100 ms, about 5 seconds,
        // until the backend holds the token for the rider.
        for (int i = 0; i < 50 && !"fcm-token-2".equals(AppHost.backend().fcmOf("03001234567")); i++) AppHost.run(100);
        assertEquals("fcm-token-2", AppHost.backend().fcmOf("03001234567"));
    }
}
