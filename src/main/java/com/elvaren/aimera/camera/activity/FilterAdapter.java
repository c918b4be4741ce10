/*
 * Supplies the rows of a horizontal filter strip, one row per filter in whichever of four
 * categories is active. The category code picks the CameraState title and color arrays, the
 * thumbnail drawables and which of four remembered selections is highlighted. Each selection is
 * stored as list position plus 200, so getView compares position + 200 against it and, on a match,
 * draws an oval in that filter's color behind the row. Callers switch categories with setCategory
 * and move the highlight with the selection setters, and rows change only when the list next asks
 * for views.
 */
package com.elvaren.aimera.camera.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.base.ui.RoundedImageView;

import it.sephiroth.android.library.widget.AbsHListView;

public class FilterAdapter extends BaseAdapter {

    /**
     * Absolute path of the app's private files directory, read once when the adapter is built.
     */
    String filesDir;

    private Context context;
    private Typeface typeface;
    private Resources resources;

    /**
     * Active category code. 44, 46 and 47 pick the classic, retro and fade arrays, and any other
     * value falls through to the selfie arrays in getCount, getFilterColor and getFilterTitle.
     * getThumbnailRes gives selfie thumbnails only for 45, so another code gets selfie titles with
     * the generic thumbnail. Starting at 44 makes a fresh adapter list classic filters.
     */
    private int category = 44;

    /**
     * Selections are stored as list position plus 200, the same offset getFilterColor and
     * getFilterTitle subtract. 200 marks the first item, so a fresh adapter shows the first filter
     * of every category as selected.
     */
    private int classicSelection = 200;
    private int retroSelection = 200;
    private int fadeSelection = 200;
    private int selfieSelection = 200;

    public FilterAdapter(Context context, Handler handler) {
        this.context = context;
        // The font is loaded once here and applied to each newly inflated label, so rebinding a
        // recycled row does no asset work.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");
        resources = context.getResources();
        filesDir = context.getFilesDir().getAbsolutePath();
    }

    /**
     * The row count is the length of the active title array. The matching color array must have an
     * entry at every index that can be selected, or getFilterColor reads past its end when that
     * row is highlighted.
     */
    public int getCount() {

        if (category == 44) {
            return CameraState.classicTitles.length;
        } else if (category == 46) {
            return CameraState.retroTitles.length;
        } else if (category == 47) {
            return CameraState.fadeTitles.length;
        } else {
            return CameraState.selfieTitles.length;
        }

    }

    /**
     * Hands back the position itself, not filter data. Titles and colors come from getFilterTitle
     * and getFilterColor with the 200 offset.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three child views on the row's tag, so a recycled row is rebound without
     * findViewById.
     */
    class FilterViewHolder {
        RoundedImageView thumbnail;
        View selectionView;
        TextView label;
    }

    /**
     * Width of the first bound row that had already been laid out. It stays 0 until then and is
     * never updated afterwards.
     */
    private int itemWidth;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        FilterViewHolder holder;

        if (v == null) {
            holder = new FilterViewHolder();

            // Inflating with a null parent leaves the view without layout params, which is why the
            // check below supplies them.
            v = View.inflate(context, R.layout.line_filter, null);
            if (v.getLayoutParams() == null) {
                // Width wraps the content and height spans the filter area. For example, a top of
                // 300 and a bottom of 480 give rows 180 px tall.
                v.setLayoutParams(new AbsHListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        CameraState.filterAreaBottom - CameraState.filterAreaTop));
            }

