/*
 * Runs the app's launch flow under Robolectric: it grants storage permissions, starts
 * ImageResultActivity, answers the picker it asked for with the photo named by the picture system
 * property, then builds HairColorActivity from the intent that answer started. It draws the editor
 * only after isBlocked turns false, and it prints the PNG's absolute path.
 */
package com.solveto.oldfacemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in Robolectric, its host here: does the host's part (the permission prompt,
 * the system picker) and writes what the editor shows to target/screen.png. Run it with
 * mvn -q test -Dtest=Start -Dpicture=path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Granted before any activity starts, because nothing here can answer a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(ImageResultActivity.class).setup().get());
        Intent picker = launcher.getNextStartedActivityForResult().intent;
        // Without -Dpicture the property is null, and new File throws NullPointerException.
        File picture = new File(System.getProperty("picture"));
        launcher.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
        Intent editor = launcher.getNextStartedActivity();
        // A missing follow-up activity after the result is reported as the photo being unusable.
        if (editor == null) {
            throw new IllegalStateException("No picture in " + picture);
        }
        HairColorActivity activity = Robolectric.buildActivity(HairColorActivity.class, editor).setup().get();
        HairColorActivityTest.idleUntil(() -> !activity.isBlocked);
        View screen = activity.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Resolved against the working directory, so FileOutputStream fails if there is no target
        // folder there.
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(out);
    }
}
