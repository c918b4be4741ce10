/*
 * Drives the library's custom views through ViewHarness helpers. lay sizes and lays out a view,
 * touch sends a motion event at view coordinates, draw renders the view to a Bitmap, and recorder
 * writes seek-bar callbacks into heard. The tests check reported values, pixel colours at chosen
 * points, scale while pressed, and click and long-click timing driven by the main looper clock.
 * They also check that the controls can be built from attribute sets the way inflation builds
 * them. heard is a per-test transcript of listener events that is compared as one whole string.
 */
package com.elvaren.base.ui;

import static host.ViewHarness.DOWN;
import static host.ViewHarness.MOVE;
import static host.ViewHarness.UP;
import static host.ViewHarness.draw;
import static host.ViewHarness.lay;
import static host.ViewHarness.recorder;
import static host.ViewHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.base.R;
import com.elvaren.base.animation.ElasticInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseControlsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every listener appends a token that starts with a space, so expected transcripts read like "
     * click long".
     */
    final StringBuilder heard = new StringBuilder();

    /**
     * Gives a range of -50..50 with a blue background colour and a red range colour; the same set
     * is also handed to controls whose inflation is being checked.
     */
    AttributeSet seekAttrs() {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.minValue, "-50").addAttribute(R.attr.maxValue, "50")
                .addAttribute(R.attr.defaultBackgroundColor, "#0000ff").addAttribute(R.attr.defaultBackgroundRangeColor, "#ff0000").build();
    }

    // A 24 px thumb keeps 12 px at each end: x 12..212 maps to -50..50.
    @Test
    public void customStartPointSeekBar_dragReportsTheValueUnderTheFinger() {
        // Width 224 minus 12 px at each end leaves 200 px of track for 100 units, so each pixel is
        // 0.5: x 62 gives (62-12)/2-50 = -25 and x 162 gives 25.
        CustomStartPointSeekBar bar = lay(new CustomStartPointSeekBar(context, seekAttrs()), 224, 31);
        bar.setOnSeekBarChangeListener(recorder(heard));
        touch(bar, DOWN, 62, 15);
        touch(bar, MOVE, 162, 15);
        touch(bar, UP, 162, 15);
        // The DOWN reports its value before "start", the MOVE and the UP each report 25, and
        // "stop" comes last; getProgress returns the value itself, 25, rather than its offset of
        // 75 from the minimum.
        assertEquals(" v-25.0 start v25.0 v25.0 stop", heard.toString());
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void customStartPointSeekBar_fillsFromZeroToTheThumbAndRefusesValuesOutOfRange() {
        CustomStartPointSeekBar bar = lay(new CustomStartPointSeekBar(context, seekAttrs()), 224, 31);
        // Value 25 puts the thumb centre at x 162; 150 lies outside -50..50 and is rejected with
        // IllegalArgumentException.
        bar.setValue(25);
        assertThrows(IllegalArgumentException.class, () -> bar.setValue(150));
        Bitmap shot = draw(bar);
        // Zero sits at x 112: x 130 lies between zero and the thumb and is filled with the red
        // range colour, while x 80 and x 190 fall outside that span and show blue; the point at
        // (162,5) is above the track at the thumb centre and shows the thumb's colour.
        assertEquals(0xff0000ff, shot.getPixel(80, 15));
        assertEquals(0xffff0000, shot.getPixel(130, 15));
        assertEquals(0xff0000ff, shot.getPixel(190, 15));
        assertEquals(0xff606060, shot.getPixel(162, 5));
    }

    @Test
    public void customSeekbar_drawsRangeAndRestAroundItsThumb() {
        CustomSeekbar bar = new CustomSeekbar(context, seekAttrs(), 0);
        bar.setThumb(context.getResources().getDrawable(R.drawable.thumb_zoom_sel));
        lay(bar, 224, 31);
        // Tapping at x 162 moves the thumb there. The colours then read differ from seekAttrs'
        // blue and red: one for the range at x 130, one for the rest of the track at x 190, and
        // the thumb's at (162,5).
        touch(bar, DOWN, 162, 15);
        touch(bar, UP, 162, 15);
        Bitmap shot = draw(bar);
        assertEquals(0xff77cdc9, shot.getPixel(130, 15));
        assertEquals(0xffdddddd, shot.getPixel(190, 15));
        assertEquals(0xfff09030, shot.getPixel(162, 5));
    }

    @Test
    public void letterSpacingTextView_spacesItsLettersAndKeepsTheText() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "abcd").build();
        TextView spaced = new LetterSpacingTextView(context, attrs), plain = new TextView(context, attrs);
        // A margin of 3 px means the added spacing is real across the four letters, while getText
        // still returns the plain text with nothing inserted.
        assertTrue(plain.getPaint().measureText("abcd") + 3 < spaced.getPaint().measureText("abcd"));
        assertEquals("abcd", spaced.getText().toString());
    }

    @Test
    public void scaleConstraintLayout_shrinksWhilePressedClicksAndLongClicks() {
        // "self" and "down" make the layout scale itself down, to 0.9, while pressed.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.scale_type, "self")
                .addAttribute(R.attr.scale_direction, "down").build();
        ScaleConstraintLayout button = lay(new ScaleConstraintLayout(context, attrs, 0), 100, 100);
        button.setOnClickListener(v -> heard.append(" click"));
        button.setOnLongClickListener(v -> heard.append(" long") != null);
        touch(button, DOWN, 50, 50);
        assertEquals(0.9f, button.getScaleX(), 0);
        touch(button, UP, 50, 50);
        assertEquals(1f, button.getScaleX(), 0);
        touch(button, DOWN, 50, 50);
        // Holding for 500 ms fires the long click, which puts the scale back to 1; the UP that
        // follows adds no click, so the transcript gains only " long".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, button.getScaleX(), 0);
        touch(button, UP, 50, 50);
        assertEquals(" click long", heard.toString());
        // Taken off its window and put back, it long-clicks again.
        FrameLayout root = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        root.addView(button);
        root.removeView(button);
        root.addView(button);
        touch(button, DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(" click long long", heard.toString());
    }

    @Test
    public void scaleImageView_growsToItsDestAndLongClicksAfter600ms() {
        // Sets the pressed scale target to 1.2 instead of the default.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.scale_image_view_scale_dest, "1.2").build();
        ScaleImageView button = lay(new ScaleImageView(context, attrs), 40, 40);
        button.setOnClickListener(v -> heard.append(" click"));
        button.setOnLongClickListener(v -> heard.append(" long") != null);
        touch(button, DOWN, 20, 20);
        assertEquals(1.2f, button.getScaleX(), 0);
        // At 599 ms nothing has fired; one more millisecond reaches the 600 ms threshold, the long
        // click fires and the scale resets, and the later UP does not click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals("", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(" long", heard.toString());
        assertEquals(1f, button.getScaleX(), 0);
        touch(button, UP, 20, 20);
        assertEquals(" long", heard.toString());
    }

    @Test
    public void scaleTextView_madeInCodeGrowsWhilePressed() {
        // Built from a Context alone, the view uses its default pressed scale of 1.1.
        ScaleTextView button = lay(new ScaleTextView(context), 40, 20);
        touch(button, DOWN, 10, 10);
        assertEquals(1.1f, button.getScaleX(), 0);
    }

    // A layout's tags are built through (Context, AttributeSet); a RoundedImageView given no scale
    // type has ImageView's default.
    @Test
    public void controlsInflateFromLayoutAttributes() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each class is built through its (Context, AttributeSet) constructor, as layout inflation
        // does; the test passes if none of them throws.
        for (String name : new String[] {"ScaleConstraintLayout", "ScaleImageView", "ScaleRelativeLayout", "ScaleLinearLayout"}) {
            inflater.createView("com.elvaren.base.ui." + name, null, seekAttrs());
        }
        // The max is the span of the range: 50 - (-50) = 100.
        assertEquals(100, ((CustomStartPointSeekBar) inflater.createView("com.elvaren.base.ui.CustomStartPointSeekBar", null, seekAttrs())).getMax());
        ImageView image = (ImageView) inflater.createView("com.elvaren.base.ui.RoundedImageView", null, seekAttrs());
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    @Test
    public void scaleLinearLayout_scalesItsChildrenAndClicksOnlyWhenLiftedInside() {
        // With no attributes, ScaleLinearLayout scales its children rather than itself: the child
        // reaches 1.1 on DOWN.
        ScaleLinearLayout button = new ScaleLinearLayout(context, null, 0);
        View child = new View(context);
        button.addView(child, 50, 50);
        lay(button, 100, 50);
        button.setOnClickListener(v -> heard.append(" click"));
        touch(button, DOWN, 20, 20);
        assertEquals(1.1f, child.getScaleX(), 0);
        // Moving to x 150, outside the 100 px width, restores the child's scale and the UP there
        // is not a click; only the later DOWN/UP inside produces the single " click".
        touch(button, MOVE, 150, 20);
        assertEquals(1f, child.getScaleX(), 0);
        touch(button, UP, 150, 20);
        touch(button, DOWN, 20, 20);
        touch(button, UP, 20, 20);
        assertEquals(" click", heard.toString());
    }

    @Test
    public void scaleRelativeLayout_scalesItselfWhenTargetedAndClicks() {
        ScaleRelativeLayout button = lay(new ScaleRelativeLayout(context, null, 0), 100, 50);
        // THIS makes the layout scale itself, which the test checks through scaleY.
        button.setScaleTarget(ScaleRelativeLayout.ScaleTarget.THIS);
        button.setOnClickListener(v -> heard.append(" click"));
        touch(button, DOWN, 20, 20);
        assertEquals(1.1f, button.getScaleY(), 0);
        touch(button, UP, 20, 20);
        assertEquals(1f, button.getScaleY(), 0);
        assertEquals(" click", heard.toString());
    }

    @Test
    public void elasticInterpolator_startsAtZeroOvershootsAndSettlesAtOne() {
        ElasticInterpolator elastic = new ElasticInterpolator();
        assertEquals(0f, elastic.getInterpolation(0f), 1e-6);
        assertTrue(elastic.getInterpolation(0.15f) > 1.1f);
        // A tolerance of 3e-4 allows a small residual oscillation at t = 1; at 0.15 the curve is
        // already above 1.1, which is the overshoot.
        assertEquals(1f, elastic.getInterpolation(1f), 3e-4);
    }
}
