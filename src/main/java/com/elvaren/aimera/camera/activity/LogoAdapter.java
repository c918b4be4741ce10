/*
 * Feeds a horizontal strip of logo thumbnails, finding each drawable by name when its row is
 * bound. The row that matches CameraState.selectedWatermark gets a grey background and every other
 * row a transparent one.
 */
package com.elvaren.aimera.camera.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvaren.aimera.camera.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the logo picker. When CameraState.hasNoneItem is false, an extra "off" entry at
 * position 0 shifts every logo index up by one.
 */
public class LogoAdapter extends BaseAdapter {

    private Context context;
    /**
     * One weak reference is added per bind, including each rebind of a recycled view, so the same
     * ImageView can appear more than once.
     */
    private List<WeakReference<View>> viewRefs;
    private String packageName;

    /**
     * Holds a logo index rather than a row number. It is written only when the selected row is
     * bound, and is -1 when the off entry is the selected row.
     */
    private int selectedPosition;
    private int transparentColor;
    private int highlightColor;

    public LogoAdapter(Context context) {
        this.context = context;
        viewRefs = new ArrayList<WeakReference<View>>();
        transparentColor = Color.parseColor("#00000000");
        highlightColor = Color.parseColor("#8e8e8e");
        packageName = context.getPackageName();
    }

    public int getCount() {
        if (CameraState.hasNoneItem) {
            // Twenty logos, logo_0 to logo_19. The other layout adds the off entry in front,
            // giving 21 rows.
            return 20;
        } else {
            return 21;
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class LogoViewHolder {
        public ImageView logoView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogoViewHolder holder;
        View v = convertView;

        if (v == null) {
            holder = new LogoViewHolder();
            v = View.inflate(context, R.layout.line_logo_hori, null);

            holder.logoView = v.findViewById(R.id.iv_img);
            v.setTag(holder);
        } else {
            holder = (LogoViewHolder) v.getTag();
        }

        // Any exception while binding is swallowed, and the row is returned with whatever image
        // and background it already had.
        try {
            if (CameraState.hasNoneItem) {
                // getIdentifier returns 0 when no drawable has that name.
                int item = context.getResources().getIdentifier("logo_" + position, "drawable", packageName);
                holder.logoView.setImageResource(item);

                if (CameraState.selectedWatermark == position) {
                    selectedPosition = position;
                    holder.logoView.setBackgroundColor(highlightColor);
                } else {
                    holder.logoView.setBackgroundColor(transparentColor);
                }
            } else {
                // The first entry switches the logo off, so logo indices are shifted by one
                if (position == 0) {
                    int item = context.getResources().getIdentifier("logo_off", "drawable", packageName);
                    holder.logoView.setImageResource(item);
                } else {
                    int item = context.getResources().getIdentifier("logo_" + (position - 1), "drawable", packageName);
                    holder.logoView.setImageResource(item);
                }

                // Row 0 matches a selectedWatermark of -1, so -1 means the logo is off.
                if (CameraState.selectedWatermark == (position - 1)) {
                    selectedPosition = position - 1;
                    holder.logoView.setBackgroundColor(highlightColor);
                } else {
                    holder.logoView.setBackgroundColor(transparentColor);
                }
            }

            viewRefs.add(new WeakReference<View>(holder.logoView));
        } catch (Exception e) {
            // ignore
        }

        return v;
    }
}
