package com.mopub.nativeads;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable set of view ids used to find the ad's fields inside the inflated layout.
 */
public class ADXViewBinder {

  @NonNull
  final Map<String, Integer> extras;
  final int layoutId;
  final int titleId;
  final int textId;
  final int callToActionId;
  final int mediaViewContainerId;
  final int adIconViewContainerId;
  final int adChoiceContainerId;
  final int advertiserNameId;


  private ADXViewBinder(@NonNull Builder builder) {
    this.layoutId = builder.layoutId;
    this.titleId = builder.titleId;
    this.textId = builder.textId;
    this.callToActionId = builder.callToActionId;
    this.mediaViewContainerId = builder.mediaViewContainerId;
    this.adIconViewContainerId = builder.adIconViewContainerId;
    this.adChoiceContainerId = builder.adChoiceContainerId;
    this.advertiserNameId = builder.advertiserNameId;
    // The builder's map is copied, so later addExtra calls on the builder leave this binder's extras
    // as they are.
    this.extras = new HashMap<>(builder.extras);
  }

  public static final class Builder {
    /**
     * Only the layout id is required; any id left unset stays 0.
     */
    private final int layoutId;
    @NonNull
    private Map<String, Integer> extras;
    private int titleId;
    private int textId;
    private int callToActionId;
    private int mediaViewContainerId;
    private int adIconViewContainerId;
    private int adChoiceContainerId;
    private int advertiserNameId;

    /**
     * Constructs an instance of Builder. The layout id will be used to create views to wrap by
     * calling {@link MoPubAdRenderer#createAdView(Context, ViewGroup)}.
     *
     * @param layoutId The id of the custom layout.
     */
    public Builder(int layoutId) {
      this.layoutId = layoutId;
      this.extras = new HashMap<>();
    }

    /**
     * Sets the view id of the title element.
     *
     * @param titleId The id of the title element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder titleId(int titleId) {
      this.titleId = titleId;
      return this;
    }

    /**
     * Sets the view id of the text element.
     *
     * @param textId The id of the text element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder textId(int textId) {
      this.textId = textId;
      return this;
    }

    /**
     * Sets the view id of the call to action element.
     *
     * @param callToActionId The id of the call to action element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder callToActionId(int callToActionId) {
      this.callToActionId = callToActionId;
      return this;
    }

    /**
     * Sets the view id of the Media View element.
     *
     * @param mediaViewContainerId The id of the Media View Container element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder mediaViewContainerId(int mediaViewContainerId) {
      this.mediaViewContainerId = mediaViewContainerId;
      return this;
    }

    /**
     * Sets the view id of the Ad Icon View container.
     *
     * @param adIconViewContainerId The id of the Ad Icon View Container element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder adIconViewContainerId(int adIconViewContainerId) {
      this.adIconViewContainerId = adIconViewContainerId;
      return this;
    }

    /**
     * Sets the view id of the Ad Choices element.
     *
     * @param adChoiceContainerId The id of the Ad Choices element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder adChoiceContainerId(int adChoiceContainerId) {
      this.adChoiceContainerId = adChoiceContainerId;
      return this;
    }

    /**
     * Sets the view id of the advertiser name element.
     *
     * @param advertiserNameId The id of the advertiser name element.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder advertiserNameId(int advertiserNameId) {
      this.advertiserNameId = advertiserNameId;
      return this;
    }

    /**
     * Replaces the map of extras with a copy of the given one. See {@link #addExtra(String, int)}.
     *
     * @param extras The map of extras.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder addExtras(Map<String, Integer> extras) {
      // Drops every extra added before this call.
      this.extras = new HashMap<>(extras);
      return this;
    }

    /**
     * Adds the view id used for the extra with the given key.
     *
     * @param extraKey The key of the extra.
     * @param extraId  The view id that corresponds to the extra.
     * @return this, for chaining.
     */
    @NonNull
    public final Builder addExtra(String extraKey, int extraId) {
      // A repeated key replaces the earlier view id.
      this.extras.put(extraKey, extraId);
      return this;
    }

    /**
     * Builds a {@link ADXViewBinder} instance.
     *
     * @return A {@code ADXViewBinder} instance.
     */
    @NonNull
    public final ADXViewBinder build() {
      return new ADXViewBinder(this);
    }
  }


}
