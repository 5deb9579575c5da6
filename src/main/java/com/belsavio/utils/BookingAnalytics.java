/*
 * Static helpers that turn booking actions into analytics events through AppUtils. Rebooks and
 * return rides go out as Firebase events with no parameters. Ratings and bookings go out as app
 * events carrying string parameters. The two booking loggers read the signed-in user from
 * SessionPrefs to add a city name. Any exception while building or sending those two events is
 * printed, not propagated.
 */
package com.belsavio.utils;

import android.content.Context;
import android.os.Bundle;

import app.api.model.UserProfile;

public class BookingAnalytics {
    public static void logRebook(Context context) {
        AppUtils.logFirebaseEvent(context, "REBOOK");
    }

    /**
     * The rating is sent as given text under the "Rating" key.
     */
    public static void logRating(Context context, String rating) {
        Bundle rateEvent = new Bundle();
        rateEvent.putString("Rating", rating);
        AppUtils.logAppEvent(context, "RATING", rateEvent);
    }

    /**
     * Pass bookings record the city and both stops but no price. A missing or unreadable user ends
     * in the catch below.
     */
    public static void logBookingByPass(Context context, String pickUpStop, String dropOffStop) {
        try {
            UserProfile user = SessionPrefs.getInstance().getUser();
            String cityName = AppUtils.getCityName(user);
            Bundle paramsPasses = new Bundle();
            paramsPasses.putString("City", cityName);
            paramsPasses.putString("PickUp_stop", pickUpStop);
            paramsPasses.putString("DropOff_stop", dropOffStop);
            AppUtils.logAppEvent(context, "BOOKING_BY_PASS", paramsPasses);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The price is passed through as text without parsing, alongside the city and stops.
     */
    public static void logBookingByAlc(Context context, String totalPrice, String pickUpStop, String dropOffStop) {
        try {
            UserProfile user = SessionPrefs.getInstance().getUser();
            String cityName = AppUtils.getCityName(user);
            Bundle paramsCash = new Bundle();
            paramsCash.putString("Price", totalPrice);
            paramsCash.putString("City", cityName);
            paramsCash.putString("PickUp_stop", pickUpStop);
            paramsCash.putString("DropOff_stop", dropOffStop);
            AppUtils.logAppEvent(context, "BOOKING_BY_ALC", paramsCash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logBookReturnRide(Context context) {
        AppUtils.logFirebaseEvent(context, "BOOK_RETURN_RIDE");
    }
}
