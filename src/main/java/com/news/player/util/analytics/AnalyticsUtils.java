/*
 * Logs one Firebase Analytics event, putting a single key and value from the varargs into its
 * bundle as an int, a long or a string.
 */
package com.news.player.util.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsUtils {
  public static void logEvent(Context context, String event, Object... params) {
    Bundle eventData = new Bundle();
    for (int i = 0; i <= 0; i++) {
      // params must hold at least two elements; a null key or value leaves the bundle empty, but
      // the event is still logged.
      if (params[0] != null && params[1] != null) {
        if (params[1] instanceof Integer) {
          eventData.putInt(params[0].toString(), (int) params[1]);
        } else if (params[1] instanceof Long) {
          eventData.putLong(params[0].toString(), (long) params[1]);
        } else {
          eventData.putString(params[0].toString(), params[1].toString());
        }
      }
    }
    FirebaseAnalytics.getInstance(context)
        .logEvent(event, eventData);
  }
}
