/*
 * Builds its whole screen in code as one ImageView, without a layout resource, and fills it
 * through setImageURI from the parsed string extra.
 */
package com.solveto.oldfacemaker;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the saved picture named by the "uri" extra: a content Uri, or a file path below Android 10.
 */
public class ResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView picture = new ImageView(this);
        picture.setImageURI(Uri.parse(getIntent().getStringExtra("uri")));
        setContentView(picture);
    }
}
