/*
 * Shows a full-screen promotional prompt built from intent extras: heading, title, a banner image
 * loaded by Glide, an HTML description, and a Read More button that opens a link. onCreate hides
 * the action bar and binds the views, then fills them only when the intent carries extras. The
 * order matters: bindExtras needs the views from bindViews, and setTextIfPresent reads the extras
 * field, so that field must be assigned first.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class FullScreenPromptActivity extends AppCompatActivity {

    TextView headingView;
    TextView titleView;
    TextView descriptionView;
    Button readMoreButton;
    Intent intent;
    Bundle extras = null;

    /**
     * A missing or empty value leaves the layout's default text in place, so a prompt can override
     * only some fields.
     */
    private void setTextIfPresent(String key, TextView view) {
        String value = extras.getString(key);
        if (value != null && !value.isEmpty())
            view.setText(value);
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    public void bindExtras(Bundle extras) {
        setTextIfPresent("EXTRA_HEADING", headingView);
        setTextIfPresent("EXTRA_TITLE", titleView);
        Glide.with(this).load(extras.getString("EXTRA_IMAGE_LINK")).into((ImageView) findViewById(R.id.ivBanner));
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT needs API 24 (N); older devices
        // use the one-argument form. A missing EXTRA_TEXT becomes empty text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.setText(Html.fromHtml(extras.getString("EXTRA_TEXT", ""),Html.FROM_HTML_MODE_COMPACT));
        } else {
            descriptionView.setText(Html.fromHtml(extras.getString("EXTRA_TEXT", "")));
        }
        readMoreButton.setText("Read More");
    }

    public void bindViews() {
        headingView = findViewById(R.id.tvTitle);
        titleView = findViewById(R.id.tvSubTitle);
        descriptionView = findViewById(R.id.tvDescription);
        readMoreButton = findViewById(R.id.btnReadMore);
    }

    public void onClickClose(View v) {
        finish();
    }

    public void onClickReadMore(View v) {
        try {
            // No link reads as an empty one, as MainActivity sends when the prompt has none.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras == null ? "" : extras.getString("EXTRA_BUTTON_LINK", ""))));
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "Web browser not found please install and try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_full_screen_prompt);
        bindViews();
        intent = getIntent();
        extras = intent.getExtras();
        // Without extras, every view keeps its layout text and no image is loaded.
        if(extras != null) {
            bindExtras(extras);
        }
    }

}
