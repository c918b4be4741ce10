package com.elvaren.aimera.camera.util;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into drag, pinch-scale and two-finger rotation of the object under
 * the first finger, and removes an object that is tapped twice in quick succession. The listener
 * finds the object, gives its transform when a gesture starts and takes the new one on each move.
 * Angles are in radians.
 */
public class GestureTracker<T> {

    /** A touch that ends within this many pixels of where it began is a tap. */
    private static final float TAP_SLOP = 10f;

    public interface GestureListener {
        Object getObjectAt(PointerState pointerState);

        /** Called with the touched object when a touch starts, and with null when it ends. */
        void selectObject(Object obj, PointerState pointerState);

        void getTransform(Object obj, TransformState transformState);

        boolean setTransform(Object obj, TransformState transformState, PointerState pointerState);

        void removeObject(Object obj);
    }

    private final GestureListener listener;
    private final PointerState current = new PointerState();
    /** The pointers and the object's transform when the gesture began or its pointer count changed. */
    private final PointerState start = new PointerState();
    private final TransformState startTransform = new TransformState();
    private final TransformState transform = new TransformState();
    /**
     * Non-null only between a down that hit an object and the following up or cancel.
     */
    private T selected;
    /**
     * Set by a second finger or by a drag past TAP_SLOP. Only a touch that never moved counts as a
     * tap.
     */
    private boolean moved;
    /**
     * The object of the last tap and the time that tap ended. A down on the same object within the
     * double-tap timeout removes it.
     */
    private T lastTapped;
    private long lastTapTime;

    public GestureTracker(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * The cast is unchecked, so the listener must give objects of type T or null.
     */
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        // Set first, so every branch, including up and cancel, sees this event's pointers.
        current.set(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            selected = (T) listener.getObjectAt(current);
            moved = false;
            // Called even when nothing was hit, in which case the object is null.
            listener.selectObject(selected, current);
            // Objects are compared by identity. The timeout runs from the end of the first tap to
            // this down.
            if (selected != null && selected == lastTapped
                    && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                listener.removeObject(selected);
                selected = null;
                lastTapped = null;
                // Returns before anchor, so the removed object gets no getTransform call.
                return true;
            }
            anchor();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // A second finger makes the touch a gesture and never a tap.
            moved = true;
            // Re-anchors when the finger count changes, so the transform carries on from where it
            // is instead of jumping to the new pair's midpoint.
            anchor();
            break;
        case MotionEvent.ACTION_MOVE:
            if (selected == null) {
                break;
            }
            // The drag is measured on the first pointer from the last anchor.
            moved |= Math.hypot(current.getX() - start.getX(), current.getY() - start.getY()) > TAP_SLOP;
            // The centre moves by how far the midpoint, or the single pointer, has travelled. For
            // example, centre 100 with the midpoint going from 50 to 80 gives 130. Scale and angle
            // start as anchored.
            transform.set(startTransform.centerX + current.midX() - start.midX(),
                    startTransform.centerY + current.midY() - start.midY(),
                    startTransform.updateScale, startTransform.scale,
                    startTransform.updateScaleXY, startTransform.scaleX, startTransform.scaleY,
                    startTransform.updateAngle, startTransform.angle);
            // Both states need two pointers; with fewer, slot 1 holds a value from an earlier
            // event.
            if (current.count >= 2 && start.count >= 2) {
                float startDistance = start.distance();
                // Scale follows the ratio of finger distances: 100 to 150 px at scale 2 gives 3. A
                // zero start distance is skipped to avoid dividing by zero.
                if (transform.updateScale && startDistance > 0) {
                    transform.scale = startTransform.scale * current.distance() / startDistance;
                }
                // Spans along X and Y of the first two pointers. A zero start span leaves that
                // axis unchanged.
                float startSpanX = Math.abs(start.xs[1] - start.xs[0]);
                float startSpanY = Math.abs(start.ys[1] - start.ys[0]);
                if (transform.updateScaleXY && startSpanX > 0) {
                    transform.scaleX = startTransform.scaleX * Math.abs(current.xs[1] - current.xs[0]) / startSpanX;
                }
                if (transform.updateScaleXY && startSpanY > 0) {
                    transform.scaleY = startTransform.scaleY * Math.abs(current.ys[1] - current.ys[0]) / startSpanY;
                }
                if (transform.updateAngle) {
                    // Adds the change in angle, in radians, of the line between the first two
                    // fingers.
                    transform.angle = startTransform.angle + current.angle() - start.angle();
                }
            }
            listener.setTransform(selected, transform, current);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A moved touch, a cancel after a move, or a tap on empty space leaves no double-tap
            // candidate.
            lastTapped = moved ? null : selected;
            lastTapTime = event.getEventTime();
            selected = null;
            listener.selectObject(null, current);
            break;
        }
        return true;
    }

    /** Starts the gesture again from the current pointers and the object's current transform. */
    private void anchor() {
        // start.count records how many fingers the anchor had, which the two-finger check relies
        // on.
        start.set(current);
        if (selected != null) {
            listener.getTransform(selected, startTransform);
        }
    }

    /** The pointers of the last touch event; after an up event isDown is false. */
    public static class PointerState {
        private static final int MAX_POINTERS = 10;
        private final float[] xs = new float[MAX_POINTERS];
        private final float[] ys = new float[MAX_POINTERS];
        private final float[] pressures = new float[MAX_POINTERS];
        private int count;
        private boolean down;

        /** Takes the event's pointers, leaving out the one that a pointer-up event lifts. */
        private void set(MotionEvent event) {
            int action = event.getActionMasked();
            // Leaving out the lifted pointer lets the re-anchor on pointer-up see only the fingers
            // that remain.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            // Pointers beyond MAX_POINTERS are dropped. Slots from count upward keep values from
            // earlier events.
            for (int i = 0; i < event.getPointerCount() && count < MAX_POINTERS; i++) {
                if (i != lifted) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    pressures[count] = event.getPressure(i);
                    count++;
                }
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(PointerState other) {
            // All slots are copied, not just the first count.
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            count = other.count;
            down = other.down;
        }

        private float midX() {
            // With one finger the midpoint is that finger, so a one-finger drag follows it.
            return count >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        private float midY() {
            return count >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        private float distance() {
            // Uses only the first two pointers; callers check count >= 2 first.
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        private float angle() {
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }

        public boolean isDown() {
            return down;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            // These are the live arrays, and only the first getPointerCount() entries belong to
            // the last event.
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return count;
        }
    }

    /**
     * An object's centre, scale and angle. The flags say which of uniform scale, separate X/Y scale
     * and angle a two-finger gesture may change.
     */
    public static class TransformState {
        private float centerX;
        private float centerY;
        /**
         * The flags come from getTransform and pass through each move unchanged, so the listener
         * decides per object which changes apply.
         */
        private boolean updateScale;
        private float scale;
        private boolean updateScaleXY;
        private float scaleX;
        private float scaleY;
        private boolean updateAngle;
        private float angle;

        public void set(float centerX, float centerY, boolean updateScale, float scale,
                boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
