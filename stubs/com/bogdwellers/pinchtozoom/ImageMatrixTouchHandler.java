/*
 * Stand-in for the pinch-to-zoom library's touch handler, which no registry here serves: pinch
 * zooms and one finger drags the image matrix of the ImageView it is set on.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final Matrix start = new Matrix();
    private float[] begin;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        float[] focus = focus(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Each change of fingers starts the gesture anew from the matrix on screen.
                start.set(image.getImageMatrix());
                image.setScaleType(ImageView.ScaleType.MATRIX);
                begin = focus;
                break;
            case MotionEvent.ACTION_MOVE:
                if (begin == null) break;
                Matrix matrix = new Matrix(start);
                if (begin[2] > 0 && focus[2] > 0) {
                    matrix.postScale(focus[2] / begin[2], focus[2] / begin[2], begin[0], begin[1]);
                }
                matrix.postTranslate(focus[0] - begin[0], focus[1] - begin[1]);
                // Unlike the library's handler, which corrects the matrix to zoom limits and the
                // view's bounds, this stub sets the raw scale and drag with no limit.
                image.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    /** The centre of the fingers that stay down and their mean distance from it. */
    private static float[] focus(MotionEvent event) {
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0, spread = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                spread += Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        return new float[]{x, y, count > 1 ? spread / count : 0};
    }
}
