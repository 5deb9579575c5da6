/*
 * Launch screen that starts the FCM token service, logs a screen event, fades in the logo, then
 * chooses the next screen after a 1.5-second wait on a background thread. Without network it shows
 * an error dialog whose OK closes this screen. Otherwise, for a logged-in user,
 * PushNotificationHelper may handle the launch extras; when it does not, or the user is logged
 * out, openNextScreen picks the main, tutorial or sign-in screen. onDestroy interrupts the waiting
 * thread so a destroyed splash never navigates.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.api.model.Booking;

import com.belsavio.airlift.newsignin.SignInNumber;
import com.belsavio.services.FcmTokenRegistrationService;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.PushNotificationHelper;
import com.belsavio.utils.SessionPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity {

    Context context;
    private FirebaseAnalytics analytics;
    private Thread waitThread;

    /**
     * Logged in goes to main; otherwise a tutorial not yet shown goes first, else sign-in. The
     * caller finishes this activity afterwards.
     */
    private void openNextScreen() {
        Intent intent;
        if (SessionPrefs.getInstance().isLoggedIn()) {
            intent =  new Intent(context, MainActivity.class);
        } else if (!SessionPrefs.getInstance().getTutorialsShown())
            intent = new Intent(context, TutorialActivity.class);
        else
            intent = new Intent(context, SignInNumber.class);
        startActivity(intent);

    }

    private void startFcmService() {
        try {
            startService(new Intent(this, FcmTokenRegistrationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the wait thread, so the dialog is built on the UI thread; OK closes both the
     * dialog and this activity.
     */
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("Error");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        ApiUrls.appLaunched = true;
        SessionPrefs.getInstance();

        this.analytics = FirebaseAnalytics.getInstance(this);
        FirebaseApp.initializeApp(context);
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "splash_screen");
        analytics.logEvent("splash_screen", bundle);
        new Booking();

        AppUtils.fadeIn(findViewById(R.id.image), 1000);

        final Bundle extras = getIntent().getExtras();

        startFcmService();

        // Sleeping off the UI thread keeps the logo animation running during the wait.
        waitThread = new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // onDestroy ended the wait: this screen is gone (rotated or left) and opens
                    // nothing; a recreated splash runs its own wait.
                    return;
                }

                if (!AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    showError(getString(R.string.no_internet_connection));
                } else {
                    if (SessionPrefs.getInstance().isLoggedIn()) {
                        // When the helper reports that it handled the extras, the event is logged
                        // and the method returns before finish, so this activity stays open.
                        if (PushNotificationHelper.routeNotification(SplashActivity.this, extras)) {
                            AppUtils.logBundleEvent(SplashActivity.this, extras);
                            return;
                        }
                        openNextScreen();
                    } else {
                        openNextScreen();
                    }
                    // Finishing after starting the next screen keeps Back from returning to the
                    // splash.
                    finish();
                }
            }
        };
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Has no effect when the wait thread has already finished.
        waitThread.interrupt();
    }
}
