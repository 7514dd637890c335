package com.netease.mam.agent.android.tracing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the NetEase MAM agent's method tracer. It keeps the woven enter/exit calls paired
 * on a per-thread stack of "class#signature" names and reports nothing.
 */
public final class TraceMachine {

    private static final ThreadLocal<Deque<String>> traces = new ThreadLocal<Deque<String>>() {
        @Override
        protected Deque<String> initialValue() {
            return new ArrayDeque<>();
        }
    };

    private TraceMachine() {
    }

    public static void enterMethod(String className, String signature, List<String> annotationParams) {
        traces.get().push(className + "#" + signature);
    }

    public static void exitMethod() {
        traces.get().poll();
    }
}
