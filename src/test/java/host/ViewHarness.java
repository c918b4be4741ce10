/*
 * Drives a view in tests as its window would: lay measures it at an exact size and places it at
 * the origin, draw renders it into a new bitmap of its laid-out size, touch dispatches one touch
 * event, and recorder writes a seek bar's callbacks into a buffer.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.elvaren.base.ui.CustomStartPointSeekBar;

/** Lays out, draws and touches a view as its window would, for the controls' tests. */
public final class ViewHarness {
    public static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP, MOVE = MotionEvent.ACTION_MOVE;

    public static <V extends View> V lay(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    public static Bitmap draw(View view) {
        // Call lay first: an unlaid view is 0 wide and 0 high, and createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static CustomStartPointSeekBar.SeekBarChangeListener recorder(StringBuilder heard) {
        return new CustomStartPointSeekBar.SeekBarChangeListener() {
            // Each callback appends one space-led token in the order heard, such as " start" or "
            // v0.5".
            public void onValueChanged(CustomStartPointSeekBar s, double value) { heard.append(" v").append(value); }
            public void onStartTrackingTouch(CustomStartPointSeekBar s) { heard.append(" start"); }
            public void onStopTrackingTouch(CustomStartPointSeekBar s) { heard.append(" stop"); }
        };
    }
}
