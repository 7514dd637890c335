/*
 * Tracks per-thread allocation samples in a ResolveState and reports them. recordEvent stores a
 * time and an allocation count, and markEvent stores an address. Each then tries a flush, which
 * proceeds only when isValid() is true. A flush sends a big-object event for counts above 2949120
 * when that feature is on, always sends a type-201 memory-trend message, and resets the record.
 */
package com.netease.tech.analysis.memory;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.event.BigObjectEvent;
import com.netease.tech.analysis.dispatch.MessageSender;
import com.netease.tech.analysis.dns.cache.ResolveState;

public class CallTimer {

	/**
	 * One record per thread, so counts and addresses from different threads never mix.
	 * initialValue creates the record on the first get().
	 */
	private static ThreadLocal<ResolveState> threadSession = new ThreadLocal<ResolveState>() {
	    protected final ResolveState create(){
	        ResolveState t = new ResolveState();
	        return t;
	    }

		@Override
		protected final ResolveState initialValue(){
			return create();
		}
	};

	/**
	 * 记录一次生命体征
	 * @param alloc_count
	 */
	public static void recordEvent(int alloc_count) {

		ResolveState sessionRecord = threadSession.get();
		long currTime = System.currentTimeMillis();
		sessionRecord.setTime(currTime);
		sessionRecord.setCount(alloc_count);

		flushSession(sessionRecord);
	}

	// send data
	private static void flushSession(ResolveState sessionRecord) {
		if (sessionRecord==null || !sessionRecord.isValid()) {
			return;
		}

		// allocations above 2.8125 MB are reported as big objects
		if (FeatureSwitches.bigObjectEnabled &&
				(sessionRecord.getCount() > 2949120)) {
			BigObjectEvent bigObjectEvent = new BigObjectEvent();
			bigObjectEvent.setEventTime(sessionRecord.getTime());
			// The count is converted to MB, so 3145728 gives 3.0.
			bigObjectEvent.setSize((float) sessionRecord.getCount() / (1024 * 1024f));
			// The stack text is the current page name, " : ", then the stored address.
			bigObjectEvent.setStack(MobileAnalysis.getInstance().getCurrentPageName() +
					" : " + sessionRecord.getAddress());

			MessageSender.sendBigObject(bigObjectEvent);

		}

		// 发送数据
		MessageSender.sendMemoryTrend(201,
				sessionRecord.getAddress(), false);
		// Reset after sending, so the next sample starts from an empty record.
		sessionRecord.reset();
	}

	public static void markEvent(String address) {
		ResolveState sessionRecord = threadSession.get();
		sessionRecord.setAddress(address);

		flushSession(sessionRecord);
	}
}
