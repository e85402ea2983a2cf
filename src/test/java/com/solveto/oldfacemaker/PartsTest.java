/*
 * Checks the smaller pieces one at a time under Robolectric: the launcher's pick flow, the pager
 * adapter, the premultiply helpers, ScaleImage's mapping and zoom bound, and the background file
 * loader. touch here builds multi-pointer events and is also used by HairColorActivityTest, while
 * idleUntil comes from that test.
 */
package com.solveto.oldfacemaker;

import static com.solveto.oldfacemaker.HairColorActivityTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solveto.oldfacemaker.controls.CapturePhotoUtils;
import com.solveto.oldfacemaker.controls.ScaleImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    static Uri pictureFile(int width, int height) throws Exception {
        // Always the same cache file, overwritten on each call; the picture is fully transparent,
        // since createBitmap leaves it blank.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void launcherPicksPictureAndOpensEditor() throws Exception {
        Activity launcher = Robolectric.buildActivity(ImageResultActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // Cancelling comes first: the pick intent itself also shows up among the started
        // activities, and nothing follows it, so no editor opens.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(launcher.isFinishing());

        launcher = Robolectric.buildActivity(ImageResultActivity.class).setup().get();
        shadow = shadowOf(launcher);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // An OK result with a 30×20 PNG opens the editor and leaves the decoded picture in
        // hairBitmap.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pictureFile(30, 20)));
        assertEquals(HairColorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(30, ImageResultActivity.hairBitmap.getWidth());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void imageAdapterMakesZoomablePagePerUri() throws Exception {
        ArrayList<Model> models = new ArrayList<>();
        models.add(new Model(pictureFile(40, 30)));
        ImageAdapter adapter = new ImageAdapter(RuntimeEnvironment.getApplication(), models);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(container);
        // instantiateItem adds the page to the container and returns it as the page key.
        ImageView page = (ImageView) adapter.instantiateItem(container, 0);
        assertEquals(1, adapter.getCount());
        assertTrue(adapter.isViewFromObject(container.getChildAt(0), page));
        // The adapter records the Uri of the page it last built in its static pos.
        assertEquals(models.get(0).getUri(), ImageAdapter.pos);
        // The drawable arrives later, so the test polls for it.
        idleUntil(() -> page.getDrawable() != null);
        adapter.destroyItem(container, 0, page);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void premultiplyRoundTrip() {
        int[] pixels = {0x80C86432, 0x00FFFFFF, 0xFF123456};
        ImageMath.premultiply(pixels, 0, 3);
        // The expected values follow c × a / 255 rounded down: with alpha 128, 200 becomes 100,
        // 100 becomes 50 and 50 becomes 25. Alpha 0 zeroes every channel and alpha 255 leaves them
        // unchanged.
        assertArrayEquals(new int[]{0x80643219, 0x00000000, 0xFF123456}, pixels);
        ImageMath.unpremultiply(pixels, 0, 3);
        // Going back is c × 255 / a rounded down, so the round trip loses up to one: 100 gives
        // 199, 50 gives 99 and 25 gives 49.
        assertArrayEquals(new int[]{0x80C76331, 0x00000000, 0xFF123456}, pixels);
        int[] bright = {0x40FF8000};
        ImageMath.unpremultiply(bright, 0, 1);
        // Channels that would exceed 255 clamp: 255 and 128 at alpha 64 give 1016 and 510, and
        // both are stored as 255.
        assertEquals(0x40FFFF00, bright[0]);
    }

    static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair, with ids 0, 1 and so on; for a pointer-down the caller
        // encodes the pointer index into the action.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent, so the view's own touch handling runs as it would for a
        // real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void scaleImageReportsBitmapPixelsAndBoundsZoom() {
        ScaleImage image = new ScaleImage(RuntimeEnvironment.getApplication(), null);
        image.layout(0, 0, 200, 200);
        image.setImageDrawable(new BitmapDrawable(image.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        List<float[]> events = new ArrayList<>();
        image.setOnTouchInterface((event, x, y, scaleX) -> events.add(new float[]{event, x, y, scaleX}));
        // Fitted at twice the size, centred: view (100, 100) is bitmap (50, 25).
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 120, 100);
        // The second finger's pointer-down, with index 1 in the action bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(image, secondDown, 120, 100, 140, 100);
        assertArrayEquals(new float[]{0, 50, 25, 1}, events.get(0), 0.01F);
        assertArrayEquals(new float[]{1, 60, 25, 1}, events.get(1), 0.01F);
        // The second finger ends the stroke with event code 2, and no later event reaches the
        // listener.
        assertEquals(2, events.get(2)[0], 0);
        assertEquals(3, events.size());

        // Spreading the fingers far zooms no further than MAX_SCALE; pinching zooms no less than fitted.
        touch(image, MotionEvent.ACTION_MOVE, 0, 100, 200, 100);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Widening the gap from 20 to 200 pixels would zoom tenfold; the matrix instead stops at 4
        // × the fitted 2 = 8.
        assertEquals(2 * image.getMAX_SCALE(), values[0], 0.01F);
        touch(image, MotionEvent.ACTION_MOVE, 99, 100, 101, 100);
        image.getImageMatrix().getValues(values);
        // Narrowing the gap to 2 pixels brings the matrix back to the fitted scale 2, not below
        // it.
        assertEquals(2, values[0], 0.01F);
        assertEquals(3, events.size());
    }

    @Test
    public void missingHistoryFileAnswersNull() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        CapturePhotoUtils.getBitmapFromDisk(3, 2, "tool_2.jpg",
                (bitmap, from, to) -> answers.add(new Object[]{bitmap, from, to}), RuntimeEnvironment.getApplication());
        idleUntil(() -> !answers.isEmpty());
        // No file by that name exists, so the answer is null, with both ids returned in their
        // original order.
        assertArrayEquals(new Object[]{null, 3, 2}, answers.get(0));
    }
}
