package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's {@code C} constants (the player library is a renderer not served
 * here): only the constants the project and the other stand-in classes use.
 */
public final class C {
    /** Unknown or unset time. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
