/*
 * Declares native entry points backed by the mobile_analysis library, which a static block loads
 * once when the class initializes.
 */
package com.netease.tech.analysis;


import java.lang.reflect.Method;

public class MobileAnalysisNative {

    /**
     * True only when the library loaded. Load errors are printed and leave this false, and native
     * calls then fail with UnsatisfiedLinkError.
     */
    public static volatile boolean loaded = false;

    public static native byte[] method1(String key, String content);

    public static native String method2(byte[] key, String content);

    /**
     * Returns a handle that restore_native later takes together with the hooked method.
     */
    public static native long hook_native(Method originalMethod, Method alternativeMethod);

    public static native Method restore_native(Method jHookedMethod, long originMethod);

    static {
        try {
            System.loadLibrary("mobile_analysis");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MobileAnalysisNative() {

    }
}
