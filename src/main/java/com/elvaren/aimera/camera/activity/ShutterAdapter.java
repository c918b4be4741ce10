/*
 * Supplies a fixed grid of 68 shutter thumbnails, shutter_0 to shutter_67, each looked up by name.
 * Every cell is a square sized from the screen width, and the one equal to
 * CameraState.selectedShutter is tinted grey. recycle() passes the image views bound so far to
 * BitmapRecycler and then forgets them.
 */
package com.elvaren.aimera.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.util.BitmapRecycler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShutterAdapter extends BaseAdapter {

    private Context context;
    private DisplayMetrics displayMetrics;
    private List<WeakReference<View>> viewRefs;

    private int transparentColor;
    private int highlightColor;
    private int imageSize;

    public ShutterAdapter(Context context) {
        this.context = context;
        viewRefs = new ArrayList<WeakReference<View>>();

        transparentColor = Color.parseColor("#00000000");
        highlightColor = Color.parseColor("#8e8e8e");

        displayMetrics = new DisplayMetrics();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Four columns share the width minus three gaps, and integer division truncates. Example:
        // a width of 1080 with 8 px spacing gives (1080 - 24) / 4 = 264 px.
        imageSize = (displayMetrics.widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.image_image_spacing) * 3)) / 4;
    }

    public int getCount() {
        return 68;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    private class ShutterViewHolder {
        public ImageView shutterView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShutterViewHolder holder;
        View v = convertView;

        if (v == null) {
            holder = new ShutterViewHolder();
            v = View.inflate(context, R.layout.line_shutter_hori, null);
            // The square size is set only on new views; recycled views keep the params they were
            // given here.
            v.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            holder.shutterView = v.findViewById(R.id.iv_img);
            v.setTag(holder);
        } else {
            holder = (ShutterViewHolder) v.getTag();
        }

        // Binding failures are swallowed, leaving the row with its previous image and background.
        try {
            int item = context.getResources().getIdentifier("shutter_" + position, "drawable", context.getPackageName());
            holder.shutterView.setImageResource(item);

            if (CameraState.selectedShutter == position) {
                holder.shutterView.setBackgroundColor(highlightColor);
            } else {
                holder.shutterView.setBackgroundColor(transparentColor);
            }

            // A reference is added on every bind, so one view can be listed several times before
            // recycle().
            viewRefs.add(new WeakReference<View>(holder.shutterView));
        } catch (Exception e) {
            // ignore
        }

        return v;
    }

    /**
     * Clearing after the call means a later recycle() does not hand the same references to
     * BitmapRecycler again.
     */
    public void recycle() {
        BitmapRecycler.recycle(viewRefs);
        viewRefs.clear();
    }
}
