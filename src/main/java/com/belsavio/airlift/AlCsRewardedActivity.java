/*
 * Shows a screen with the signup credit amount from the session, formatted into a string resource;
 * a button handler closes it.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsavio.utils.SessionPrefs;

public class AlCsRewardedActivity extends AppCompatActivity {


    public void onClickFinish(View v){
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alcs_rewarded);
        SessionPrefs sessionPrefs = SessionPrefs.getInstance();

        // The credit value is placed into the alcs_amount_format resource with String.format, so
        // the resource must hold a matching format specifier.
        String amount = String.format(getString(R.string.alcs_amount_format), sessionPrefs.getSignupCredit());

        ((TextView) findViewById(R.id.tvAmount)).setText(amount);


    }
}
