/*
 * Tests the session path of the analytics SDK end to end against a local Collector: the config
 * reply at session start turns features on, and events, crash text and launch timing reach the
 * upload paths at session end. A second scenario checks that events survive a failed upload in the
 * event file and are flushed once a reachable host is set and a new session starts. Each test gets
 * its own collector and a freshly started SDK.
 */
package com.netease.tech.analysis;

import android.app.Application;

import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.dispatch.EventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileAnalysisSessionTest {

    private Collector collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has its own collector on a new port, stopped in tearDown.
        collector = new Collector();
        Collector.startSdk(app, collector.host());
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void sessionUploadsEventsAndTheCollectorsConfigSwitchesFeaturesOn() {
        // The reply lists two config entries; after the session starts, the memorytrend entry has
        // turned the switch on and the first parameter kept is the refresh entry.
        collector.replies.put("/cdp", "[{\"pname\":\"memorytrend\",\"pvalue\":\"all\",\"prefresh\":0},"
                + "{\"pname\":\"refresh\",\"pvalue\":\"60\",\"prefresh\":5}]");
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        analysis.startSession(app);
        // The session start and its config request run on the worker, so it must be drained before
        // the switch is checked.
        Collector.idle();
        assertTrue(FeatureSwitches.memoryTrendEnabled);
        assertEquals("refresh", analysis.getConfigParams().get(0).key);

        analysis.addEvent("open_article", "user-1", "a42");
        analysis.sendCrashMsg(app, "crash text");
        analysis.addLaunchStartEvent();
        analysis.addLaunchFinishEvent();
        analysis.endSession(app);
        Collector.idle();

        // Events from every "/cdp" upload are joined, so the custom event and the session end are
        // found whichever upload carried them.
        String events = collector.records("/cdp");
        assertTrue(events, events.contains("open_article"));
        assertTrue(events, events.contains("session_end"));
        assertTrue(collector.paths.contains("/pfm"));
        // Launch start and finish show up as a "launch" object in a "/pfm" upload.
        assertTrue(collector.records("/pfm").contains("\"launch\":{\"st\""));
        assertEquals("default", collector.bodies.get(0).optJSONObject("i").optString("c"));
        // After a successful upload the event file is gone.
        assertFalse(app.getFileStreamPath(EventHandler.EVENT_FILE).exists());
    }

    @Test
    public void failedUploadKeepsTheFileForTheFlushWhenTheNetworkReturns() throws Exception {
        // With the server stopped, the session-end upload fails.
        collector.stop();
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        analysis.addEvent("offline_event", null);
        analysis.endSession(app);
        Collector.idle();
        // The dispatcher is expected in state 2 with the event file still on disk.
        assertEquals(2, EventHandler.getInstance().getState());
        assertTrue(app.getFileStreamPath(EventHandler.EVENT_FILE).exists());

        // A new collector listens on a new port, so the SDK is pointed at it with setHost before
        // the next session starts.
        collector = new Collector();
        analysis.setHost(collector.host());
        analysis.startSession(app);
        Collector.idle();
        assertTrue(collector.records("/cdp").contains("offline_event"));
    }
}
