package com.netease.tech.analysis.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.event.ThreadStackEvent;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.dispatch.MessageSender;

/**
 * The core class when it comes to detecting ANRs.
 * We send a message to the main thread and wait for it to be processed.
 * If its not processed within a certain amount of time, we consider it an ANR.
 */
public class AnrWatchDog extends Thread {
    public static volatile boolean stopped = false;

    /**
     * Only the main thread writes this, through _ticker, and this thread reads it, so volatile is
     * enough without atomics.
     */
    private volatile int _tick = 0;
    private final Runnable _ticker = new Runnable() {
        @Override public void run() {
            // The modulo keeps the counter non-negative by wrapping it to 0 instead of
            // overflowing.
            _tick = (_tick + 1) % Integer.MAX_VALUE;
        }
    };

    private final Handler _uiHandler;

    public AnrWatchDog() {
        _uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override public void run() {
        setName("|ANR-WatchDog|");

        int lastTick = -1;
        int lastIgnored = -1;
        // The loop ends at its next check after stopped is set or the thread is interrupted.
        while (!stopped && !isInterrupted()) {
            Logger.info("anr"," tick start : %d ",_tick);
            lastTick = _tick;
            _uiHandler.post(_ticker);

            // Wait a bit to see if the tick was processed
            try {
                // A tick that has not run within one second counts as a block.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Logger.info("anr"," tick end : %d ",_tick);
            // If the main thread has not handled _ticker, it is blocked. ANR.
            if (_tick == lastTick) {
                if (Debug.isDebuggerConnected()) {
                    // lastIgnored keeps one long stall from logging every second while a debugger
                    // is attached.
                    if (_tick != lastIgnored) {
                        Logger.infoDefaultTag("An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                    }
                    lastIgnored = _tick;
                    continue;
                }

                // Looks like an ANR
                ThreadStackEvent threadStackEvent = new ThreadStackEvent();
                threadStackEvent.captureStack();
                threadStackEvent.setPageName(MobileAnalysis.getInstance().getCurrentPageName());
                threadStackEvent.setBuildVersion(String.valueOf(MobileAnalysis.getInstance().getBuildVersion()));
                MessageSender.sendThreadStack(threadStackEvent);
                // Only the first block is reported, and then the watchdog ends for good.
                return;
            }
        }
    }
}
