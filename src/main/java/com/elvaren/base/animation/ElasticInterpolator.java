/*
 * Maps progress 0..1 onto a sine wave that decays as 2^(-12·input), so it gives 0 at the start and
 * settles at 1 with an elastic overshoot.
 */
package com.elvaren.base.animation;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    public float period = 0.3f;

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2.0, -12.0f * input) * Math.sin(((input - period / 4.0f) * (2.0 * Math.PI)) / period) + 1.0);
    }
}
