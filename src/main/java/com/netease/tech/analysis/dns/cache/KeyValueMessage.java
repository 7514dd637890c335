package com.netease.tech.analysis.dns.cache;

/**
 * A key with its value and a flag; the upload request carries the collector URL as key and the
 * private file to send as value.
 */
public final class KeyValueMessage {
	private final String key;
	private final String value;
	private final boolean flag;

	public KeyValueMessage(String key, String value, boolean flag) {
		this.key = key;
		this.value = value;
		this.flag = flag;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isFlag() {
		return flag;
	}
}
