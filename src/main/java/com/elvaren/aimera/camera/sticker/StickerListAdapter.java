/*
 * Supplies square sticker cells for a grid or list, taking the image paths of the album that
 * categoryIndex selects from categories. getCount and getView both read that album, so after
 * setCategoryIndex the owner must refresh the attached view before the new set appears. getView
 * reuses cells through a ViewHolder kept in the view tag and starts a Glide load into each cell's
 * image. It also records a weak reference to that ImageView, and recycle() passes the collected
 * references to BitmapRecycler and empties the list.
 */
package com.elvaren.aimera.camera.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.model.Album;
import com.elvaren.aimera.camera.util.BitmapRecycler;
import com.elvaren.aimera.camera.util.DisplayHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> categories;
    /**
     * Index into categories of the album whose stickers are listed; it starts at the first album
     * and is not range-checked, so it must be valid whenever categories is non-empty.
     */
    private int categoryIndex = 0;

    AQuery aQuery;
    DisplayImageOptions displayOptions;

    Resources resources;
    private int thumbSize;
    /**
     * Weak references let the cells be collected while still listed here; the list gains one entry
     * per getView call until recycle() clears it.
     */
    private List<WeakReference<View>> recycledViews;
    private Glide glide;

    public StickerListAdapter(Context context, Handler handler, Glide glide, ArrayList<Album> categories) {
        this.context = context;
        this.categories = categories;
        aQuery = new AQuery(context);
        // 70 dp converted to pixels, used as both the width and the height of every cell.
        thumbSize = DisplayHelper.dpToPixels(context, 70);

        // Image-loader options with no memory or disc cache, a transparent drawable while loading,
        // for an empty URI and on failure, and the view reset before each load.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent).resetViewBeforeLoading(true).build();

        resources = context.getResources();
        this.glide = glide;
        this.recycledViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // With no albums the count is 0, so getView is never asked for a cell and
        // categories.get(categoryIndex) is not reached.
        if(categories.size()>0){
            return categories.get(categoryIndex).getImagePaths().size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position; callers look up the path themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            // Inflated only when no reused view is offered; the layout params make the cell
            // thumbSize by thumbSize.
            view = View.inflate(context, R.layout.line_sticker, null);
            view.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            view.setPadding(0, 0, 0, 0);

            holder.image = view.findViewById(R.id.img_sticker);
            holder.progress = view.findViewById(R.id.pb_sticker);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String path = categories.get(categoryIndex).getImagePaths().get(position);
        Log.e("Dana", "sti : " + path);
        // paths of the "baby" set are used as they are, all others are relative to the image host
        if (!categories.get(categoryIndex).getName().equals("baby")) {
            path = "http://imageshack.com/a/" + path;
        }



        // Glide binds the request to the ImageView, so loading into a reused cell replaces that
        // cell's earlier request; the transparent placeholder covers the old image meanwhile.
        Glide.with(context).load(path).placeholder(R.drawable.transparent).into(holder.image);
        // A reused cell adds another entry, so the same ImageView can appear several times until
        // recycle().
        this.recycledViews.add(new WeakReference<>(holder.image));

        return view;
    }

    /**
     * Call when the cells are no longer shown; the list starts empty again afterwards.
     */
    public void recycle() {
        BitmapRecycler.recycle(this.recycledViews);
        this.recycledViews.clear();
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    class ViewHolder {
        ImageView image;
        ProgressBar progress;
    }

}
