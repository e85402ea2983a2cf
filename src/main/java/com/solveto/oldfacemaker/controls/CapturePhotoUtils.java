/*
 * Reads a bitmap file from the app's private files on a new thread. It hands the result, together
 * with the two ids passed in, back through a Handler on the main looper, so the callback may touch
 * views.
 */
package com.solveto.oldfacemaker.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;

/**
 * Loads the history files that the effects and the editor keep in the app's private storage.
 */
public class CapturePhotoUtils {

    public interface PhotoLoadResponse {
        void loadResponse(Bitmap bitmap, int idFrom, int idTo);
    }

    /**
     * Decodes the private file off the main thread as a mutable ARGB_8888 bitmap and answers on
     * the main thread with it, or with null when the file can't be read.
     */
    public static void getBitmapFromDisk(final int idFrom, final int idTo, final String fileName,
                                         final PhotoLoadResponse response, final Context context) {
        // Built on the main looper whatever thread calls, so the answer never runs on the worker
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Mutable, so the receiver can paint on the loaded bitmap directly.
                options.inMutable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try (InputStream in = context.openFileInput(fileName)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    Log.d("My", "Error (load Bitmap): " + e.getMessage());
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ids come back unchanged, letting the caller tell which request this
                        // answer belongs to.
                        response.loadResponse(result, idFrom, idTo);
                    }
                });
            }
        }).start();
    }
}
