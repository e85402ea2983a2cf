/*
 * Fits the picture whenever the view or picture size changes and passes every matrix set from
 * outside through a zoom bound. Each touch goes either to the pinch handler or to a stroke. Stroke
 * points are mapped back through the inverted image matrix, so the listener's coordinates don't
 * depend on zoom or pan.
 */
package com.solveto.oldfacemaker.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

/**
 * Shows its picture fitted and centred, with pinch zoom and pan between the fitted size and
 * MAX_SCALE times it. While a TouchInterface is set, one-finger gestures go to it instead, in the
 * picture's own pixels.
 */
public class ScaleImage extends ImageView {
    private static final float MAX_SCALE = 4F;
    private final ImageMatrixTouchHandler pinch;
    private TouchInterface touchInterface;
    /**
     * Scale that fits the whole picture in the view; every zoom is measured relative to it.
     */
    private float fitScale = 1F;
    private int pictureWidth, pictureHeight;
    /**
     * True from a reported down until the stroke ends, so later events of the same gesture stay
     * with the stroke.
     */
    private boolean isDrawing;

    /**
     * event is 0 for down, 1 for move and 2 for up; x and y are in bitmap pixels and scaleX is the
     * zoom relative to the fitted picture.
     */
    public interface TouchInterface {
        void touch(int event, float x, float y, float scaleX);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        pinch = new ImageMatrixTouchHandler(context);
    }

    public float getMAX_SCALE() {
        return MAX_SCALE;
    }

    public void setOnTouchInterface(TouchInterface touchInterface) {
        this.touchInterface = touchInterface;
    }

    public void resetToFitCenter() {
        // Without a size or a picture the fit waits; onSizeChanged calls it again once the view is
        // laid out.
        if (getDrawable() == null || getWidth() == 0 || pictureWidth <= 0 || pictureHeight <= 0) {
            return;
        }
        // Example: a 200×200 view and a 100×50 picture give min(2, 4) = 2, and the offset (0, 50)
        // centres the 200×100 result vertically.
        fitScale = Math.min((float) getWidth() / pictureWidth, (float) getHeight() / pictureHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - pictureWidth * fitScale) / 2, (getHeight() - pictureHeight * fitScale) / 2);
        // Set directly on the parent, skipping the bound, since a fitted matrix sits at relative
        // zoom 1 anyway.
        super.setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A picture of the same size keeps the zoom, another size is fitted anew.
        if (drawable != null && (drawable.getIntrinsicWidth() != pictureWidth || drawable.getIntrinsicHeight() != pictureHeight)) {
            pictureWidth = drawable.getIntrinsicWidth();
            pictureHeight = drawable.getIntrinsicHeight();
            resetToFitCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetToFitCenter();
    }

    /**
     * Keeps the zoom between the fitted size and MAX_SCALE times it.
     */
    @Override
    public void setImageMatrix(Matrix matrix) {
        float scale = getScale(matrix);
        float bounded = Math.max(1F, Math.min(MAX_SCALE, scale));
        Matrix result = new Matrix(matrix);
        // Scaling about the view centre by bounded/scale brings the zoom to the bound. With
        // fitScale 2, a matrix scale of 10 is zoom 5, which is scaled by 0.8 to 8, that is 4 times
        // fitted.
        result.postScale(bounded / scale, bounded / scale, getWidth() / 2F, getHeight() / 2F);
        super.setImageMatrix(result);
    }

    private float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X] / fitScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (touchInterface != null && action == MotionEvent.ACTION_DOWN) {
            isDrawing = true;
            report(0, event);
            return true;
        }
        if (isDrawing) {
            if (action == MotionEvent.ACTION_MOVE) {
                report(1, event);
                return true;
            }
            // Up, cancel or a second finger end the stroke; a second finger starts a pinch.
            report(2, event);
            isDrawing = false;
            // Only a second finger goes on to the pinch handler, so the pinch begins with both
            // pointers.
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
        }
        return pinch.onTouch(this, event);
    }

    private void report(int code, MotionEvent event) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Uses the first pointer only; with the fit above, view point (120, 100) maps to bitmap
        // point (60, 25).
        float[] point = {event.getX(0), event.getY(0)};
        inverse.mapPoints(point);
        if (touchInterface != null) {
            touchInterface.touch(code, point[0], point[1], getScale(getImageMatrix()));
        }
    }
}
