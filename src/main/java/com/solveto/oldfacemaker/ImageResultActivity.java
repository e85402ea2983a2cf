/*
 * Starts a content pick for any image type on first creation and decodes the returned picture into
 * the static hairBitmap, which HairColorActivity reads once started. It then always finishes, so
 * the launcher never stays on the back stack.
 */
package com.solveto.oldfacemaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

/**
 * The launcher: lets the user pick a picture, keeps it in hairBitmap and opens the hair color
 * editor. A cancelled pick, or a file that is no picture, just closes.
 */
public class ImageResultActivity extends AppCompatActivity {
    /**
     * Shared with the editor through the class rather than the Intent; it is set to null when
     * opening or decoding fails.
     */
    public static Bitmap hairBitmap;
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the pick when the activity is recreated from saved state, so a rotation doesn't
        // open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                hairBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.d("My", "Error (open picture): " + e.getMessage());
                hairBitmap = null;
            }
            if (hairBitmap != null) {
                startActivity(new Intent(this, HairColorActivity.class));
            }
        }
        finish();
    }
}
