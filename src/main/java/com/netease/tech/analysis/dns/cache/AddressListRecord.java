package com.netease.tech.analysis.dns.cache;

import java.net.InetAddress;

/**
 * Holds all addresses of one lookup with the time of the lookup; the array is kept as given.
 */
public class AddressListRecord {

	private InetAddress[] addresses;
	private long lookupTime;
	
	public AddressListRecord(InetAddress[] addresses, long lookupTime) {
		this.addresses = addresses;
		this.lookupTime = lookupTime;
	}
	
	public long getLookupTime() {
		return lookupTime;
	}

	public InetAddress[] getAddresses() {
		return addresses;
	}
}
