/*
 * Feeds a list view from a list of Folder objects: each row shows the folder's name in the given
 * typeface and a centre-cropped Glide thumbnail loaded from the folder's path. Rows are inflated
 * only when the list view has none to reuse. Each new row is remembered by weak reference so that
 * recycle() can reach every row still alive without keeping any of them from being collected.
 */
package com.elvaren.aimera.camera.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.model.Folder;
import com.elvaren.aimera.camera.util.BitmapRecycler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The album's folder panel: one row per media bucket with its name and its newest photo.
 */
public class FolderAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Folder> folders;
	private final Typeface typeface;
	/**
	 * Grows by one entry per inflated row and is never pruned here; an entry whose row has been
	 * collected simply reads back as null.
	 */
	private final List<WeakReference<View>> rows = new ArrayList<>();

	public FolderAdapter(Context context, ArrayList<Folder> folders, Typeface typeface) {
		this.context = context;
		// The caller's list is kept as given, so edits to it show here after notifyDataSetChanged.
		this.folders = folders;
		this.typeface = typeface;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a folder when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
			((TextView) convertView.findViewById(R.id.tv_folder)).setTypeface(typeface);
			rows.add(new WeakReference<>(convertView));
		}
		Folder folder = folders.get(position);
		((TextView) convertView.findViewById(R.id.tv_folder)).setText(folder.getName());
		Glide.with(context).load(new File(folder.getPath())).centerCrop().into((ImageView) convertView.findViewById(R.id.iv_folder));
		return convertView;
	}

	/** Lets go of the thumbnails shown. */
	public void recycle() {
		BitmapRecycler.recycle(rows);
	}
}
