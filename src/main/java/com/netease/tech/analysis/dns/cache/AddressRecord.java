package com.netease.tech.analysis.dns.cache;

import java.net.InetAddress;

/**
 * Pairs one address with its expiry time; no expiry check happens here.
 */
public class AddressRecord {

	private InetAddress address;
	private long expireTime;
	
	public AddressRecord(InetAddress address, long expireTime) {
		this.address = address;
		this.expireTime = expireTime;
	}
	
	public long getExpireTime() {
		return expireTime;
	}

	public InetAddress getAddress() {
		return address;
	}
}
