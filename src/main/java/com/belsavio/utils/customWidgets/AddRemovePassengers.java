/*
 * Keeps the count in a field and shows it in the text view. The button handlers enforce the bounds
 * and notify the listener, while setmPassengersCount sets any value without a report.
 */
package com.belsavio.utils.customWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ai.belsavio.airlift.R;
import app.api.callback.IntCallback;

/**
 * Passenger stepper "-  N  +" for one ride. The count starts at 1, never goes below 1 and never
 * above the maximum (3 until setMaxLength says otherwise). Each change made with the buttons is
 * reported with the new count.
 */
public class AddRemovePassengers extends LinearLayout {
    private int mPassengersCount = 1;
    private int maxLength = 3;
    private IntCallback listener;
    private TextView countView;

    public AddRemovePassengers(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_remove_passengers, this, true);
        countView = findViewById(R.id.tvPassengersCount);
        // The button does nothing at 1, so the count cannot drop to 0.
        findViewById(R.id.btnRemovePassenger).setOnClickListener(v -> {
            if (mPassengersCount > 1)
                changeCount(mPassengersCount - 1);
        });
        // At the maximum the button is ignored, and no report is made.
        findViewById(R.id.btnAddPassenger).setOnClickListener(v -> {
            if (mPassengersCount < maxLength)
                changeCount(mPassengersCount + 1);
        });
        showCount();
    }

    /**
     * Only button presses come through here, so only they reach the listener.
     */
    private void changeCount(int count) {
        setmPassengersCount(count);
        if (listener != null)
            listener.onValue(count);
    }

    private void showCount() {
        countView.setText("" + mPassengersCount);
    }

    public int getmPassengersCount() {
        return mPassengersCount;
    }

    /**
     * Neither checks the bounds nor calls the listener.
     */
    public void setmPassengersCount(int count) {
        mPassengersCount = count;
        showCount();
    }

    /**
     * The current count is left as it is, even if it is now above the new maximum.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnChangeListener(IntCallback listener) {
        this.listener = listener;
    }
}
