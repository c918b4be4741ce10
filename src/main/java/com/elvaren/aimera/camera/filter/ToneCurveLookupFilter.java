package com.elvaren.aimera.camera.filter;

import com.elvaren.aimera.camera.filter.blend.LookupTableFilter;

/**
 * Stand-in for the GL renderer's filter group that runs a lookup stage with a tone curve or a
 * blend stage after it. No shader: it keeps the stages it is built from, so the chain can be read
 * back; a stage it is not given stays null.
 */
public class ToneCurveLookupFilter extends PassThroughFilter {

    private ToneParams toneParams;
    private LookupTableFilter lookupFilter;
    private PassThroughFilter blendFilter;

    /**
     * Tone curve form: no blend stage is given, so getBlendFilter returns null.
     */
    public ToneCurveLookupFilter(ToneParams toneParams, LookupTableFilter lookupFilter) {
        this.toneParams = toneParams;
        this.lookupFilter = lookupFilter;
    }

    /**
     * Blend form: no tone curve is given, so getToneParams returns null.
     */
    public ToneCurveLookupFilter(LookupTableFilter lookupFilter, PassThroughFilter blendFilter) {
        this.lookupFilter = lookupFilter;
        this.blendFilter = blendFilter;
    }

    /**
     * Lookup-only form: both the tone parameters and the blend stage stay null.
     */
    public ToneCurveLookupFilter(LookupTableFilter lookupFilter) {
        this.lookupFilter = lookupFilter;
    }

    public ToneParams getToneParams() {
        return toneParams;
    }

    public LookupTableFilter getLookupFilter() {
        return lookupFilter;
    }

    public PassThroughFilter getBlendFilter() {
        return blendFilter;
    }
}
