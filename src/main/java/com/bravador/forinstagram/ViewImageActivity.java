/*
 * Displays an image handed over as an encoded byte array under the extra "extra_image", under an
 * untitled toolbar whose up arrow closes the screen.
 */
package com.bravador.forinstagram;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // The extra must be present and be a byte array; decodeByteArray returns null for bytes it
        // cannot decode, which leaves the view empty.
        byte[] byteArray = (byte[]) getIntent().getExtras().get("extra_image");
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finishAfterTransition lets a running shared-element transition play in reverse
            // before closing; returning true ends handling of the tap.
            finishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
