package com.fentedex.news.base;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;

/**
 * Base of the app's fragments. While a screen pops the back stack in one go, the fragments it
 * passes through run no animation, so the steps of a flow vanish together instead of sliding
 * through one after the other.
 */
public class BaseFragment extends Fragment {

    /** Raised by the caller around a synchronous popBackStackImmediate. */
    public static boolean isPoppingBackStack;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (isPoppingBackStack) {
            Animation none = new Animation() {
            };
            none.setDuration(0);
            return none;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
