/*
 * Shows the feedback screen layout and passes a "finish" signal back up: when a child started with
 * request code 1 returns OK carrying "finish", this screen sets the same result on its own intent
 * and closes.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;

import com.belsavio.utils.AppUtils;

public class HelpAndSupportActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("finish")) {
                    Intent intent = getIntent();
                    intent.putExtra("finish", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        AppUtils.logFirebaseEvent(this,"FEEDBACK_SCREEN");
    }
}
