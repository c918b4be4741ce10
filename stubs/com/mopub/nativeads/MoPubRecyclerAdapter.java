package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MoPub SDK's MoPubRecyclerAdapter (ad service, not served here): wraps a RecyclerView's adapter to
 * place ads in it. No ad is served to lists here, so it shows the original list as it is.
 */
@SuppressWarnings("unchecked")
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter mOriginalAdapter;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter, MoPubNativeAdPositioning adPositioning) {
        mOriginalAdapter = originalAdapter;
        // Only onChanged is forwarded; the original's item-range notices are dropped, which the
        // SDK forwards.
        mOriginalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mOriginalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mOriginalAdapter.getItemCount();
    }
}
