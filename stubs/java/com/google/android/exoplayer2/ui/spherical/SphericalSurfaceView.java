package com.google.android.exoplayer2.ui.spherical;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for ExoPlayer 2.9's {@code SphericalSurfaceView}, the surface for 360-degree video;
 * onResume() and onPause() are GLSurfaceView's.
 */
public final class SphericalSurfaceView extends GLSurfaceView {
    public SphericalSurfaceView(Context context) {
        super(context);
    }
}
