package com.netease.tech.analysis.dns.cache;

/**
 * Page name with the time of its create or resume event.
 */
public class HostEntry {

	private long time;
	private String name;
	
	public HostEntry(long time, String name) {
		this.time = time;
		this.name = name;
	}
	
	public long getTime() {
		return time;
	}

	public String getName() {
		return name;
	}
}
