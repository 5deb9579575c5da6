package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one pushed message ("notify" / "newroute" pushes): its "title" and "description" data.
 * PushNotificationHelper passes "app_opened" = false, since nothing of the app may be open under
 * this screen; closing it then goes on to the app's launcher screen.
 */
public class NotifyNotifications extends AppCompatActivity {

    public void onClickClose(View view) {
        if (!getIntent().getBooleanExtra("app_opened", true))
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickClose(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_notifications);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvDescription)).setText(getIntent().getStringExtra("description"));
    }
}
