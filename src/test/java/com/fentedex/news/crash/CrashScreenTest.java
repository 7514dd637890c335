/*
 * Reproduces a crash loop by calling CrashHandler three times in a row and checks that only the
 * third call starts CrashActivity. The handler gets a context whose startActivity records the
 * start and then throws, cutting its run short. The recorded intent is then used to build the
 * crash screen, and its restart button is checked to reset the stored count and to launch the
 * app's launcher activity.
 */
package com.fentedex.news.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.fentedex.news.activity.CrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Crash loop: the third crash right after start-up opens the crash screen, whose button
 * clears the count and starts the app again from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    /** The process ends once the crash screen is started; here that ends the handler's run. */
    static final class ProcessEnd extends RuntimeException {
    }

    @Test
    public void threeFastCrashesShowTheCrashScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the handler is built, so a default handler reached during a crash does
        // nothing in the test process.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        CrashHandler handler = new CrashHandler(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                // Calling super first lets shadowOf(app) record the started intent before the
                // throw.
                super.startActivity(intent);
                throw new ProcessEnd();
            }
        });

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second"));
        // Two crashes are not enough to open the crash screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("third"));

        Intent crashScreen = shadowOf(app).getNextStartedActivity();
        assertNotNull(crashScreen);
        assertEquals(CrashActivity.class.getName(), crashScreen.getComponent().getClassName());

        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, crashScreen).setup().get();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // The button is reached by position: the second child of the screen's root layout.
        Button restart = (Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        restart.performClick();
        // A count of 0 in the "crash_loop_guard" preferences shows the button cleared it.
        assertEquals(0, app.getSharedPreferences("crash_loop_guard", Context.MODE_PRIVATE).getInt("count", -1));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
