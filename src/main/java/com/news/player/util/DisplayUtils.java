/*
 * Static helpers for screen geometry and window mode: converting dp to pixels, checking
 * orientation, and switching full screen by hiding or showing the support action bar together with
 * the window's full-screen flag.
 */
package com.news.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10 dp gives
    // 27.5 + 0.5 = 28.0, so 28 px.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  public static boolean isLandscape(Activity context) {
    Resources res = context.getResources();
    assert res != null;
    Configuration config = res.getConfiguration();
    assert config != null;
    return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static void enterFullScreen(Activity activity) {
    // The activity must be an AppCompatActivity or the cast throws; a missing action bar is
    // skipped, but the window flag is still set.
    ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
    if (ab != null) {
      ab.hide();
    }
    Window window = activity.getWindow();
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Undoes enterFullScreen: it shows the action bar again and clears only the full-screen flag,
   * leaving any other window flags as they were.
   */
  public static void exitFullScreen(Activity activity) {
    ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
    if (ab != null) {
      ab.show();
    }
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
