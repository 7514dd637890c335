/*
 * Wraps RequestHandler.load and runs the real load first, so an IOException propagates before
 * anything is recorded. On success, the request's string form is marked in CallTimer while
 * memory-trend or big-object tracking is on.
 */
package com.netease.tech.analysis.instrument;

import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.memory.CallTimer;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class PicassoInstrumentation {
  public static RequestHandler.Result load(RequestHandler requestHandler, Request request, int networkPolicy) throws IOException {
    RequestHandler.Result result = requestHandler.load(request, networkPolicy);
    if (FeatureSwitches.memoryTrendEnabled || FeatureSwitches.bigObjectEnabled) {
      if (request != null) {
        CallTimer.markEvent(request.toString());
      }
    }
    return result;
  }
}
