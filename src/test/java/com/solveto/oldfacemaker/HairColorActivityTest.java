/*
 * Drives the hair color editor end to end under Robolectric. Each test puts a grey picture into
 * ImageResultActivity.hairBitmap, builds the activity and waits with idleUntil for its background
 * work. Strokes are dispatched in view coordinates mapped from bitmap pixels. Results are checked
 * through the activity's fields, the overlay layer of the shown drawable and the history files in
 * private storage. The static ad-free flag is reset after every test so it can't leak into the
 * next one.
 */
package com.solveto.oldfacemaker;

import static com.solveto.oldfacemaker.PartsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solveto.oldfacemaker.controls.ScaleImage;
import com.solveto.oldfacemaker.controls.StartPointSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HairColorActivityTest {
    /**
     * Untouched pixels keep this color, so comparing against it tells painted pixels from
     * unpainted ones; its red channel is 128.
     */
    static final int GREY = 0xFF808080;
    ActivityController<HairColorActivity> controller;
    HairColorActivity activity;
    ScaleImage image;

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass runs main-looper work due within 10 ms and also sleeps, which gives background
        // threads real time. 400 passes allow about four seconds before the assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void openEditor(int width, int height) throws InterruptedException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREY);
        // The picture is handed over through the static field, as the launcher does.
        ImageResultActivity.hairBitmap = picture;
        controller = Robolectric.buildActivity(HairColorActivity.class).setup();
        activity = controller.get();
        // isBlocked clearing is taken as the sign that the editor's setup work has finished.
        idleUntil(() -> !activity.isBlocked);
        image = activity.findViewById(R.id.mScaleImage);
    }

    void openEffect() throws InterruptedException {
        // Waits for the menu rows to exist before tapping the first one, the Hair Color entry.
        idleUntil(() -> activity.mMenuHome.getChildCount() > 0);
        activity.mMenuHome.getChildAt(0).performClick();
        // Visible save and close controls and an unblocked editor mark the effect as ready for
        // strokes.
        idleUntil(() -> !activity.isBlocked && activity.findViewById(R.id.saveCloseContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * Drags a finger along a row of the picture, in its own pixels, and waits for the stroke's
     * history file: closing the effect while it is written would recycle the bitmap it reads.
     */
    void stroke(float fromX, float toX, float y, int step) throws InterruptedException {
        float[] points = {fromX, y, (fromX + toX) / 2, y, toX, y};
        // The inverse of ScaleImage's report mapping: bitmap pixels go to view coordinates, so the
        // stroke lands on the same pixels at any zoom.
        image.getImageMatrix().mapPoints(points);
        touch(image, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(image, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(image, MotionEvent.ACTION_MOVE, points[4], points[5]);
        touch(image, MotionEvent.ACTION_UP, points[4], points[5]);
        idleUntil(() -> written("tool_" + step + ".jpg"));
    }

    BitmapDrawable overlay() {
        // Layer 1 of the LayerDrawable shown during the effect is taken as the overlay.
        return (BitmapDrawable) ((LayerDrawable) image.getDrawable()).getDrawable(1);
    }

    boolean exists(String name) {
        return new File(activity.getFilesDir(), name).exists();
    }

    /** The stroke mask is whole once its last pixel, outside every stroke, decodes black. */
    boolean written(String name) {
        // decodeFile answers null while the file is missing or can't be decoded yet, which keeps
        // idleUntil polling; the threshold also accepts near-black values.
        Bitmap mask = BitmapFactory.decodeFile(new File(activity.getFilesDir(), name).getPath());
        return mask != null && Color.red(mask.getPixel(199, 159)) < 10;
    }

    /** Paints a stroke in the effect and commits it as a new editor step. */
    void commitStroke(float y) throws InterruptedException {
        openEffect();
        // The stroke is step 1 of the freshly opened effect.
        stroke(20, 180, y, 1);
        activity.findViewById(R.id.mDoneButton).performClick();
        // mIdLast is read after Done has already counted the new step; that step's PNG appears
        // later, hence the wait.
        int step = activity.mIdLast;
        idleUntil(() -> exists("main_" + step + ".png"));
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset one test's ad-free setting would carry over
        // into the next.
        MenuActivity.b = false;
    }

    @Test
    public void editorShowsPictureScaledDownWithMenu() throws Exception {
        openEditor(3000, 1500);
        // A 3000×1500 pick is shown at 1500×750, half of each side, so the aspect ratio holds.
        assertEquals(1500, activity.mCurrentBitmap.getWidth());
        assertEquals(750, activity.mCurrentBitmap.getHeight());
        // The ScaleImage shows the editor's current bitmap object itself, not a copy.
        assertSame(activity.mCurrentBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(View.GONE, activity.mLoading.getVisibility());
        assertEquals("Hair Color", ((TextView) activity.mMenuHome.getChildAt(0).findViewById(R.id.menuName)).getText());
    }

    @Test
    public void editorClosesWhenImageStoreRefusesPicture() throws Exception {
        // A file where the store's Pictures folder goes makes its insert fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).createNewFile());
        ImageResultActivity.hairBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Finishing is already set right after setup, so the failed insert ends the editor while
        // it starts.
        assertTrue(Robolectric.buildActivity(HairColorActivity.class).setup().get().isFinishing());
    }

    @Test
    public void hairColorEffectOpensWithItsControls() throws Exception {
        openEditor(200, 160);
        openEffect();
        assertEquals(View.GONE, activity.mTopUtils.getVisibility());
        assertEquals("Hair Color", ((TextView) activity.findViewById(R.id.nameOfTool)).getText());
        // Inside the effect the bottom menu holds just two rows, and row 0 starts marked, matching
        // MainMenuAdapter's initial selection.
        assertEquals(2, activity.mMenuHome.getAdapter().getItemCount());
        assertTrue(activity.mMenuHome.getChildAt(0).isSelected());
        assertTrue(((ViewGroup) activity.findViewById(R.id.mBottomUtils)).getChildAt(1) instanceof StartPointSeekBar);
        // The overlay starts empty over the untouched picture.
        assertEquals(0, Color.alpha(overlay().getBitmap().getPixel(100, 80)));
    }

    @Test
    public void brushRevealsTintAndEraserClearsIt() throws Exception {
        openEditor(200, 160);
        openEffect();
        stroke(20, 180, 80, 1);
        int tint = overlay().getBitmap().getPixel(100, 80);
        // Grey soft-light blended with the first color, a brown: opaque, red above green above blue.
        assertEquals(255, Color.alpha(tint));
        assertTrue(Color.red(tint) > Color.green(tint) && Color.green(tint) > Color.blue(tint));
        // Row 10 lies outside the stroke, so its overlay pixel stays fully transparent.
        assertEquals(0, Color.alpha(overlay().getBitmap().getPixel(100, 10)));

        // Row 1 erases; its stroke spans x 10 to 190, wider than the brush's 20 to 180, so it
        // covers the tinted pixel.
        activity.mMenuHome.getChildAt(1).performClick();
        stroke(10, 190, 80, 2);
        assertEquals(0, Color.alpha(overlay().getBitmap().getPixel(100, 80)));
    }

    @Test
    public void anotherColorRecolorsDrawnStrokes() throws Exception {
        openEditor(200, 160);
        openEffect();
        stroke(20, 180, 80, 1);
        int before = overlay().getBitmap().getPixel(100, 80);
        // The color list is the fourth child of the page container.
        RecyclerView colors = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.page)).getChildAt(3);
        colors.getChildAt(1).performClick();
        idleUntil(() -> !activity.isBlocked);
        // The same stroke pixel changes without a new stroke, its red dropping with the second
        // swatch, while unpainted row 10 stays clear.
        int after = overlay().getBitmap().getPixel(100, 80);
        assertNotEquals(before, after);
        assertTrue(Color.red(after) < Color.red(before));
        assertEquals(0, Color.alpha(overlay().getBitmap().getPixel(100, 10)));
    }

    @Test
    public void sliderSetsOverlayOpacity() throws Exception {
        openEditor(200, 160);
        openEffect();
        View slider = ((ViewGroup) activity.findViewById(R.id.mBottomUtils)).getChildAt(1);
        // A touch at half the width is value 50 by StartPointSeekBar's mapping, and the overlay
        // takes that as alpha 128.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2F, 5);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2F, 5);
        assertEquals(128, overlay().getAlpha());
    }

    @Test
    public void strokeUndoAndRedo() throws Exception {
        openEditor(200, 160);
        openEffect();
        // Two separate strokes, on rows 40 and 120, make steps 1 and 2.
        stroke(20, 180, 40, 1);
        stroke(20, 180, 120, 2);
        activity.mUndoButton.performClick();
        // Undo to step 1 is polled for rather than asserted at once; row 120 clears while row 40
        // stays.
        idleUntil(() -> Color.alpha(overlay().getBitmap().getPixel(100, 120)) == 0);
        assertEquals(255, Color.alpha(overlay().getBitmap().getPixel(100, 40)));
        activity.mRedoButton.performClick();
        idleUntil(() -> Color.alpha(overlay().getBitmap().getPixel(100, 120)) > 200);
        activity.mUndoButton.performClick();
        idleUntil(() -> Color.alpha(overlay().getBitmap().getPixel(100, 120)) == 0);
        // From step 1 the overlay is cleared without a file.
        activity.mUndoButton.performClick();
        assertEquals(0, Color.alpha(overlay().getBitmap().getPixel(100, 40)));
    }

    @Test
    public void doneMergesAtSliderOpacityAndCancelLeavesPicture() throws Exception {
        openEditor(200, 160);
        openEffect();
        stroke(20, 180, 80, 1);
        int tint = overlay().getBitmap().getPixel(100, 80);
        View slider = ((ViewGroup) activity.findViewById(R.id.mBottomUtils)).getChildAt(1);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2F, 5);
        // Done is tapped while the slider sits at 50, so the overlay is merged at half strength.
        activity.findViewById(R.id.mDoneButton).performClick();
        int merged = activity.mCurrentBitmap.getPixel(100, 80);
        // Half opacity puts the merged red halfway between the tint and the grey's 128: a tint red
        // of 200 would give 164, within 2.
        assertEquals((Color.red(tint) + 128) / 2F, Color.red(merged), 2);
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 10));
        // Done also counts a new editor step and brings the top bar back.
        assertEquals(1, activity.mIdLast);
        assertEquals(View.VISIBLE, activity.mTopUtils.getVisibility());
        assertSame(activity.mCurrentBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        openEffect();
        stroke(20, 180, 40, 1);
        // Cancel discards the effect's stroke, leaving row 40 grey.
        activity.findViewById(R.id.mCancelButton).performClick();
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 40));
        openEffect();
        stroke(20, 180, 40, 1);
        // Back inside an effect closes only the effect: the activity stays open and no step is
        // added.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 40));
        assertEquals(1, activity.mIdLast);
        assertEquals(View.VISIBLE, activity.mTopUtils.getVisibility());
    }

    @Test
    public void editorUndoRedoAcrossSteps() throws Exception {
        openEditor(200, 160);
        commitStroke(40);
        commitStroke(120);
        // Two committed strokes make editor steps 1 and 2.
        assertEquals(2, activity.mIdCurrent);
        activity.mUndoButton.performClick();
        // Undo to step 1 is waited for, while undo to step 0 is asserted at once, so that one
        // completes synchronously.
        idleUntil(() -> activity.mIdCurrent == 1);
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 120));
        assertNotEquals(GREY, activity.mCurrentBitmap.getPixel(100, 40));
        activity.mUndoButton.performClick();
        assertEquals(0, activity.mIdCurrent);
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 40));
        // At step 0, undo does nothing.
        activity.mUndoButton.performClick();
        assertEquals(0, activity.mIdCurrent);

        activity.mRedoButton.performClick();
        idleUntil(() -> activity.mIdCurrent == 1);
        activity.mRedoButton.performClick();
        idleUntil(() -> activity.mIdCurrent == 2);
        assertNotEquals(GREY, activity.mCurrentBitmap.getPixel(100, 120));
        activity.mRedoButton.performClick();
        // Redo past the last step stays at step 2, as mIdRequisite shows.
        assertEquals(2, activity.mIdRequisite);

        // A new step from step 1 drops step 2.
        activity.mUndoButton.performClick();
        idleUntil(() -> activity.mIdCurrent == 1);
        // Committing from step 1 makes a new step 2 in place of the old one, whose stroke on row
        // 120 is gone.
        commitStroke(80);
        assertEquals(2, activity.mIdLast);
        assertEquals(GREY, activity.mCurrentBitmap.getPixel(100, 120));
    }

    @Test
    public void holdingCompareShowsOriginal() throws Exception {
        openEditor(200, 160);
        commitStroke(80);
        View compare = activity.findViewById(R.id.mCompare);
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        // While the button is pressed, the view shows the untouched grey picture instead of the
        // edited one.
        assertEquals(GREY, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(100, 80));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        // Release puts the current bitmap object back.
        assertSame(activity.mCurrentBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void shareSavesToImageStoreAndKeepsPictureUsable() throws Exception {
        openEditor(200, 160);
        activity.mShare.performClick();
        // Sharing stores the picture, opens ResultActivity with a content Uri and leaves the
        // bitmap unrecycled, which the following openEffect relies on.
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("uri").startsWith("content://"));
        assertFalse(activity.mCurrentBitmap.isRecycled());
        openEffect();
    }

    @Test
    public void saveBelowAndroid10NeedsPermission() throws Exception {
        openEditor(200, 160);
        // Without storage permissions the save only shows a toast.
        activity.saveImg(activity.mCurrentBitmap);
        assertEquals("Permission not Given", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions the picture is written to a file whose path travels as the uri
        // extra, and the editor finishes.
        activity.saveImg(activity.mCurrentBitmap);
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("uri");
        assertTrue(new File(path).length() > 0);
        assertTrue(activity.isFinishing());

        // ResultActivity loads that plain path, and its drawable keeps the picture's 200-pixel
        // width.
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("uri", path)).setup().get();
        ImageView picture = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(200, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void backClosesEditorAndDeletesHistory() throws Exception {
        openEditor(200, 160);
        commitStroke(80);
        // Waits for the original's file as well, so the deletion check below doesn't race its
        // write.
        idleUntil(() -> exists("original.png"));
        activity.mBack.performClick();
        assertTrue(activity.isFinishing());
        // The files are checked only after the activity has been fully torn down.
        controller.pause().stop().destroy();
        assertFalse(exists("main_1.png"));
        assertFalse(exists("original.png"));
    }

    @Test
    public void adAreaHiddenOnlyWhenAdFree() throws Exception {
        openEditor(200, 160);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adFree).getVisibility());
        // With the flag off, an ad view is created.
        assertTrue(activity.mAdView != null);
        controller.pause().stop().destroy();
        MenuActivity.b = true;
        openEditor(200, 160);
        assertEquals(View.GONE, activity.findViewById(R.id.adFree).getVisibility());
        // With the flag on, the ad area is gone and no ad view exists, yet saving still works.
        assertNull(activity.mAdView);
        activity.mShare.performClick();
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
    }
}
