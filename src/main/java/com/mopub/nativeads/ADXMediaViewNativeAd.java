package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

import com.mopub.common.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract native ad that supplies its own media, icon and ad choices views. Instances of this
 * class are rendered by {@link com.mopub.nativeads.ADXMediaViewAdRenderer}.
 */
public abstract class ADXMediaViewNativeAd extends BaseNativeAd {
  /**
   * Extras are kept apart from the binder's extras map; the renderer matches the two by key.
   */
  private final Map<String, Object> mExtras;

  public ADXMediaViewNativeAd() {
    mExtras = new HashMap<>();
  }

  /**
   * Registers the ad's root view for interaction.
   *
   * @param view The native ad's root view.
   */
  @Override
  public void prepare(@NonNull final View view) {
    // Preparing a view and registering it for interaction are the same step here.
    registerViewForInteraction(view);
  }

  /**
   * Unregisters the ad's root view from interaction.
   *
   * @param view The native ad's root view.
   */
  @Override
  public void clear(@NonNull final View view) {
    unregisterViewForInteraction(view);
  }


  /**
   * Releases the resources held by the ad.
   */
  @Override
  public abstract void destroy();


  public abstract String getTitle();

  public abstract String getText();

  public abstract String getCallToAction();

  public abstract String getAdvertiserName();

  public abstract View getAdChoiceView();

  /**
   * 获取adIconView
   */
  public abstract View getAdIconView();

  /**
   * 获取MediaView
   */
  public abstract View getMediaView();

  public abstract void registerViewForInteraction(View view);

  public abstract void unregisterViewForInteraction(View view);

  /**
   * Returns a copy, so callers cannot change the stored extras.
   */
  public final Map<String, Object> getExtras() {
    return new HashMap<>(mExtras);
  }

  public final void addExtra(String key, Object value) {
    // A null key is logged and dropped instead of throwing.
    if (!Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
      return;
    }
    mExtras.put(key, value);
  }
}
