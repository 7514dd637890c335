/*
 * Tests the memory trend points: with the switch on, an activity going through create, pause and
 * stop, and a fragment resumed through the native hook, each produce a point that is uploaded to
 * "/pfm" of a local collector. With the switch left off by startSdk, no activity point is
 * uploaded. Each test gets its own collector, stopped in tearDown.
 */
package com.netease.tech.analysis.memory;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.netease.tech.analysis.Collector;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.instrument.nativehook.FragmentHook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemoryTrendTest {

    private Collector collector;

    @Before
    public void setUp() throws Exception {
        collector = new Collector();
        Collector.startSdk(RuntimeEnvironment.getApplication(), collector.host());
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    /** A fragment whose lifecycle callback the hook must run. */
    public static class ArticleFragment extends Fragment {
        boolean resumed;

        @Override
        public void onResume() {
            resumed = true;
        }
    }

    @Test
    public void activityAndFragmentPointsAreUploadedWhenTheAppGoesToBackground() {
        // startSdk turned the switch off; this test turns it on before any lifecycle event.
        FeatureSwitches.memoryTrendEnabled = true;
        ArticleFragment fragment = new ArticleFragment();

        // Setup, pause and stop take the activity to the background, and the drain then runs the
        // upload.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Collector.idle();
        // The hook is called directly with a fragment that is never attached to an activity.
        FragmentHook.onResume(fragment);
        // A second activity cycle sends the fragment point recorded since the first upload.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Collector.idle();

        String points = collector.records("/pfm");
        // Activity points are expected with "t" 101 and the activity class name; the trailing
        // comma keeps a longer number starting with 101 from matching.
        assertTrue(points, points.contains("\"t\":101,") && points.contains("\"p\":\"Activity\""));
        // Fragment points are expected with "t" 102 and the fragment's simple class name.
        assertTrue(points, points.contains("\"t\":102") && points.contains("\"p\":\"ArticleFragment\""));
        assertTrue(fragment.resumed);
    }

    @Test
    public void pointsAreDroppedWhileTheSwitchIsOff() {
        // The switch stays off from startSdk, so the same activity cycle must not upload a point
        // with "t" 101.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Collector.idle();

        assertFalse(collector.records("/pfm").contains("\"t\":101,"));
    }
}
