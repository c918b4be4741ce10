/*
 * Supplies a fixed list of rows, each an ImageView showing the drawable noah_<position>, reusing
 * row views through a ViewHolder tag. Every bound image is tracked by weak reference so
 * recycleViews can pass them to BitmapRecycler when the settings screen exits.
 */
package com.elvaren.aimera.camera.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.util.BitmapRecycler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LogoAdapter extends BaseAdapter {

	private Context context;

	private List<WeakReference<View>> viewRefs;
	
	public LogoAdapter(Context context) {
		this.context = context;
		this.viewRefs = new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		// Positions 0 to 12 map to noah_0 through noah_12; the screen stores the clicked position
		// and shows logo_<position>.
		return 13;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		
		if (convertView == null) {
			holder = new ViewHolder();	
			view = View.inflate(context, R.layout.line_logo, null);
			holder.image = view.findViewById(R.id.iv_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		try {
			String drawableName = "noah_"+position;
			int resID = context.getResources().getIdentifier(drawableName , "drawable", context.getPackageName());
			holder.image.setImageResource(resID);

			// A reference is added on each bind, including rebinds of a reused view, so one
			// ImageView can appear several times; weak references do not keep rows alive.
			viewRefs.add(new WeakReference<>(holder.image));
		} catch (Exception e) {}

        return view;
	}
	
	private class ViewHolder {
		public ImageView image;
	}
	
	public void recycleViews() {
		BitmapRecycler.recycle(viewRefs);
        // The list is emptied after recycling so later binds start a fresh set.
        viewRefs.clear();
    }
}
