/*
 * Shows how many credits a referral earns together with the user's referral code, all read from
 * SessionPrefs, and lets the user share an invite containing the signup credit and referral link
 * through any app that accepts plain text.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

public class ReferralActivity extends AppCompatActivity {

    SessionPrefs session;
    Context context;

    /**
     * Sends a plain-text invite made from the signup credit and referral URL in SessionPrefs; the
     * chooser makes the user pick the target app.
     */
    public void onClickShare(View v){
        AppUtils.logFirebaseEvent(context,"REFER_A_FRIEND_CLICKED");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,"Hi there! I'd like to offer you "+session.getSignupCredit()+" ALC for free rides!\nSign up from this link and go places "+session.getReferalUrl());
        startActivity(Intent.createChooser(intent, "Select One"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        session = SessionPrefs.getInstance();
        AppUtils.createProgressDialog(context);
        AppUtils.logFirebaseEvent(context,"REFER_A_FRIEND");
        TextView tvMessage = findViewById(R.id.tvMessage);
        // Html.fromHtml renders the bold tag around the credit amount.
        tvMessage.setText(Html.fromHtml("Win <b>"+session.getReferralCredits()+" ALC</b> when your referral makes the 1st payment.\nDosti karo or jeeto!"));
        ((TextView) findViewById(R.id.buttonShare)).setText(""+session.getReferalCode());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
