/*
 * Immutable holder of a named byte array with a privacy flag; the array is kept by reference, not
 * copied.
 */
package com.netease.tech.analysis.dns.cache;

public final class DataBlock {
	private final String name;
	private final boolean isPrivate;
	private final byte[] data;
	
	public DataBlock(final String name, final boolean isPrivate, final byte[] data) {
		this.name = name;
		this.isPrivate = isPrivate;
		this.data = data;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final boolean isPrivate() {
		return this.isPrivate;
	}
	
	public final byte[] getData() {
		return this.data;
	}
	
	@Override
    public final String toString() {
        // Decodes the bytes with the platform default charset.
        return new String(this.data);
    }
}
