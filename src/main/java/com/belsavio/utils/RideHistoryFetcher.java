/*
 * Loads the user's past bookings and, when there are any, offers them in a rebooking sheet
 * alongside the new booking. fetchBookings sends the request with the session's auth key and this
 * object as the callback. onSuccess or onError then dismisses the optional progress dialog. The
 * "do not show" preference is read once in the constructor, so changing it later does not affect a
 * fetcher that already exists.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.app.Dialog;

import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.BookingListResponse;
import app.api.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;

public class RideHistoryFetcher implements PairCallback {
    /**
     * Tags the request so that onSuccess only handles the response this fetcher started.
     */
    private static final Object bookingTag = "booking_tag";

    Activity activity;
    private ArrayList<Booking> rides;
    private SessionPrefs session;
    private Booking newBooking;
    private Dialog dialog;
    /** The sheet's "do not show again", as chosen when this fetch was made. */
    private boolean doNotShow;

    public RideHistoryFetcher(Activity activity, Dialog dialog, Booking newBooking) {
        this.activity = activity;
        rides = new ArrayList<>();
        this.dialog = dialog;
        session = SessionPrefs.getInstance();
        doNotShow = session.getDoNotShowRebookingDialog();
        this.newBooking = newBooking;
    }

    /**
     * Handles the booking history response.
     */
    @Override
    public void onSuccess(BaseResponse response, Object tag,
                          Object optional) {
        AppUtils.dismissSafely(dialog);
        try {
            // When doNotShow is set, the response is dropped silently. Any exception, such as a
            // response of another type, is caught and only printed.
            if (tag.equals(bookingTag) && !doNotShow) {
                BookingListResponse bookingResponse = (BookingListResponse) response;
                if(bookingResponse.getData().size()>0) {
                    rides.clear();
                    rides.addAll(bookingResponse.getData());
                    // The sheet receives the response list directly, while rides keeps its own
                    // copy of the same bookings.
                    BottomSheetDialogs.showRebookingSheet(activity, bookingResponse.getData(), this.newBooking);
                }
                else {
                    AppUtils.showLongToast("You did not take any ride. Book a ride now!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * showDialog only matters when a dialog was supplied; the request is sent either way.
     */
    public void fetchBookings(boolean showDialog) {
        if (showDialog && dialog != null)
            dialog.show();
        NetworkClient request = new NetworkClient(activity, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", session.getAuthKey());
        request.sendRequestFlagged(ApiUrls.REBOOKINGS, params, bookingTag,
                null, BookingListResponse.class);
    }

    @Override
    public void onError(BaseResponse response, Object tag,
                        Object optional) {
        AppUtils.dismissSafely(dialog);
        AppUtils.showLongToast(response.getMessage());

    }
}
