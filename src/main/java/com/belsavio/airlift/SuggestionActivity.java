/*
 * Shows the activity_suggestion layout and nothing else; it keeps no state and sends no requests.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.os.Bundle;

public class SuggestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
    }
}
