/*
 * Runs under Robolectric with a StubBackend rule that records the uploads it receives by name.
 * Each test drains the SDK's EventHandler looper through idleSdk before reading those uploads, so
 * work the SDK queued there has run first.
 */
package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fentedex.news.network.StubBackend;
import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.dispatch.EventHandler;
import com.netease.tech.analysis.instrument.InetAddressInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The app's start hands the monitoring SDK the app's backend host, so the session's events reach
 * the (stub) collector and its config comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMonitoringTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Runs the messages queued on the EventHandler's looper, which is why every check of uploads
     * or SDK state follows a call here.
     */
    private static void idleSdk() {
        shadowOf(EventHandler.getInstance().getLooper()).idle();
    }

    @Test
    public void appStartUploadsTheSessionsEventsToTheBackend() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        MobileAnalysis analysis = MobileAnalysis.getInstance();
        idleSdk();
        // App.onCreate's session start has posted to the collector and had an answer
        assertEquals(EventHandler.STATE_SENT, EventHandler.getInstance().getState());

        // Read before startSession, so the loop below compares each session_start record's st
        // against the start time held before the new session.
        long started = analysis.getStartTime();
        analysis.addEvent("open_article", null, "a42");
        analysis.startSession(app);
        idleSdk();

        boolean sessionStart = false;
        boolean event = false;
        // Each body is JSON: "i" holds the session id under "sid", and "e" holds records with a
        // name "n", data "d" and start time "st". Uploads whose sid is not the current session id
        // are skipped.
        for (String upload : backend.uploads("cdp")) {
            JSONObject body = new JSONObject(upload);
            if (!analysis.getSessionId().equals(body.getJSONObject("i").optString("sid"))) {
                continue;
            }
            JSONArray records = body.getJSONArray("e");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // The or-assignment keeps a match once found, whichever upload or record it came
                // in.
                sessionStart |= "session_start".equals(record.optString("n")) && record.optLong("st") == started;
                event |= "open_article".equals(record.optString("n")) && "a42".equals(record.optString("d"));
            }
        }
        assertTrue("the started session's record reached the collector", sessionStart);
        assertTrue("the session's event reached the collector", event);
    }

    @Test
    public void theSdksAppNameIdNamesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both resource classes define app_name, and the test needs the SDK's copy to equal the
        // app's.
        assertEquals(app.getString(com.transsnet.news.more.R.string.app_name),
                app.getString(com.netease.tech.analysis.R.string.app_name));
    }

    @Test
    public void aMonitoredLookupIsReportedToTheCollectorWithTheDnsSwitchOn() throws Exception {
        // The switch is set on the stub before the session starts, so the config returned for that
        // session carries it.
        StubBackend.server().monitorSwitch("dns", "all");
        MobileAnalysis.getInstance().startSession(RuntimeEnvironment.getApplication());
        idleSdk();
        // The count is taken before the lookup, e.g. 2 reports before, so exactly 3 are expected
        // after it and index 2 is the new one.
        int reports = backend.uploads("dns_result").size();
        MobileAnalysis.getInstance().setMonitorDnsHosts(Collections.singleton("localhost"));

        InetAddressInstrumentation.getByName("localhost");
        idleSdk();
        assertEquals(reports + 1, backend.uploads("dns_result").size());
        assertTrue(backend.uploads("dns_result").get(reports).contains("\"localhost\""));
    }
}
