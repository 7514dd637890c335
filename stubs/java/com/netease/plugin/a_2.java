package com.netease.plugin;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the NetEase plug-in framework's holder of the host application's context
 * (minified name {@code a_2}, singleton {@code a()}, field {@code a}). The host fills it from the
 * running application the first time it is asked.
 */
public final class a_2 {

    private static final a_2 instance = new a_2();

    public Context a;

    private a_2() {
    }

    public static a_2 a() {
        if (instance.a == null) {
            instance.a = currentApplication();
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
