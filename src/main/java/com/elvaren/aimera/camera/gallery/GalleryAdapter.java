package com.elvaren.aimera.camera.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.model.Image;
import com.elvaren.aimera.camera.util.BitmapRecycler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The album grid's cells: a thumbnail of each photo, loaded from its file, and the btn_checked mark
 * on the selected photos while the grid is checkable.
 */
public class GalleryAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Image> images;
	private final Glide glide;
	private boolean checkable;
	private final List<WeakReference<View>> cells = new ArrayList<>();

	public GalleryAdapter(Context context, ArrayList<Image> images, Glide glide, boolean checkable) {
		this.context = context;
		this.images = images;
		this.glide = glide;
		this.checkable = checkable;
	}

	/**
	 * Only read in getView; the grid must be rebound before visible cells show the change.
	 */
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Media ids rather than positions, so a photo keeps its id when the list order changes.
		return images.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
			// Only new cells are recorded, so each cell appears in the list once.
			cells.add(new WeakReference<>(convertView));
		}
		Image image = images.get(position);
		Glide.with(context).load(new File(image.getPath())).centerCrop().into((ImageView) convertView.findViewById(R.id.iv_thumb));
		// Set on every bind, because a reused cell may still show the previous photo's mark.
		convertView.findViewById(R.id.btn_checked).setVisibility(checkable && image.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/** Lets go of the thumbnails shown and of those that Glide keeps in memory. */
	public void recycle() {
		BitmapRecycler.recycle(cells);
		glide.clearMemory();
	}
}
