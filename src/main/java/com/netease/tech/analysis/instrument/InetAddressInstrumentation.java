/*
 * Replaces InetAddress name lookups with versions that first ask MobileAnalysis for a direct DNS
 * entry. When there is none, they time the real lookup on the current thread's traced request.
 */
package com.netease.tech.analysis.instrument;

import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.dispatch.MessageSender;
import com.netease.tech.analysis.trace.EventTracer;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetAddressInstrumentation {

  public static InetAddress[] getAllByName(String host) throws UnknownHostException {
    String dnsEntry = MobileAnalysis.getInstance().directDns(host);
    // A non-empty entry is resolved in place of the host. That path records no DNS timing and
    // sends no host report.
    if (!TextUtils.isEmpty(dnsEntry)) {
      return InetAddress.getAllByName(dnsEntry);
    }

    EventTracer.getInstance().trace(2);
    InetAddress[] addresss = InetAddress.getAllByName(host);
    // If the lookup throws UnknownHostException, the DNS end (trace 3) is never set and the
    // exception propagates.
    EventTracer.getInstance().trace(3);
    if (MobileAnalysis.getInstance().monitorDns(host)) {
      MessageSender.sendHosts(addresss, System.currentTimeMillis());
    }

    return addresss;
  }

  public static InetAddress getByName(String host) throws UnknownHostException {
    String dnsEntry = MobileAnalysis.getInstance().directDns(host);
    if (!TextUtils.isEmpty(dnsEntry)) {
      return InetAddress.getByName(dnsEntry);
    }

    EventTracer.getInstance().trace(2);
    InetAddress address = InetAddress.getByName(host);
    EventTracer.getInstance().trace(3);
    if (MobileAnalysis.getInstance().monitorDns(host)) {
      MessageSender.sendHost(address, System.currentTimeMillis());
    }

    return address;
  }
}
