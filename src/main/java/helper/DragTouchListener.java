/*
 * Drives a view's translation and scale from touches. Each stage of a gesture records a start:
 * startDrag for one finger, the span and scale for a pinch. Later moves apply only the change
 * since that start, so the fields carry state between the events of one gesture. parentX, parentY
 * and span undo the view's current scale before comparing positions.
 */
package helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and zooms it with two. Finger positions are taken
 * in the parent's coordinates, so the view's own movement does not feed back into the drag.
 */
public class DragTouchListener implements View.OnTouchListener {
    private float startX, startY, startTranslationX, startTranslationY;
    private float startSpan, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third does not reset it.
                if (event.getPointerCount() == 2) {
                    startSpan = span(view, event);
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                startDrag(view, event, event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // A zero starting span is skipped, as it would divide by zero.
                    if (startSpan > 0) {
                        // Scale follows the ratio of distances: fingers 50 px apart at scale 1
                        // that spread to 100 px give 2.
                        float scale = startScale * span(view, event) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(startTranslationX + parentX(view, event.getX(0)) - startX);
                    view.setTranslationY(startTranslationY + parentY(view, event.getY(0)) - startY);
                }
                break;
        }
        // Every event is consumed so the view keeps the whole gesture.
        return true;
    }

    private void startDrag(View view, MotionEvent event, int pointerIndex) {
        startX = parentX(view, event.getX(pointerIndex));
        startY = parentY(view, event.getY(pointerIndex));
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    private static float parentX(View view, float x) {
        // Where a local x lands relative to the view's unmoved left edge, after scaling about the
        // pivot and then translating: with pivot 50, scale 2 and translation 10, x 60 maps to 10 +
        // 50 + 20 = 80.
        return view.getTranslationX() + view.getPivotX() + (x - view.getPivotX()) * view.getScaleX();
    }

    private static float parentY(View view, float y) {
        return view.getTranslationY() + view.getPivotY() + (y - view.getPivotY()) * view.getScaleY();
    }

    private static float span(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Multiplied by scaleX to give the distance in parent pixels; X alone serves because both
        // axes are always set together.
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
