/*
 * Turns touch input into changes of the image matrix: one finger drags the image, and two fingers
 * move, turn and scale it together. onTouchEvent keeps a mode and the last accepted finger
 * positions. It passes each movement past a 10 px threshold to drag or rotate, which post-apply it
 * to mSuppMatrix and reapply getImageViewMatrix(). Zoom is bounded by tracking the product of all
 * accepted scale steps.
 */
package com.hp.marykay.utils.imagehandle;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

class RotateImageView extends ImageViewTouchBase {
    private static final int NONE = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    /**
     * Product of every spacing ratio rotate has applied, kept strictly between MIN_RATIO and
     * MAX_RATIO.
     */
    private float accumulateRatio = 1.0f;
    private float MAX_RATIO = 2.0f;
    private float MIN_RATIO = 0.2f;
    /**
     * NONE, ONE or TWO: how many fingers the current gesture is handled with.
     */
    private int mode = NONE;
    private PointF oldPointF1 = null;
    private PointF oldPointF2 = null;

    public RotateImageView(Context context) {
        super(context);
        reset();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    private void reset() {
        this.oldPointF1 = null;
        this.oldPointF2 = null;
    }

    public void drag(PointF oldPoint1, PointF newPoint1) {
        this.mSuppMatrix.postTranslate(newPoint1.x - oldPoint1.x, newPoint1.y - oldPoint1.y);
        setImageMatrix(getImageViewMatrix());
    }

    private float distanceBetweenPoints(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point1.x - point2.x, 2.0d) + Math.pow(point1.y - point2.y, 2.0d));
    }

    private PointF vectorBetweenPoints(PointF point1, PointF point2) {
        return new PointF(point1.x - point2.x, point1.y - point2.y);
    }

    @Override // android.view.View, android.graphics.drawable.Drawable.Callback
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.oldPointF1 = new PointF(event.getX(), event.getY());
                this.mode = ONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch also ends dragging, so the remaining finger
                // does nothing until all are lifted and a new ACTION_DOWN starts a drag.
                this.mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int currentMode = this.mode;
                if (currentMode == ONE) {
                    PointF newPoint = new PointF(event.getX(0), event.getY(0));
                    // oldPointF1 advances only when a move is applied, so small moves add up until
                    // the finger is more than 10 px from the last applied point.
                    if (distanceBetweenPoints(this.oldPointF1, newPoint) > 10.0f) {
                        drag(this.oldPointF1, newPoint);
                        this.oldPointF1 = newPoint;
                    }
                } else if (currentMode == TWO && event.getPointerCount() == 2) {
                    PointF newPointF1 = new PointF(event.getX(0), event.getY(0));
                    PointF newPointF2 = new PointF(event.getX(1), event.getY(1));
                    // The threshold applies to the change in finger spacing and to the moves of
                    // each finger, so a turn or a drag at constant spacing updates the matrix too.
                    if (Math.abs(distanceBetweenPoints(this.oldPointF1, this.oldPointF2) - distanceBetweenPoints(newPointF1, newPointF2)) > 10.0f
                            || distanceBetweenPoints(this.oldPointF1, newPointF1) > 10.0f || distanceBetweenPoints(this.oldPointF2, newPointF2) > 10.0f) {
                        rotate(this.oldPointF1, this.oldPointF2, newPointF1, newPointF2);
                        this.oldPointF1 = newPointF1;
                        this.oldPointF2 = newPointF2;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldPointF1 = new PointF(event.getX(0), event.getY(0));
                this.oldPointF2 = new PointF(event.getX(1), event.getY(1));
                this.mode = TWO;
                break;
        }
        return true;
    }

    private String dumpEvent(MotionEvent event) {
        // Builds a one-line description of the event. It gives the action name, then the bits
        // above the action code for pointer up or down, then each pointer's index, id and
        // truncated coordinates.
        String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_");
        sb.append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ");
            sb.append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public void rotate(PointF oldFirst, PointF oldSecond, PointF newFirst, PointF newSecond) {
        float newDistance = distanceBetweenPoints(newFirst, newSecond);
        float oldDistance = distanceBetweenPoints(oldFirst, oldSecond);
        float distanceRatio = newDistance / oldDistance;
        PointF oldVector = vectorBetweenPoints(oldFirst, oldSecond);
        // acos of x over length gives the vector's angle in 0..π, and the sign of y extends it to
        // a full turn. Old vector (100, 0) gives 0 and new vector (0, 100) gives π/2, so
        // angleDelta is π/2, or 90 degrees after conversion.
        float angle = (float) Math.acos(oldVector.x / oldDistance);
        if (oldVector.y < 0.0f) {
            angle *= -1.0f;
        }
        PointF newVector = vectorBetweenPoints(newFirst, newSecond);
        float angle2 = (float) Math.acos(newVector.x / newDistance);
        if (newVector.y < 0.0f) {
            angle2 *= -1.0f;
        }
        float angleDelta = angle2 - angle;
        float currentRatio = this.accumulateRatio;
        // When the new total scale would reach 2.0 or drop to 0.2, the whole step is skipped,
        // translation and rotation included: a total of 1.8 with spacing going from 100 to 120
        // gives 2.16, so nothing changes. The points in onTouchEvent still advance, so the skipped
        // change is lost.
        if (currentRatio * distanceRatio < this.MAX_RATIO && currentRatio * distanceRatio > this.MIN_RATIO) {
            this.accumulateRatio = currentRatio * distanceRatio;
            // Translation follows the first finger, and rotation and scale then pivot on its new
            // position, so that finger stays over the same image point.
            this.mSuppMatrix.postTranslate(newFirst.x - oldFirst.x, newFirst.y - oldFirst.y);
            this.mSuppMatrix.postRotate((float) ((angleDelta * 180.0f) / Math.PI), newFirst.x, newFirst.y);
            this.mSuppMatrix.postScale(distanceRatio, distanceRatio, newFirst.x, newFirst.y);
            setImageMatrix(getImageViewMatrix());
        }
    }
}