            holder.thumbnail = v.findViewById(R.id.img_filter);
            holder.selectionView = v.findViewById(R.id.v_sel);
            holder.label = v.findViewById(R.id.tv_filter);
            holder.label.setTypeface(typeface);
            v.setTag(holder);
        } else {
            holder = (FilterViewHolder) v.getTag();
        }

        // A freshly inflated view reports width 0 until it is laid out, so this usually latches on
        // a recycled convertView. Once it is nonzero it is kept for good.
        if (itemWidth == 0)
            itemWidth = v.getWidth();

        // The four branches differ only in which selection field they compare. The last branch
        // covers the selfie category and any code not matched above.
        if (category == 44) {
            // Example: with classicSelection at 203, only position 3 matches, and
            // getFilterColor(203) reads classicColors[3] for the oval's fill.
            if (position + 200 == classicSelection) {
                // A new oval is built on each highlighted bind and set as the marker's background.
                // Rows that are not selected only hide the marker, so a recycled row keeps its old
                // drawable while invisible.
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setColor(Color.parseColor(getFilterColor(position + 200)));
                holder.selectionView.setBackgroundDrawable(shape);
                holder.selectionView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionView.setVisibility(View.INVISIBLE);
            }
        } else if (category == 46) {
            if (position + 200 == retroSelection) {
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setColor(Color.parseColor(getFilterColor(position + 200)));
                holder.selectionView.setBackgroundDrawable(shape);
                holder.selectionView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionView.setVisibility(View.INVISIBLE);
            }
        } else if (category == 47) {
            if (position + 200 == fadeSelection) {
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setColor(Color.parseColor(getFilterColor(position + 200)));
                holder.selectionView.setBackgroundDrawable(shape);
                holder.selectionView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (position + 200 == selfieSelection) {
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setColor(Color.parseColor(getFilterColor(position + 200)));
                holder.selectionView.setBackgroundDrawable(shape);
                holder.selectionView.setVisibility(View.VISIBLE);
            } else {
                holder.selectionView.setVisibility(View.INVISIBLE);
            }
        }

        // The current category is passed in explicitly. Positions beyond the switch cases get the
        // generic thumbnail rather than failing.
        Drawable d = resources.getDrawable(getThumbnailRes(position, category));
        holder.thumbnail.setImageDrawable(d);
        // The title uses the same 200 offset, so position 0 shows the first title of the active
        // category.
        holder.label.setText(getFilterTitle(position + 200));
        return v;
    }

    /**
     * Takes the offset value, not a raw position: 200 maps to index 0. Any value below 200, or
     * past the array's end, throws ArrayIndexOutOfBoundsException.
     */
    public String getFilterColor(int position) {

        if (category == 44) {
            return CameraState.classicColors[position - 200];
        } else if (category == 46) {
            return CameraState.retroColors[position - 200];
        } else if (category == 47) {
            return CameraState.fadeColors[position - 200];
        } else {
            return CameraState.selfieColors[position - 200];
        }
    }

    /**
     * Same 200 offset as getFilterColor; 200 returns the first title of the active category.
     */
    public String getFilterTitle(int position) {

        if (category == 44) {
            return CameraState.classicTitles[position - 200];
        } else if (category == 47) {
            return CameraState.fadeTitles[position - 200];
        } else if (category == 46) {
            return CameraState.retroTitles[position - 200];
        } else {
            return CameraState.selfieTitles[position - 200];
        }
    }

    /**
     * Only stores the code. The count, titles, thumbnails and highlight switch over when the list
     * next calls getCount and getView, for example after notifyDataSetChanged().
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public int getClassicSelection() {
        return classicSelection;
    }

    /**
     * Expects position + 200. A raw position such as 3 matches no row, since getView compares
     * against position + 200, which is never below 200. The same holds for the retro, fade and
     * selfie setters.
     */
    public void setClassicSelection(int classicSelection) {
        this.classicSelection = classicSelection;
    }

    public int getSelfieSelection() {
        return selfieSelection;
    }

    /**
     * Also used for any category code other than 44, 46 or 47, since getView's last branch
     * compares against this field.
     */
    public void setSelfieSelection(int selfieSelection) {
        this.selfieSelection = selfieSelection;
    }

    /**
     * Returns 0 until a row that had already been laid out has passed through getView.
     */
    public int getItemWidth() {
        return itemWidth;
    }

    public int getRetroSelection() {
        return retroSelection;
    }

    public void setRetroSelection(int retroSelection) {
        this.retroSelection = retroSelection;
    }

    public int getFadeSelection() {
        return fadeSelection;
    }

    public void setFadeSelection(int fadeSelection) {
        this.fadeSelection = fadeSelection;
    }

    /**
     * Maps a position within a category to its thumbnail. Classic and fade cover positions 0 to
     * 24, selfie 0 to 27 and retro 0 to 32. Unlike the other lookups, this one takes the category
     * as a parameter and uses 45 for selfie.
     */
    public int getThumbnailRes(int position, int category) {
        // This starting value is what is returned when the category matches none of the four
        // branches.
        int res = R.drawable.filter_thumb_0;

        if (category == 44) {
            switch (position) {
                case 0:
                    res = R.drawable.classic_0;
                    break;
                case 1:
                    res = R.drawable.classic_1;
                    break;
                case 2:
                    res = R.drawable.classic_2;
                    break;
                case 3:
                    res = R.drawable.classic_3;
                    break;
                case 4:
                    res = R.drawable.classic_4;
                    break;
                case 5:
                    res = R.drawable.classic_5;
                    break;
                case 6:
                    res = R.drawable.classic_6;
                    break;
                case 7:
                    res = R.drawable.classic_7;
                    break;
                case 8:
                    res = R.drawable.classic_8;
                    break;
                case 9:
                    res = R.drawable.classic_9;
                    break;
                case 10:
                    res = R.drawable.classic_10;
                    break;
                case 11:
                    res = R.drawable.classic_11;
                    break;
                case 12:
                    res = R.drawable.classic_12;
                    break;
                case 13:
                    res = R.drawable.classic_13;
                    break;
                case 14:
                    res = R.drawable.classic_14;
                    break;
                case 15:
                    res = R.drawable.classic_15;
                    break;
                case 16:
                    res = R.drawable.classic_16;
                    break;
                case 17:
                    res = R.drawable.classic_17;
                    break;
                case 18:
                    res = R.drawable.classic_18;
                    break;
                case 19:
                    res = R.drawable.classic_19;
                    break;
                case 20:
                    res = R.drawable.classic_20;
                    break;
                case 21:
                    res = R.drawable.classic_21;
                    break;
                case 22:
                    res = R.drawable.classic_22;
                    break;
                case 23:
                    res = R.drawable.classic_23;
                    break;
                case 24:
                    res = R.drawable.classic_24;
                    break;
                // Positions past the last classic case fall back to the generic thumbnail. The
                // other three switches end the same way.
                default:
                    res = R.drawable.filter_thumb_0;
                    break;
            }
        } else if (category == 45) {
            switch (position) {
                case 0:
                    res = R.drawable.selfie_0;
                    break;
                case 1:
                    res = R.drawable.selfie_1;
                    break;
                case 2:
                    res = R.drawable.selfie_2;
                    break;
                case 3:
                    res = R.drawable.selfie_3;
                    break;
                case 4:
                    res = R.drawable.selfie_4;
                    break;
                case 5:
                    res = R.drawable.selfie_5;
                    break;
                case 6:
                    res = R.drawable.selfie_6;
                    break;
                case 7:
                    res = R.drawable.selfie_7;
                    break;
                case 8:
                    res = R.drawable.selfie_8;
                    break;
                case 9:
                    res = R.drawable.selfie_9;
                    break;
                case 10:
                    res = R.drawable.selfie_10;
                    break;
                case 11:
                    res = R.drawable.selfie_11;
                    break;
                case 12:
                    res = R.drawable.selfie_12;
                    break;
                case 13:
                    res = R.drawable.selfie_13;
                    break;
                case 14:
                    res = R.drawable.selfie_14;
                    break;
                case 15:
                    res = R.drawable.selfie_15;
                    break;
                case 16:
                    res = R.drawable.selfie_16;
                    break;
                case 17:
                    res = R.drawable.selfie_17;
                    break;
                case 18:
                    res = R.drawable.selfie_18;
                    break;
                case 19:
                    res = R.drawable.selfie_19;
                    break;
                case 20:
                    res = R.drawable.selfie_20;
                    break;
                case 21:
                    res = R.drawable.selfie_21;
                    break;
                case 22:
                    res = R.drawable.selfie_22;
                    break;
                case 23:
                    res = R.drawable.selfie_23;
                    break;
                case 24:
                    res = R.drawable.selfie_24;
                    break;
                case 25:
                    res = R.drawable.selfie_25;
                    break;
                case 26:
                    res = R.drawable.selfie_26;
                    break;
                case 27:
                    res = R.drawable.selfie_27;
                    break;
                default:
                    res = R.drawable.filter_thumb_0;
                    break;
            }
        } else if (category == 47) {
            switch (position) {
                case 0:
                    res = R.drawable.fade_0;
                    break;
                case 1:
                    res = R.drawable.fade_1;
                    break;
                case 2:
                    res = R.drawable.fade_2;
                    break;
                case 3:
                    res = R.drawable.fade_3;
                    break;
                case 4:
                    res = R.drawable.fade_4;
                    break;
                case 5:
                    res = R.drawable.fade_5;
                    break;
                case 6:
                    res = R.drawable.fade_6;
                    break;
                case 7:
                    res = R.drawable.fade_7;
                    break;
                case 8:
                    res = R.drawable.fade_8;
                    break;
                case 9:
                    res = R.drawable.fade_9;
                    break;
                case 10:
                    res = R.drawable.fade_10;
                    break;
                case 11:
                    res = R.drawable.fade_11;
                    break;
                case 12:
                    res = R.drawable.fade_12;
                    break;
                case 13:
                    res = R.drawable.fade_13;
                    break;
                case 14:
                    res = R.drawable.fade_14;
                    break;
                case 15:
                    res = R.drawable.fade_15;
                    break;
                case 16:
                    res = R.drawable.fade_16;
                    break;
                case 17:
                    res = R.drawable.fade_17;
                    break;
                case 18:
                    res = R.drawable.fade_18;
                    break;
                case 19:
                    res = R.drawable.fade_19;
                    break;
                case 20:
                    res = R.drawable.fade_20;
                    break;
                case 21:
                    res = R.drawable.fade_21;
                    break;
                case 22:
                    res = R.drawable.fade_22;
                    break;
                case 23:
                    res = R.drawable.fade_23;
                    break;
                case 24:
                    res = R.drawable.fade_24;
                    break;
                default:
                    res = R.drawable.filter_thumb_0;
                    break;
            }
        } else if (category == 46) {
            switch (position) {
                case 0:
                    res = R.drawable.retro_0;
                    break;
                case 1:
                    res = R.drawable.retro_1;
                    break;
                case 2:
                    res = R.drawable.retro_2;
                    break;
                case 3:
                    res = R.drawable.retro_3;
                    break;
                case 4:
                    res = R.drawable.retro_4;
                    break;
                case 5:
                    res = R.drawable.retro_5;
                    break;
                case 6:
                    res = R.drawable.retro_6;
                    break;
                case 7:
                    res = R.drawable.retro_7;
                    break;
                case 8:
                    res = R.drawable.retro_8;
                    break;
                case 9:
                    res = R.drawable.retro_9;
                    break;
                case 10:
                    res = R.drawable.retro_10;
                    break;
                case 11:
                    res = R.drawable.retro_11;
                    break;
                case 12:
                    res = R.drawable.retro_12;
                    break;
                case 13:
                    res = R.drawable.retro_13;
                    break;
                case 14:
                    res = R.drawable.retro_14;
                    break;
                case 15:
                    res = R.drawable.retro_15;
                    break;
                case 16:
                    res = R.drawable.retro_16;
                    break;
                case 17:
                    res = R.drawable.retro_17;
                    break;
                case 18:
                    res = R.drawable.retro_18;
                    break;
                case 19:
                    res = R.drawable.retro_19;
                    break;
                case 20:
                    res = R.drawable.retro_20;
                    break;
                case 21:
                    res = R.drawable.retro_21;
                    break;
                case 22:
                    res = R.drawable.retro_22;
                    break;
                case 23:
                    res = R.drawable.retro_23;
                    break;
                case 24:
                    res = R.drawable.retro_24;
                    break;
                case 25:
                    res = R.drawable.retro_25;
                    break;
                case 26:
                    res = R.drawable.retro_26;
                    break;
                case 27:
                    res = R.drawable.retro_27;
                    break;
                case 28:
                    res = R.drawable.retro_28;
                    break;
                case 29:
                    res = R.drawable.retro_29;
                    break;
                case 30:
                    res = R.drawable.retro_30;
                    break;
                case 31:
                    res = R.drawable.retro_31;
                    break;
                case 32:
                    res = R.drawable.retro_32;
                    break;
                default:
                    res = R.drawable.filter_thumb_0;
                    break;
            }
        }

        return res;
    }
}
