/*
 * Three Glide decode hooks that each mark a CallTimer event labelled "From Glide : " followed by
 * the argument's string form. They mark only while memory-trend or big-object tracking is on, and
 * a null argument is skipped.
 */
package com.netease.tech.analysis.instrument;

import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.memory.CallTimer;

public class GlideInstrumentation {

  public static void decodeFromSource(Object file) {
    if (FeatureSwitches.memoryTrendEnabled || FeatureSwitches.bigObjectEnabled) {
      if (file != null) {
        CallTimer.markEvent("From Glide : " + file);
      }
    }
  }

  public static void decodeResultFromCache(Object file) {
    if (FeatureSwitches.memoryTrendEnabled || FeatureSwitches.bigObjectEnabled) {
      if (file != null) {
        CallTimer.markEvent("From Glide : " + file);
      }
    }
  }

  public static void decodeSourceFromCache(Object file) {
    if (FeatureSwitches.memoryTrendEnabled || FeatureSwitches.bigObjectEnabled) {
      if (file != null) {
        CallTimer.markEvent("From Glide : " + file);
      }
    }
  }
}
