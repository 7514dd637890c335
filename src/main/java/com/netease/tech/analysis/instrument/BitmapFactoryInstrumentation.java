/*
 * Wraps each BitmapFactory decode overload so every decoded bitmap goes through one size check
 * before it reaches the caller. Each wrapper calls the platform decoder with the same arguments
 * and passes the result to checkBitmapSize. It then returns the bitmap unchanged, so callers get
 * the same result and exceptions as a direct call. The check reads the shared FeatureSwitches
 * flags on every call and reports large bitmaps to CallTimer.
 */
package com.netease.tech.analysis.instrument;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.device.DeviceUtils;
import com.netease.tech.analysis.memory.CallTimer;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapFactoryInstrumentation {

  /**
   * Does nothing unless memory-trend or big-object tracking is on. A null result is skipped, such
   * as from a failed decode or a decode with inJustDecodeBounds set.
   */
  private static void checkBitmapSize(Bitmap bitmap) {
    if (FeatureSwitches.memoryTrendEnabled || FeatureSwitches.bigObjectEnabled) {
      if (bitmap == null) {
        return;
      }
      int size = DeviceUtils.getBitmapByteCount(bitmap);
      // The threshold is strict: 1048576 bytes (1024 * 1024) is not recorded, while 1048577 is
      // passed to CallTimer.recordEvent.
      if (size > 1024 * 1024) {
        CallTimer.recordEvent(size);
      }
    }
  }

  public static Bitmap decodeByteArray(byte[] data, int offset, int length){
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
    // The check runs after the decode, so an exception from the decoder skips it and reaches the
    // caller directly.
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeFile(String pathName){
    Bitmap bitmap = BitmapFactory.decodeFile(pathName);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeFileDescriptor(FileDescriptor fd){
    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeResource(Resources res, int id){
    Bitmap bitmap = BitmapFactory.decodeResource(res, id);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeStream(InputStream is){
    Bitmap bitmap = BitmapFactory.decodeStream(is);
    checkBitmapSize(bitmap);
    return bitmap;
  }

  public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts){
    Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
    checkBitmapSize(bitmap);
    return bitmap;
  }
}
