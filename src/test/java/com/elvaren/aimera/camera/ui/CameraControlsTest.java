/*
 * Robolectric tests that build each camera widget, size it through the harness's lay, then draw it
 * to a bitmap and check chosen pixels, child geometry or the text listeners left in heard. JUnit
 * makes a new instance for every test, so heard and the items adapter start empty each time.
 * Setters and attributes come before lay and draw comes after, so each pixel read reflects the
 * latest layout. Most pixel checks sit a pixel or two inside or outside an expected edge, so
 * rounding at the boundary cannot flip the result.
 */
package com.elvaren.aimera.camera.ui;

import static host.ViewHarness.DOWN;
import static host.ViewHarness.MOVE;
import static host.ViewHarness.UP;
import static host.ViewHarness.draw;
import static host.ViewHarness.lay;
import static host.ViewHarness.recorder;
import static host.ViewHarness.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.elvaren.aimera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listeners append here, and tests compare the whole string, so both the events and their
     * order are checked.
     */
    final StringBuilder heard = new StringBuilder();

    /**
     * Returns the drawable's top-left pixel as ARGB; tests compare drawn pixels against it to tell
     * whether that drawable was painted at a point.
     */
    int color(int drawable) {
        return BitmapFactory.decodeResource(context.getResources(), drawable).getPixel(0, 0);
    }

    // normalizedToX: on a -1..1 bar 202 px wide, value 0 sits at x 100, 0.5 at x 150 and -0.5 at x 50.
    @Test
    public void filterSeekBar_fillsFromZeroToTheValueAndTellsTheListener() {
        // The -1 and 1 attributes give a signed range, so the fill grows from the zero point in
        // either direction rather than from the left edge.
        FilterSeekBar bar = new FilterSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minValue, "-1").addAttribute(R.attr.maxValue, "1").build());
        lay(bar, 202, 20);
        bar.setPaintColor(0xffff0000);
        bar.setOnSeekBarChangeListener(recorder(heard));
        bar.setValue(0.5);
        Bitmap shot = draw(bar);
        // A single entry shows that one setValue call reaches the listener once, with the value it
        // was given.
        assertEquals(" v0.5", heard.toString());
        // Pixels 101 and 149 lie just inside the 100 to 150 span from zero to 0.5, while 151 lies
        // just past it and shows the track colour.
        assertEquals(0xffff0000, shot.getPixel(101, 10));
        assertEquals(0xffff0000, shot.getPixel(149, 10));
        assertEquals(0xffe7e9e8, shot.getPixel(151, 10));
        bar.setValue(-0.5);
        shot = draw(bar);
        // For -0.5 the fill runs from x 50 up to zero at x 100, so 49 and 101 fall on the unfilled
        // track either side.
        assertEquals(0xffe7e9e8, shot.getPixel(49, 10));
        assertEquals(0xffff0000, shot.getPixel(51, 10));
        assertEquals(0xffff0000, shot.getPixel(99, 10));
        assertEquals(0xffe7e9e8, shot.getPixel(101, 10));
    }

    // 200 px square with 10 px padding: the 20 px rim circles the arc box inset 20 more, so its
    // ring runs 20 to 40 px in from each side; the two text lines stack about the middle.
    @Test
    public void progressWheel_fillsItsLaidOutSizeInsideItsPaddingAndStacksTextLines() {
        ProgressWheel wheel = new ProgressWheel(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.padding, "10px").addAttribute(R.attr.rimColor, "#ffff0000").build());
        wheel.setText("8\n8");
        wheel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called by hand before layout and drawing, so whatever the wheel sets up on attach has
        // already run.
        wheel.onAttachedToWindow();
        Bitmap shot = draw(lay(wheel, 200, 200));
        // x 38 falls inside the ring band 20 to 40 px from the left, while x 17 lies outside it
        // and stays fully transparent.
        assertEquals(0xffff0000, shot.getPixel(38, 100));
        assertEquals(0, shot.getPixel(17, 100));
        // Scans a middle box that the ring never reaches and keeps the first and last rows holding
        // any painted pixel, which can only be text.
        int top = 200, bottom = 0;
        for (int y = 50; y < 150; y++) {
            for (int x = 80; x < 120; x++) {
                if (shot.getPixel(x, y) != 0) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        // The int sum widens to the double overload; top plus bottom near 200 means the text block
        // is centred on y 100, as with top 82 and bottom 118.
        assertEquals(200, top + bottom, 3);
        // More than 30 px from top to bottom shows the two lines are stacked, not drawn over each
        // other; the message prints the span on failure.
        assertTrue(top + " to " + bottom, bottom - top > 30);
    }

    @Test
    public void collagueView_masksOutsideTheSquareAndShowsTheSelectedIcon() {
        CollagueView view = lay(new CollagueView(context, null), 100, 200);
        view.setCategoryMode(7);
        view.setCollageMode(3);
        view.setInterval(3000);
        view.setIcon("logo_1");
        view.setSelPosition(1);
        view.setVisible(true);
        Bitmap shot = draw(view);
        // At y 10 the view lies outside the square, and the expected opaque light grey there is
        // the mask.
        assertEquals(0xfff8f8f8, shot.getPixel(50, 10));
        // An alpha of 160 out of 255 means the icon at the centre is drawn translucent.
        assertEquals(160, shot.getPixel(50, 100) >>> 24);
        // Alpha is stripped and the ints widen to doubles, so the delta bounds the packed RGB
        // number as a whole: 0x020202 is 131586.
        assertEquals(color(R.drawable.logo_2) & 0xffffff, shot.getPixel(50, 100) & 0xffffff, 0x020202);
    }

    @Test
    public void fadingImageView_showsItsBitmapBehindTheFade() {
        FadingImageView view = new FadingImageView(context, null, 0);
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00ff00);
        view.setImageBitmap(green);
        // The 4 px bitmap must still show at the centre of a 30 px view, behind whatever fade the
        // view draws.
        assertEquals(0xff00ff00, draw(lay(view, 30, 30)).getPixel(15, 15));
    }

    /**
     * Shared by both grid tests; each call to grid adds seven entries, so a test calls grid at
     * most once.
     */
    final ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);

    /**
     * The adapter is attached only from the listener callback, and layout runs twice, so the
     * children the tests read come from the second pass.
     */
    HFGridView grid(int columns, int columnWidth, int stretchMode) {
        HFGridView grid = new HFGridView(context, null, android.R.attr.listViewStyle);
        grid.setNumColumns(columns);
        grid.setColumnWidth(columnWidth);
        grid.setHorizontalSpacing(10);
        grid.setVerticalSpacing(6);
        grid.setStretchMode(stretchMode);
        items.addAll("0", "1", "2", "3", "4", "5", "6");
        grid.setListener(() -> grid.setAdapter(items));
        lay(grid, 320, 600);
        return lay(grid, 320, 600);
    }

    @Test
    public void hfGridView_laysItemsInRowsOfWidenedColumns() {
        // Seven items in three columns make rows of 3, 3 and 1; each column is (320 - 2 * 10) / 3
        // = 100 px, so the second starts at 100 + 10 = 110.
        HFGridView grid = grid(3, 0, 4);
        assertEquals(3, grid.getChildCount());
        ViewGroup second = (ViewGroup) grid.getChildAt(1);
        assertEquals(3, second.getChildCount());
        // The top padding of 6 on the second row matches the vertical spacing.
        assertEquals(6, second.getPaddingTop());
        assertEquals(110, second.getChildAt(1).getLeft());
        assertEquals(100, second.getChildAt(1).getWidth());
        assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        // An eighth item shows up as a second entry in the last row on the next layout.
        items.add("7");
        assertEquals(2, ((ViewGroup) lay(grid, 320, 600).getChildAt(2)).getChildCount());
    }

    // Three 90 px columns fit in 320 px; 30 px left spread over four gaps.
    @Test
    public void hfGridView_autoFitSpreadsTheRoomLeftOverTheSpacing() {
        HFGridView grid = grid(-1, 90, 3);
        ViewGroup first = (ViewGroup) grid.getChildAt(0);
        assertEquals(17, first.getChildAt(0).getLeft());
        // The second column starts 107 px after the first, the 90 px width plus a gap equal to the
        // 17 px before the first.
        assertEquals(124, first.getChildAt(1).getLeft());
        assertEquals(90, first.getChildAt(1).getWidth());
    }

    // A layout's tags are built through (Context, AttributeSet). In mode 3 an automatic width leaves
    // room for four 10 px spacings in the 320 px row.
    @Test
    public void controlsInflateAndAnAutomaticWidthGridEndsItsRowInside() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // These two views are discarded; the check is only that each creates without throwing.
        inflater.createView("com.elvaren.base.ui.CustomSeekbar", null, attrs);
        inflater.createView("com.elvaren.base.ui.ScaleConstraintLayout", null, attrs);
        HFGridView grid = (HFGridView) inflater.createView("com.elvaren.aimera.camera.ui.HFGridView", null, attrs);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(10);
        grid.setStretchMode(3);
        // No column width is set before these three items are added, so mode 3 works from an
        // automatic width.
        items.addAll("0", "1", "2");
        grid.setListener(() -> grid.setAdapter(items));
        lay(grid, 320, 600);
        ViewGroup row = (ViewGroup) lay(grid, 320, 600).getChildAt(0);
        assertTrue(row.getChildAt(2).getRight() <= 320);
    }

    @Test
    public void myHorizontalScrollView_showsArrowsWhereMoreContentLies() {
        FrameLayout frame = new FrameLayout(context);
        MyHorizontalScrollView scroll = new MyHorizontalScrollView(context, null);
        View content = new View(context);
        content.setMinimumWidth(400);
        scroll.addView(content);
        frame.addView(scroll);
        // 400 px of content in a 100 px window allows scrolling up to 300 px.
        lay(frame, 100, 40);
        int left = color(R.drawable.left_arrow), right = color(R.drawable.right_arrow);
        Bitmap start = draw(frame);
        // At the start only the right arrow shows, since nothing lies to the left.
        assertNotEquals(left, start.getPixel(2, 20));
        assertEquals(right, start.getPixel(95, 20));
        scroll.scrollTo(150, 0);
        assertEquals(left, draw(frame).getPixel(6, 20));
        scroll.setArrowOffset(context);
        // After setArrowOffset, x 6 no longer holds the left arrow.
        assertNotEquals(left, draw(frame).getPixel(6, 20));
        scroll.scrollTo(300, 0);
        // At 300 px the scroll is at its end, so the right arrow is gone.
        assertNotEquals(right, draw(frame).getPixel(98, 20));
    }

    @Test
    public void radioButtonCenter_drawsItsButtonInTheMiddle() {
        RadioButtonCenter button = new RadioButtonCenter(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.button, "@drawable/right_arrow")
                .addAttribute(android.R.attr.gravity, "center_vertical").build());
        Bitmap shot = draw(lay(button, 60, 40));
        // Gravity gives only vertical centring, so the arrow at x 30 of a 60 px width shows
        // horizontal centring comes from the button itself.
        assertEquals(color(R.drawable.right_arrow), shot.getPixel(30, 20));
        assertNotEquals(color(R.drawable.right_arrow), shot.getPixel(20, 20));
    }

    // Standing 400 px tall, y 100 is three quarters up.
    @Test
    public void verticalSeekBar_takesProgressFromTheTop() {
        VerticalSeekBar bar = new VerticalSeekBar(context, null, android.R.attr.seekBarStyle);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean user) { heard.append(" ").append(progress); }
            public void onStartTrackingTouch(SeekBar s) { heard.append(" start"); }
            public void onStopTrackingTouch(SeekBar s) { heard.append(" stop"); }
        });
        lay(bar, 40, 400);
        touch(bar, DOWN, 20, 300);
        touch(bar, MOVE, 20, 100);
        touch(bar, UP, 20, 100);
        // Dragging to y 100 on a 400 px bar sets progress 75 on the default 0 to 100 range.
        assertEquals(75, bar.getProgress());
        bar.setProgressAndThumb(30);
        draw(bar);
        // No entry comes from the press at y 300; the move reports 75, then stop, and
        // setProgressAndThumb reports 30.
        assertEquals(" start 75 stop 30", heard.toString());
    }
}
