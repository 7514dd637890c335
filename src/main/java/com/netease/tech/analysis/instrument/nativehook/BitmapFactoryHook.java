/*
 * Wraps the BitmapFactory decode methods: each hook logs the call, passes its arguments to
 * HookManager's callOrigin with a null first argument, and returns the result cast to Bitmap. When
 * that bitmap is larger than 1 MiB, memory-trend code 201 is posted through MessageSender first;
 * the bitmap itself is returned unchanged either way.
 */
package com.netease.tech.analysis.instrument.nativehook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;

import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.hook.HookManager;
import com.netease.tech.analysis.dispatch.MessageSender;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapFactoryHook {
    /**
     * Big means strictly more than 1024*1024 = 1,048,576 bytes. From KitKat the allocation size is
     * used, which can exceed getByteCount when a bitmap reuses a larger buffer. Example: a 512 by
     * 512 ARGB_8888 bitmap takes 512*512*4 = 1,048,576 bytes and is not big; 513 by 512 takes
     * 1,050,624 and is.
     */
    private static boolean isBigBitmap(Bitmap bitmap) {
        if (bitmap == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount() > 1024 * 1024;
        } else {
            return bitmap.getByteCount() > 1024 * 1024;
        }

    }

    /**
     * The returned bitmap is checked before being handed back; a null result sends nothing.
     */
    public static Bitmap decodeByteArray(byte[] array, int offset, int length
            , BitmapFactory.Options opts) {
        Logger.trace("BitmapFactoryHook.decodeByteArray()");
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, array, offset, length,
                opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201, null, false);
        }

        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        Logger.info("BitmapFactoryHook.decodeFile():%s",pathName);
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, pathName, opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201,null,false);
        }
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding,
            BitmapFactory.Options opts) {
        Logger.trace("BitmapFactoryHook.decodeFileDescriptor()");
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, fd, outPadding, opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201,null,false);
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        Logger.trace("BitmapFactoryHook.decodeResource()");
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, res, id, opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201,null,false);
        }
        return bitmap;
    }

    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream
            is, Rect pad, BitmapFactory.Options opts) {
        Logger.trace("BitmapFactoryHook.decodeResourceStream()");
        // All five arguments are passed on in the order of the hooked signature.
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, res, value, is, pad, opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201,null,false);
        }
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Logger.trace("BitmapFactoryHook.decodeStream()");
        Bitmap bitmap = (Bitmap) HookManager.getInstance().callOrigin(null, is, outPadding, opts);
        if (isBigBitmap(bitmap)) {
            MessageSender.sendMemoryTrend(201,null,false);
        }
        return bitmap;
    }
}
