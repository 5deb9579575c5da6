/*
 * Builds and shows bottom-sheet dialogs over an Activity. Each inflates its own layout, wires its
 * buttons or list, and dismisses itself when the user picks an action. A choice hands control back
 * outward. The photo sheet calls the ImagePicker, the payment sheet calls the caller's
 * ValueCallback, and the return and rebooking sheets call AppUtils.startNewShiftActivity. The
 * rebooking sheet also saves its "do not show again" checkbox to SessionPrefs on every toggle.
 */
package com.belsavio.utils;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PaymentOptionAdapter;
import adapters.RebookingRideAdapter;

import app.api.callback.ValueCallback;
import app.api.model.Booking;

import com.belsavio.enums.PaymentMethod;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class BottomSheetDialogs {
    /**
     * Each button launches its image source and then closes the sheet.
     */
    public static void showGalleryPicker(Activity activity, ImagePicker imagePicker) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.gallery_photo_layout, null, false);
        dialog.setContentView(view);
        view.findViewById(R.id.btnGallery).setOnClickListener(v -> {
            imagePicker.launchGallery();
            dialog.dismiss();
        });
        view.findViewById(R.id.btnCamera).setOnClickListener(v -> {
            imagePicker.launchCamera();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The parameter order is drop-off first, then pick-up; each is shown in its matching TextView.
     */
    public static void showReturnBookingSheet(Activity activity, String dropOffStop, String pickUpStop, Booking booking) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_dialog_return_booking, null, false);
        TextView tvPickUpStop = view.findViewById(R.id.tvPickUpStop);
        TextView tvDropOfStop = view.findViewById(R.id.tvDropOfStop);
        tvPickUpStop.setText(pickUpStop);
        tvDropOfStop.setText(dropOffStop);
        dialog.setContentView(view);
        Button btnBookNow = view.findViewById(R.id.btnBookNow);
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged, the sheet closed, and then the activity started with the
                // original booking, flags true and false, and no new booking.
                AppUtils.logFirebaseEvent(activity, "BOOK_RETURN_RIDE_CLICKED");
                dialog.dismiss();
                AppUtils.startNewShiftActivity(activity, booking, true, false, null);
            }
        });
        dialog.show();
    }

    public static void showPaymentOptions(Activity activity, ArrayList<PaymentMethod> paymentMethods, ValueCallback<PaymentMethod> callback) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.payment_options_sheet, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Adds a vertical divider between payment rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        PaymentOptionAdapter adapter = new PaymentOptionAdapter(paymentMethods, new ValueCallback<PaymentMethod>() {
            @Override
            public void onValue(PaymentMethod paymentMethod) {
                // The sheet is dismissed before the caller's callback runs, so it is gone whatever
                // the callback does next.
                dialog.dismiss();
                callback.onValue(paymentMethod);
            }
        });
        recyclerView.setAdapter(adapter);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void showRebookingSheet(Activity activity, ArrayList<Booking> previousBookings, Booking newBooking) {
        // booking history sheet
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.booking_history_rebooking, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Tapping a past ride starts the activity with that ride and newBooking. The flags are the
        // reverse of the return sheet: false, then true.
        RebookingRideAdapter rebookingRideAdapter = new RebookingRideAdapter(activity, previousBookings, new RebookingRideAdapter.OnRideClickListener() {
            @Override
            public void onRideClick(Booking booking) {
                AppUtils.startNewShiftActivity(activity, booking, false, true, newBooking);
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(rebookingRideAdapter);
        dialog.setContentView(view);
        // Cancel only closes the sheet. The checkbox below writes its state on each toggle, so a
        // checked box is already saved even if the user then cancels.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        ((AppCompatCheckBox) view.findViewById(R.id.chckBoxDoNotShowAgain)).setOnCheckedChangeListener((buttonView, isChecked) -> SessionPrefs.getInstance().setDoNotShowRebookingDialog(isChecked));
        dialog.show();
    }
}
