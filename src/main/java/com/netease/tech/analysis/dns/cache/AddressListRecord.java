package com.netease.tech.analysis.dns.cache;

import java.net.InetAddress;

/**
 * Holds all addresses of one lookup with a shared expiry time; the array is kept as given.
 */
public class AddressListRecord {

	private InetAddress[] addresses;
	private long expireTime;
	
	public AddressListRecord(InetAddress[] addresses, long expireTime) {
		this.addresses = addresses;
		this.expireTime = expireTime;
	}
	
	public long getExpireTime() {
		return expireTime;
	}

	public InetAddress[] getAddresses() {
		return addresses;
	}
}
