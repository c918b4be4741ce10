/*
 * Checks under Robolectric how FilterAdapter fills one HListView row with the filters of a
 * category and keeps a separate selection for each category, with filter indexes given as list
 * position plus 200. The first test switches the adapter between categories 44 and 46 and reads
 * the row's item views back. The second test queries titles and thumbnail resources directly, with
 * no list.
 */
package com.elvaren.aimera.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    /**
     * Returns the selection marker inside the item at the given position of the row; its
     * visibility shows whether that item is selected.
     */
    private static View selection(ViewGroup row, int position) {
        return row.getChildAt(position).findViewById(R.id.v_sel);
    }

    @Test
    public void eachCategoryKeepsItsOwnSelectionAsPositionPlus200() {
        Context context = RuntimeEnvironment.getApplication();
        FilterAdapter adapter = new FilterAdapter(context, null);
        HListView list = new HListView(context, null);
        list.setAdapter(adapter);
        // The list's first child is the row holding the item views, and the item counts below are
        // read from it.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(25, row.getChildCount());
        // The starting category shows 25 items with the first one selected.
        assertEquals(View.VISIBLE, selection(row, 0).getVisibility());

        adapter.setCategory(46);
        // 203 is position 3 plus 200, so it marks the fourth retro item; notifyDataSetChanged
        // makes the row rebuild its item views.
        adapter.setRetroSelection(3 + 200);
        adapter.notifyDataSetChanged();
        assertEquals(33, row.getChildCount());
        assertEquals(View.INVISIBLE, selection(row, 0).getVisibility());
        assertEquals(View.VISIBLE, selection(row, 3).getVisibility());
        // The selected item's marker is tinted with that filter's colour, parsed from the colour
        // string stored at the same position.
        assertEquals(Color.parseColor(CameraState.retroColors[3]),
                ((ShapeDrawable) selection(row, 3).getBackground()).getPaint().getColor());
        assertEquals(CameraState.retroTitles[3],
                ((TextView) row.getChildAt(3).findViewById(R.id.tv_filter)).getText().toString());
        // getFilterColor takes the offset index, not the position: 203 maps back to
        // retroColors[3].
        assertEquals(CameraState.retroColors[3], adapter.getFilterColor(203));

        // Back to classic: its own first-item selection is still there.
        adapter.setCategory(44);
        adapter.notifyDataSetChanged();
        assertEquals(25, row.getChildCount());
        assertEquals(View.VISIBLE, selection(row, 0).getVisibility());
        // Category 46's selection at position 3 does not carry over into category 44.
        assertEquals(View.INVISIBLE, selection(row, 3).getVisibility());
    }

    @Test
    public void anUnknownCategoryListsTheSelfieSetWithTheDefaultThumbnail() {
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setCategory(99);
        // An unrecognised category falls back to the selfie set, so the count equals the length of
        // its title array.
        assertEquals(CameraState.selfieTitles.length, adapter.getCount());
        // 227 minus 200 gives position 27 in the selfie titles.
        assertEquals(CameraState.selfieTitles[27], adapter.getFilterTitle(227));
        // Thumbnails take a position and a category: position 27 under category 45 resolves to its
        // own drawable, while under the unknown category 99 it gets the default thumbnail.
        assertEquals(R.drawable.selfie_27, adapter.getThumbnailRes(27, 45));
        assertEquals(R.drawable.filter_thumb_0, adapter.getThumbnailRes(27, 99));
        // Position 25 is one past the last of category 44's 25 items, so it also gets the default
        // thumbnail.
        assertEquals(R.drawable.filter_thumb_0, adapter.getThumbnailRes(25, 44));
    }
}
