/*
 * Supplies the row of album thumbnails, one cell per Album in items, and tints the cell at
 * selectedPosition. getView reuses cells through a ThumbHolder in the view tag, rebinds the shared
 * AQuery to the cell, sets the tint and loads the thumbnail from a remote host using the album's
 * getThumbPath. setSelectedPosition only stores the index, so the tint moves after the list is
 * redrawn.
 */
package com.elvaren.aimera.camera.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.model.Album;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class StickerThumbAdapter extends BaseAdapter {
    private Context context;
    private Typeface typeface;
    private Handler handler;

    private ArrayList<Album> items;

    /**
     * -1 highlights no cell, since positions start at 0.
     */
    private int selectedPosition = -1;

    private AQuery aQuery;
    ImageOptions imageOptions;
    DisplayImageOptions displayOptions;

    Resources resources;


    public StickerThumbAdapter(Context context, Handler handler, AQuery aQuery, ArrayList<Album> items) {
        this.resources = context.getResources();
        this.context = context;
        this.handler = handler;
        // Typeface.createFromAsset throws if the font asset cannot be loaded, so construction
        // fails in that case.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AN-Regular.otf");
        this.aQuery = aQuery;
        this.imageOptions = new ImageOptions();
        // AQuery keeps downloaded thumbnails in its file cache but not in memory.
        this.imageOptions.fileCache = true;
        this.imageOptions.memCache = false;

        this.items = items;

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent).resetViewBeforeLoading(true).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both the position; the Album itself is not returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbHolder holder;
        View view;
        if (convertView == null) {
            holder = new ThumbHolder();
            view = View.inflate(context, R.layout.line_thumb_sticker, null);

            holder.image = view.findViewById(R.id.img_filter);
            holder.lock = view.findViewById(R.id.img_lock);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ThumbHolder) view.getTag();
        }
        // Rebinds the shared AQuery to this cell so id() below works on the cell's own ImageView,
        // even when the cell is reused.
        AQuery query = aQuery.recycle(view);






        // Both branches set the background because a reused cell may still carry the tint from
        // another position.
        if (position == selectedPosition) {
            holder.image.setBackgroundColor(Color.parseColor("#9055c0bb"));
        } else {
            holder.image.setBackgroundColor(Color.TRANSPARENT);
        }

        // A failed load is printed and swallowed so the cell is still returned.
        try {
            query.id(holder.image).image("http://imageshack.com/a/" + items.get(position).getThumbPath(), imageOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lock icon is hidden in every cell; INVISIBLE keeps its space in the layout.
        holder.lock.setVisibility(View.INVISIBLE);

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ThumbHolder {
        ImageView image;
        ImageView lock;
    }
}
