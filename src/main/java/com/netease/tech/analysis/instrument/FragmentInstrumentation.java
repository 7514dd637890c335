/*
 * Lifecycle hooks for support-library fragments that report create, resume, pause and destroy
 * through MessageSender.sendMemoryTrend. Each report carries its own code and the fragment's
 * simple class name. Every hook acts only when superCall is false; onStart and onStop report
 * nothing, and hookObj is never read.
 */
package com.netease.tech.analysis.instrument;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.tech.analysis.dispatch.MessageSender;

public class FragmentInstrumentation {

	public static void onCreate(Object hookObj, boolean superCall, Fragment fragment, Bundle savedInstanceState) {
	  if (!superCall) {
      // getSimpleName gives the unqualified class name, which is empty for an anonymous fragment
      // subclass.
      MessageSender.sendMemoryTrend(101, fragment.getClass().getSimpleName(), false);
    }
	}
	
	public static void onResume(Object hookObj, boolean superCall, Fragment fragment) {
	  if (!superCall) {
      MessageSender.sendMemoryTrend(102, fragment.getClass().getSimpleName(), false);
    }
	}

	public static void onPause(Object hookObj, boolean superCall, Fragment fragment) {
    if (!superCall) {
      MessageSender.sendMemoryTrend(103, fragment.getClass().getSimpleName(), false);
    }
	}

	public static void onStart(Object hookObj, boolean superCall, Fragment fragment) {
	}

	public static void onStop(Object hookObj, boolean superCall, Fragment fragment) {
	}

	public static void onDestroy(Object hookObj, boolean superCall, Fragment fragment) {
	  if (!superCall) {
      MessageSender.sendMemoryTrend(104, fragment.getClass().getSimpleName(), false);
    }
	}
}
