/*
 * Fetches the current Firebase instance-ID token on an IntentService worker thread and saves it in
 * SessionPrefs as the FCM token. onHandleIntent starts Firebase, then asks for the instance ID
 * asynchronously. The completion listener either logs the failure and returns, or logs the token
 * and stores it, so the saved token changes only on success.
 */
package com.belsavio.services;

import android.app.IntentService;
import android.content.Intent;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FcmTokenRegistrationService extends IntentService {

    public FcmTokenRegistrationService() {
        super("FcmTokenRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Firebase is initialized first so that FirebaseInstanceId.getInstance can find the
        // default app when this service runs.
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure nothing is written, so any token saved earlier stays in place.
                if (!task.isSuccessful()) {
                    AppUtils.logError("Firebase failed ", "" + task.getException());
                    return;
                }
                // Get new Instance ID token
                String registrationToken = task.getResult().getToken();
                AppUtils.logError("Firebase ", "registrationToken= " + registrationToken);
                SessionPrefs.getInstance().setFcmToken(registrationToken);
            }
        });
    }
}
