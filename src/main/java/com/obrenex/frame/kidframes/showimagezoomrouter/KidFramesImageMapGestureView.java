/*
 * Accumulates one Matrix from touches. A one-finger move adds the finger's change since the
 * previous event as a translation. A two-finger move multiplies in a scale of new over previous
 * finger distance about the fingers' midpoint. The last position and last distance fields carry
 * state between events, so a gesture's down events must come first for its first delta to be
 * right.
 */
package com.obrenex.frame.kidframes.showimagezoomrouter;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Holds the photo under the frame. One finger drags the photo, two fingers pinch to zoom it about
 * their midpoint. Both go into the image matrix.
 */
public class KidFramesImageMapGestureView extends ImageView {
    private Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;
    private float lastSpan;

    public KidFramesImageMapGestureView(Context context) {
        this(context, null);
    }

    public KidFramesImageMapGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only affects drawing in MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Reads pointers 0 and 1, so it is only called with two fingers down.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the drag from where it is.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // A zero previous span would divide by zero, so that move just records the
                    // span. Example: fingers 20 apart, then 40 apart, give a factor of 2.
                    if (lastSpan > 0) {
                        matrix.postScale(span / lastSpan, span / lastSpan, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = span;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                setImageMatrix(matrix);
                break;
        }
        // True for every event, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
