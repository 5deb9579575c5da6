/*
 * Shows one image full screen from a location passed in the "image" extra and loads it with Glide.
 * OnClickClose closes the screen.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class ImageViewActivity extends AppCompatActivity {

    public void OnClickClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Intent intent = getIntent();
        // Without the extra the ImageView is left empty.
        if (intent.hasExtra("image")) {
            String image = intent.getStringExtra("image");
            ImageView imageView = findViewById(R.id.imageView);
            Glide.with(this)
                    .load(image + "")
                    .into(imageView);
        }
    }
}
