package com.belsavio.utils.customWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ai.belsavio.airlift.R;
import app.api.callback.PageListener;

/**
 * Passenger stepper "-  N  +" for a week of rides. The count starts at 1 and never goes below 1.
 * A change is reported through onIndexChanged with the new count; "+" pressed at the maximum
 * (3 until setMaxLength says otherwise) changes nothing and reports the maximum through
 * onCountChanged, so the screen can say which days hold no more seats.
 */
public class AddRemoveWeeklyPassengers extends LinearLayout {
    private int mPassengersCount = 1;
    private int maxLength = 3;
    private PageListener listener;
    private TextView countView;

    public AddRemoveWeeklyPassengers(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_remove_passengers, this, true);
        countView = findViewById(R.id.tvPassengersCount);
        findViewById(R.id.btnRemovePassenger).setOnClickListener(v -> {
            if (mPassengersCount > 1)
                changeCount(mPassengersCount - 1);
        });
        findViewById(R.id.btnAddPassenger).setOnClickListener(v -> {
            if (mPassengersCount < maxLength)
                changeCount(mPassengersCount + 1);
            else if (listener != null)
                listener.onCountChanged(maxLength);
        });
        showCount();
    }

    private void changeCount(int count) {
        setmPassengersCount(count);
        if (listener != null)
            listener.onIndexChanged(count);
    }

    private void showCount() {
        countView.setText("" + mPassengersCount);
    }

    public int getmPassengersCount() {
        return mPassengersCount;
    }

    public void setmPassengersCount(int count) {
        mPassengersCount = count;
        showCount();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }
}
