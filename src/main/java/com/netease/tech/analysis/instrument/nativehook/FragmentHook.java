/*
 * Wraps lifecycle callbacks of both the platform Fragment and the support-library v4 Fragment with
 * matching pairs of hooks. Each hook logs, passes the fragment and any arguments to HookManager's
 * callOrigin, and then, for onCreate, onResume, onPause and onDestroy, posts a memory-trend
 * message carrying a per-callback code and the fragment's simple class name. onStart and onStop
 * only log and forward, sending no message.
 */
package com.netease.tech.analysis.instrument.nativehook;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.hook.HookManager;
import com.netease.tech.analysis.dispatch.MessageSender;

public class FragmentHook {
    /**
     * The message is sent after callOrigin returns, so it follows the callback's own work. Codes
     * are 101 here, 102 for onResume, 103 for onPause and 104 for onDestroy, the same for both
     * Fragment types.
     */
    public static void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        Logger.trace("FragmentHook.onCreate():%s",fragment);
        HookManager.getInstance().callOrigin(fragment, savedInstanceState);
        MessageSender.sendMemoryTrend(101,fragment.getClass().getSimpleName(),false);
    }

    /**
     * Same as the platform overload; only the log text marks it as v4.
     */
    public static void onCreate(android.support.v4.app.Fragment fragment, @Nullable Bundle savedInstanceState) {
        Logger.trace("FragmentHook.v4onCreate():%s",fragment);
        HookManager.getInstance().callOrigin(fragment, savedInstanceState);
        MessageSender.sendMemoryTrend(101,fragment.getClass().getSimpleName(),false);
    }

    /**
     * getSimpleName gives the bare class name, so fragments with the same name in different
     * packages report alike.
     */
    public static void onDestroy(Fragment fragment) {
        Logger.trace("FragmentHook.onDestroy():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(104, fragment.getClass().getSimpleName(),false);
    }

    public static void onDestroy(android.support.v4.app.Fragment fragment) {
        Logger.trace("FragmentHook.v4onDestroy():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(104, fragment.getClass().getSimpleName(),false);
    }

    public static void onPause(Fragment fragment) {
        Logger.trace("FragmentHook.onPause():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(103,fragment.getClass().getSimpleName(),false);
    }

    public static void onPause(android.support.v4.app.Fragment fragment) {
        Logger.trace("FragmentHook.v4onPause():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(103,fragment.getClass().getSimpleName(),false);
    }

    public static void onResume(Fragment fragment) {
        Logger.trace("FragmentHook.onResume():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(102,fragment.getClass().getSimpleName(),false);
    }

    public static void onResume(android.support.v4.app.Fragment fragment) {
        Logger.trace("FragmentHook.v4onResume():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
        MessageSender.sendMemoryTrend(102,fragment.getClass().getSimpleName(),false);
    }

    public static void onStart(Fragment fragment) {
        Logger.trace("FragmentHook.onStart():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
    }

    public static void onStart(android.support.v4.app.Fragment fragment) {
        Logger.trace("FragmentHook.v4onStart():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
    }

    public static void onStop(Fragment fragment) {
        Logger.trace("FragmentHook.onStop():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
    }

    public static void onStop(android.support.v4.app.Fragment fragment) {
        Logger.trace("FragmentHook.v4onStop():%s",fragment);
        HookManager.getInstance().callOrigin(fragment);
    }

}
