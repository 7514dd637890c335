/*
 * Maps animation progress through an eased curve that stays linear-like below a threshold and then
 * follows an exponential approach. The curve is scaled so that the anchor input maps to 1.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.view.animation.Interpolator;

public final class OverScrollInterpolator implements Interpolator {


    private static final float DEFAULT_ANCHOR = 1.0f;
    private float mTension = 0;
    private float mNormalization = 0;
    private float mOffset = 0;

    public OverScrollInterpolator() {
        init(DEFAULT_ANCHOR, 4.5F);
    }

    /**
     * Normalization makes computeEase at the anchor equal to 1. With the default anchor of 1.0,
     * the offset works out to 0.
     */
    private void init(float anchor, float tension) {
        mTension = tension;
        mNormalization = 1.0f / computeEase(tension, anchor);
        mOffset = 1.0f - mNormalization * computeEase(tension, 1.0f);
    }

    /**
     * Input is first scaled by tension; at tension 4.5, the first branch covers inputs below
     * 1/4.5.
     */
    private static float computeEase(float tension, float a) {
        return (a *= tension) < 1.0 ? a - (1.0f - (float) Math.exp(-a))
                : 0.36787945F + (1.0f - (float) Math.exp(1.0f - a)) * 0.63212055F;
    }


    /**
     * With the default setup, an input of 0 gives 0 and an input of 1 gives 1. The offset is added
     * only to positive results.
     */
    @Override
    public final float getInterpolation(float input) {
        input = mNormalization * computeEase(mTension, input);

        if (input > 0.0f) {
            input += mOffset;
        }
        return input;
    }
}
