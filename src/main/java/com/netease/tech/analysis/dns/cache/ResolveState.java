/*
 * Mutable record of a resolution count, time and address, set field by field and cleared by reset.
 */
package com.netease.tech.analysis.dns.cache;

public class ResolveState {
	private int count = 0;
	private long time = 0L;
	private String address = null;
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public long getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}
	
	public void reset() {
		this.count = 0;
		this.time = 0;
		this.address = null;
	}
	
	public boolean isValid() {
		// Valid only when all three are set: positive count, positive time and non-null address; a
		// fresh or reset object is invalid.
		if(count > 0 && time > 0 && address != null) {
			return true;
		} else {
			return false;
		}
		
	}

}
