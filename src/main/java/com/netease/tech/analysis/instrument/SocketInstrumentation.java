/*
 * Both connect overloads bracket Socket.connect with socket start (trace 4) and end (trace 5)
 * stamps on this thread's traced request. If connecting throws or times out, the end stamp is
 * skipped.
 */
package com.netease.tech.analysis.instrument;

import com.netease.tech.analysis.trace.EventTracer;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketInstrumentation {

  public static void connect(Socket socket, SocketAddress remoteAddr) throws IOException {
    EventTracer.getInstance().trace(4);
    socket.connect(remoteAddr);
    EventTracer.getInstance().trace(5);
  }

  public static void connect(Socket socket, SocketAddress remoteAddr, int timeout) throws IOException {
    EventTracer.getInstance().trace(4);
    socket.connect(remoteAddr, timeout);
    EventTracer.getInstance().trace(5);
  }
}
