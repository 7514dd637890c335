package com.news.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.news.player.controller.PlaybackController;
import com.news.player.controller.VideoPlayerManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NetworkUtils {
  /**
   * Returns false when the connectivity service is missing or there is no active network. Only
   * availability is checked, not whether the network reaches the internet.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isAvailable();
  }

  /**
   * Returns null unless the shared player has a nonzero video duration and a nonzero video size.
   */
  public static String formatDataUsage(boolean wholeVideo, BigDecimal unbufferedSeconds) {
    String textData = null;
    VideoPlayerManager manager = VideoPlayerManager.getInstance();
    PlaybackController player = (PlaybackController) manager.player;
    if (player != null && player.videoDuration != 0 && player.videoSize != 0) {
      BigDecimal duration = BigDecimal.valueOf(player.videoDuration);
      BigDecimal bytes = BigDecimal.valueOf(player.videoSize);
      // size in megabytes, one decimal place
      BigDecimal size = bytes.divide(BigDecimal.valueOf(1024 * 1024)).setScale(1, RoundingMode.DOWN);
      // Unless wholeVideo, the size is scaled by (duration - unbufferedSeconds) / duration, rounded
      // up to one decimal. For example, duration 100 and unbufferedSeconds 40 give 0.6, so 5.0
      // becomes 3.0.
      if (!wholeVideo) {
        size = size.multiply(duration.subtract(unbufferedSeconds).divide(duration, 1, RoundingMode.UP))
            .setScale(1, RoundingMode.DOWN);
      }
      textData = size.toString();
    }
    return textData;
  }
}
