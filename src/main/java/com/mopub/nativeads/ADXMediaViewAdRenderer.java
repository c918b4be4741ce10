/*
 * Inflates the layout named by an ADXViewBinder and fills it from an ADXMediaViewNativeAd. Child
 * views are looked up by id once per root view and cached in a weak map, so reused rows skip the
 * lookups. Each render writes the four text fields and swaps the ad's own icon, media and ad
 * choices views into their containers. It then registers the root view with the ad and finally
 * binds the binder's extras.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;

import java.util.WeakHashMap;

public class ADXMediaViewAdRenderer implements MoPubAdRenderer<ADXMediaViewNativeAd> {
  private final ADXViewBinder mViewBinder;
  /**
   * Weak keys: an entry lasts only while its root view is still reachable elsewhere, so dropped
   * rows release their holder.
   */
  private final WeakHashMap<View, ADXMediaViewNativeViewHolder> mViewHolderMap;

  public ADXMediaViewAdRenderer(ADXViewBinder viewBinder) {
    mViewBinder = viewBinder;
    mViewHolderMap = new WeakHashMap<>();
  }

  @Override
  public View createAdView(Context context, ViewGroup parent) {
    // With attachToRoot false, the inflated view takes its layout params from parent but is left
    // for the caller to add.
    return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
  }

  @Override
  public void renderAdView(@NonNull View view, @NonNull ADXMediaViewNativeAd adapter) {
    // A cache hit reuses the holder built for this exact root view, so the findViewById calls run
    // only on the first render.
    ADXMediaViewNativeViewHolder viewHolder = mViewHolderMap.get(view);
    if (viewHolder == null) {
      viewHolder = ADXMediaViewNativeViewHolder.fromViewBinder(view, mViewBinder);
      mViewHolderMap.put(view, viewHolder);
    }

    update(viewHolder, adapter);

    // Passes the binder's extra view ids, the ad's copied extras map and the cached root view to
    // the helper.
    NativeRendererHelper.updateExtras(viewHolder.getMainView(), mViewBinder.extras, adapter.getExtras());

  }

  @Override
  public boolean supports(BaseNativeAd adapter) {
    // A null adapter is rejected by the precondition check rather than answered with false.
    Preconditions.checkNotNull(adapter);
    return adapter instanceof ADXMediaViewNativeAd;
  }

  private void update(ADXMediaViewNativeViewHolder nativeViewHolder, ADXMediaViewNativeAd adapter) {
    // A holder's text views are null when the layout has no view with that id; they are handed to
    // the helper unchanged.
    NativeRendererHelper.addTextView(nativeViewHolder.getTitleView(), adapter.getTitle());
    NativeRendererHelper.addTextView(nativeViewHolder.getTextView(), adapter.getText());
    NativeRendererHelper.addTextView(nativeViewHolder.getCallToActionView(), adapter.getCallToAction());
    NativeRendererHelper.addTextView(nativeViewHolder.getAdvertiserNameView(), adapter.getAdvertiserName());

    // iconView
    FrameLayout iconViewContainer = nativeViewHolder.getAdIconViewContainer();
    if (iconViewContainer != null) {
      // Cleared first so a recycled row never keeps the previous ad's icon, even when this ad
      // supplies none.
      iconViewContainer.removeAllViews();

      if (adapter.getAdIconView() != null) {
        // A view can have only one parent, so the ad's view is detached from wherever it was last
        // shown before it is added here.
        Views.removeFromParent(adapter.getAdIconView());
        iconViewContainer.addView(adapter.getAdIconView());
      }
    }

    // Media
    FrameLayout mediaViewContainer = nativeViewHolder.getMediaViewContainer();
    if (mediaViewContainer != null) {
      // Same clear, detach and add steps as the icon container, applied to the media view.
      mediaViewContainer.removeAllViews();

      if (adapter.getMediaView() != null) {
        Views.removeFromParent(adapter.getMediaView());
        mediaViewContainer.addView(adapter.getMediaView());
      }
    }

    // adChoiceView
    FrameLayout adChoicesContainer = nativeViewHolder.getAdChoicesContainer();
    if (adChoicesContainer != null) {
      // Same pattern for the ad choices view.
      adChoicesContainer.removeAllViews();
      if (adapter.getAdChoiceView() != null) {
        Views.removeFromParent(adapter.getAdChoiceView());
        adChoicesContainer.addView(adapter.getAdChoiceView());
      }
    }

    // Runs after every child view is attached, so the registered tree already holds the icon,
    // media and ad choices views.
    adapter.registerViewForInteraction(nativeViewHolder.mainView);
  }


  /**
   * Each field is null when the layout has no view with the binder's matching id, or when the
   * holder was built from a null view or binder.
   */
  static class ADXMediaViewNativeViewHolder {
    @Nullable
    private View mainView;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView textView;
    @Nullable
    private TextView callToActionView;
    @Nullable
    private FrameLayout adChoicesContainer;
    @Nullable
    private FrameLayout mediaViewContainer;
    @Nullable
    private FrameLayout adIconViewContainer;
    @Nullable
    private TextView advertiserNameView;

    private ADXMediaViewNativeViewHolder() {
    }

    static ADXMediaViewNativeViewHolder fromViewBinder(@Nullable View view, @Nullable ADXViewBinder viewBinder) {
      // A null view or binder yields a holder whose getters all return null.
      if ((view == null) || (viewBinder == null)) {
        return new ADXMediaViewNativeViewHolder();
      }

      ADXMediaViewNativeViewHolder viewHolder = new ADXMediaViewNativeViewHolder();
      viewHolder.mainView = view;
      // The generic findViewById infers each field's type, so a view of the wrong class under a
      // bound id fails here with a ClassCastException.
      viewHolder.titleView = view.findViewById(viewBinder.titleId);
      viewHolder.textView = view.findViewById(viewBinder.textId);
      viewHolder.callToActionView = view.findViewById(viewBinder.callToActionId);
      viewHolder.adChoicesContainer = view.findViewById(viewBinder.adChoiceContainerId);
      viewHolder.mediaViewContainer = view.findViewById(viewBinder.mediaViewContainerId);
      viewHolder.adIconViewContainer = view.findViewById(viewBinder.adIconViewContainerId);
      viewHolder.advertiserNameView = view.findViewById(viewBinder.advertiserNameId);

      return viewHolder;
    }

    @Nullable
    public View getMainView() {
      return mainView;
    }

    @Nullable
    public TextView getTitleView() {
      return titleView;
    }

    @Nullable
    public TextView getTextView() {
      return textView;
    }

    @Nullable
    public TextView getCallToActionView() {
      return callToActionView;
    }

    @Nullable
    public FrameLayout getAdChoicesContainer() {
      return adChoicesContainer;
    }

    @Nullable
    public FrameLayout getMediaViewContainer() {
      return mediaViewContainer;
    }

    @Nullable
    public FrameLayout getAdIconViewContainer() {
      return adIconViewContainer;
    }

    @Nullable
    public TextView getAdvertiserNameView() {
      return advertiserNameView;
    }
  }
}
