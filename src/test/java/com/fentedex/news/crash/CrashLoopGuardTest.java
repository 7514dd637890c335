package com.fentedex.news.crash;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.fentedex.news.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Crash handling as App installs it: a crash right after start-up is counted towards the
 * crash loop, and a start that runs past the window without one clears the count.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLoopGuardTest {

    @Test
    public void crashInsideTheStartWindowIsCounted() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        CrashHandler handler = new CrashHandler(App.instance);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(1, CrashLoopGuard.getInstance().preferences.getInt("count", -1));
    }

    @Test
    public void quietStartClearsTheCount() {
        CrashLoopGuard.getInstance().preferences.edit().putInt("count", 2).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CrashLoopGuard.WINDOW_MILLIS));
        assertEquals(0, CrashLoopGuard.getInstance().preferences.getInt("count", -1));
    }
}
