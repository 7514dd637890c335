package com.netease.tech.analysis.dns.cache;

/**
 * Host name with its expiry time; expiry is not checked here.
 */
public class HostEntry {

	private long expireTime;
	private String host;
	
	public HostEntry(long expireTime, String host) {
		this.expireTime = expireTime;
		this.host = host;
	}
	
	public long getExpireTime() {
		return expireTime;
	}

	public String getHost() {
		return host;
	}
}
