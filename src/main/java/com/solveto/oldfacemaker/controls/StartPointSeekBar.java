/*
 * Holds a value clamped to 0..100 and draws it as a thumb along a track inset by the thumb's
 * radius. Each down or move sets a new value from the touch x, and the listener hears of the
 * start, of each rounded value and of the stop.
 */
package com.solveto.oldfacemaker.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider from 0 to 100: a track and a thumb that follows the finger.
 */
public class StartPointSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private double value;
    private OnSeekBarChangeListener listener;

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(StartPointSeekBar seekBar);

        void onStopTrackingTouch(StartPointSeekBar seekBar);

        void onOnSeekBarValueChange(StartPointSeekBar seekBar, long value);
    }

    public StartPointSeekBar(Context context) {
        super(context);
        // Ten density-independent pixels; the view asks for a height of four of these.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(double progress) {
        value = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2F;
        // With a 220-pixel width and a 10-pixel radius the track runs from 10 to 210, so value 50
        // puts the thumb at 10 + 0.5 × 200 = 110.
        float thumbX = radius + (float) value / 100 * (getWidth() - 2 * radius);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(radius, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
            // No break above: a down also sets the value at the touch point.
            case MotionEvent.ACTION_MOVE:
                // Inverse of the thumb mapping: x 110 in the example gives (110 − 10) × 100 / 200
                // = 50. Positions past either end of the track clamp to 0 or 100.
                setProgress((event.getX() - radius) * 100 / (getWidth() - 2 * radius));
                if (listener != null) listener.onOnSeekBarValueChange(this, Math.round(value));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
