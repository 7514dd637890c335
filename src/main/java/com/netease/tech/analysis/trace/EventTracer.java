package com.netease.tech.analysis.trace;

import com.netease.tech.analysis.dispatch.MessageSender;
import com.netease.tech.analysis.event.HttpEvent;

/**
 * Singleton collecting the timestamps of one HTTP call per thread. Stages traced on another thread
 * go to that thread's own event.
 */
public class EventTracer {

  /**
   * 本地线程线程变量. 它包含了一个HTTP网络请求的所有事件节点，所有的事件只能属于一个网络请求，否则没有任何含义.
   */
  private static ThreadLocal<HttpEvent> events = new ThreadLocal<HttpEvent>() {

    @Override
    protected final HttpEvent initialValue() {
      return createEvent();
    }

    protected final HttpEvent createEvent() {
      return new HttpEvent();
    }
  };

  private static volatile EventTracer instance = new EventTracer();

  private EventTracer() {
  }

  public static EventTracer getInstance() {
    return instance;
  }

  /**
   * Records the current time for the given stage of the request traced on this thread.
   */
  public void trace(int type, Object... args) {
    HttpEvent event = events.get();
    long now = System.currentTimeMillis();

    switch (type) {
      case 1:
        // a new call starts: reuse the event only if nothing was traced on it yet
        if (event.getType() != 0) {
          // Replacing the event instead of resetting it leaves the earlier event untouched for
          // anything still holding it.
          event = new HttpEvent();
          events.set(event);
        } else {
          event.reset();
        }

        event.setStartTime(now);
        event.setUrl((String) args[0]);
        break;
      case 2:
        event.setDnsStart(now);
        break;
      case 3:
        event.setDnsEnd(now);
        break;
      case 4:
        event.setSocketStart(now);
        break;
      case 5:
        event.setSocketEnd(now);
        break;
      case 6:
        event.setSslStart(now);
        break;
      case 7:
        event.setSslEnd(now);
        break;
      case 8:
        event.setRequestStart(now);
        break;
      case 9:
        event.setRequestEnd(now);
        break;
      case 10:
        event.setResponseStart(now);
        break;
      case 11:
        event.setResponseEnd(now);
        if (args != null && args.length == 1) {
          event.setFallbackBits((int) args[0]);
        }
        break;
      case 12:
        event.setEndTime(now);
        // Callers pass (code, message, requestSize, responseSize). These casts unbox, so args[0]
        // must be an Integer and args[2] and args[3] must be Longs. Sizes above Integer.MAX_VALUE
        // wrap when narrowed to int.
        int responseCode = (int) args[0];
        long requestSize = (long) args[2];
        long responseSize = (long) args[3];
        event.setResponseCode(responseCode);
        // -1 marks an unknown size and leaves the field unset.
        if (responseSize != -1) {
          event.setResponseBits((int) responseSize);
        }
        if (requestSize != -1) {
          event.setRequestBits((int) requestSize);
        }
        MessageSender.sendHttp(event, 3000);
        break;
      case 13:
        if (args != null && args.length == 1) {
          event.setResponseBits((int) args[0]);
        }
        break;
      default:
        break;
    }
    // This runs for every code, so after any trace the next trace(1) starts a fresh event.
    event.setType(type);
  }
}
