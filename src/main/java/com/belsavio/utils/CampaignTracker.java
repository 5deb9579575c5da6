package com.belsavio.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records the push campaign that opened the app: the push's data goes, as the parameters of one
 * "campaign_details" event, to Firebase and to the app's own event logger.
 */
public class CampaignTracker {

    public void trackCampaign(Context context, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent("campaign_details", bundle);
        ((ApplicationController) context.getApplicationContext()).logEventWithParams("campaign_details", bundle);
    }
}
