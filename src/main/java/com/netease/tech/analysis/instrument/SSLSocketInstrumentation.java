/*
 * Brackets SSLSocket.startHandshake with SSL start (trace 6) and end (trace 7) stamps; a failed
 * handshake leaves the end unset.
 */
package com.netease.tech.analysis.instrument;

import com.netease.tech.analysis.trace.EventTracer;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

public class SSLSocketInstrumentation {

  public static void startHandshake(SSLSocket socket) throws IOException {
    EventTracer.getInstance().trace(6);
    socket.startHandshake();
    EventTracer.getInstance().trace(7);
  }
}
