/*
 * Shows the invoice layout and nothing more; the screen loads no data and keeps no state.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class InvoiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
    }
}
