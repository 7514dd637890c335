package com.netease.tech.analysis.hook;

import android.graphics.BitmapFactory;

import com.netease.tech.analysis.MobileAnalysisNative;
import com.netease.tech.analysis.instrument.nativehook.BitmapFactoryHook;
import com.netease.tech.analysis.instrument.nativehook.FragmentHook;
import com.netease.tech.analysis.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pairs each hooked method with its replacement in instrument/nativehook. With the native library
 * loaded, hook() redirects the original to the replacement in ART and keeps the backup that
 * restore_native hands back; without it the original stays in place and is its own backup, so the
 * replacements still run their reporting when called. callOrigin runs the backup of whichever
 * replacement is calling it.
 */
public class HookManager {

    private static final HookManager instance = new HookManager();

    private final List<Hook> hooks = new CopyOnWriteArrayList<>();

    private boolean installed;

    static final class Hook {
        final Method replacement;
        final Method backup;
        final boolean instanceMethod;

        Hook(Method replacement, Method backup, boolean instanceMethod) {
            this.replacement = replacement;
            this.backup = backup;
            this.instanceMethod = instanceMethod;
        }
    }

    private HookManager() {
    }

    public static HookManager getInstance() {
        return instance;
    }

    /**
     * Hooks the BitmapFactory decode methods and the platform and support Fragment lifecycle
     * callbacks once per process.
     */
    public synchronized void installHooks() {
        if (installed) {
            return;
        }
        installed = true;
        for (Method replacement : BitmapFactoryHook.class.getDeclaredMethods()) {
            if (isHookMethod(replacement)) {
                hookMethod(BitmapFactory.class, replacement, false);
            }
        }
        for (Method replacement : FragmentHook.class.getDeclaredMethods()) {
            if (isHookMethod(replacement)) {
                hookMethod(replacement.getParameterTypes()[0], replacement, true);
            }
        }
    }

    private static boolean isHookMethod(Method method) {
        int modifiers = method.getModifiers();
        return Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers);
    }

    /**
     * Finds the method the replacement stands for in target: the same name and parameters, less
     * the leading receiver for an instance method.
     */
    private void hookMethod(Class<?> target, Method replacement, boolean instanceMethod) {
        Class<?>[] types = replacement.getParameterTypes();
        if (instanceMethod) {
            types = Arrays.copyOfRange(types, 1, types.length);
        }
        try {
            hook(target.getDeclaredMethod(replacement.getName(), types), replacement);
        } catch (NoSuchMethodException e) {
            Logger.warn("hook", "no %s.%s to hook", target.getName(), replacement.getName());
        }
    }

    /**
     * Returns whether the original now runs the replacement (only with the native library).
     */
    public boolean hook(Method original, Method replacement) {
        Method backup = original;
        boolean redirected = false;
        if (MobileAnalysisNative.loaded) {
            long origin = MobileAnalysisNative.hook_native(original, replacement);
            if (origin != 0) {
                backup = MobileAnalysisNative.restore_native(original, origin);
                redirected = true;
            }
        }
        backup.setAccessible(true);
        hooks.add(new Hook(replacement, backup, !Modifier.isStatic(original.getModifiers())));
        return redirected;
    }

    /**
     * Runs the original of the replacement method that calls this, on thiz (null for a static
     * original) with args, and returns its result; an exception of the original is rethrown.
     */
    public Object callOrigin(Object thiz, Object... args) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Hook hook = find(caller.getClassName(), caller.getMethodName(), thiz, args);
        if (hook == null) {
            throw new IllegalStateException("no hook installed for " + caller);
        }
        try {
            return hook.backup.invoke(thiz, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Hook find(String className, String methodName, Object thiz, Object[] args) {
        for (Hook hook : hooks) {
            Method replacement = hook.replacement;
            if (!replacement.getName().equals(methodName)
                    || !replacement.getDeclaringClass().getName().equals(className)) {
                continue;
            }
            Class<?>[] types = replacement.getParameterTypes();
            int first = 0;
            if (hook.instanceMethod) {
                if (thiz == null || !types[0].isInstance(thiz)) {
                    continue;
                }
                first = 1;
            }
            if (accepts(types, first, args)) {
                return hook;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, int first, Object[] args) {
        if (types.length - first != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = types[first + i];
            Object arg = args[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (type.isPrimitive()) {
                if (!(type == int.class && arg instanceof Integer || type == long.class && arg instanceof Long
                        || type == boolean.class && arg instanceof Boolean || type == float.class && arg instanceof Float
                        || type == double.class && arg instanceof Double || type == short.class && arg instanceof Short
                        || type == byte.class && arg instanceof Byte || type == char.class && arg instanceof Character)) {
                    return false;
                }
            } else if (!type.isInstance(arg)) {
                return false;
            }
        }
        return true;
    }
}
