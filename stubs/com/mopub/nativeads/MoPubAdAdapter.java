package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MoPub SDK's MoPubAdAdapter (ad service, not served here): wraps a list's adapter to place ads in
 * it. No ad is served to lists here, so it shows the original list as it is.
 */
public class MoPubAdAdapter extends BaseAdapter {
    private final Adapter mOriginalAdapter;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning adPositioning) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike the SDK, view types aren't forwarded, so convertView may be another type's row.
        return mOriginalAdapter.getView(position, convertView, parent);
    }
}
