package com.netease.tech.analysis.dns.cache;

import java.net.InetAddress;

/**
 * Pairs one address with the time of its lookup.
 */
public class AddressRecord {

	private InetAddress address;
	private long lookupTime;
	
	public AddressRecord(InetAddress address, long lookupTime) {
		this.address = address;
		this.lookupTime = lookupTime;
	}
	
	public long getLookupTime() {
		return lookupTime;
	}

	public InetAddress getAddress() {
		return address;
	}
}
