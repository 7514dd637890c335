/*
 * Robolectric tests for the SDK's crash capture: an uncaught exception, a thread-creation
 * OutOfMemoryError and a blocked main looper each have to leave a record in the saved benchmark
 * file, in preferences or in the in-memory report. setUp resets the OOM monitor and the SDK and
 * deletes the benchmark file, so each test reads only what it produced itself. savedReports drains
 * the worker before reading the file, and the ANR test polls it because the watchdog runs on its
 * own schedule.
 */
package com.netease.tech.analysis.crash;

import android.app.Application;
import android.os.Looper;

import com.netease.tech.analysis.Collector;
import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.benchmark.BenchmarkReporter;
import com.netease.tech.analysis.config.ConfigParser;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.dispatch.EventHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaptureTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the /proc readers of the OOM records need this process's real pid
        ShadowProcess.setPid(Integer.parseInt(java.lang.management.ManagementFactory.getRuntimeMXBean().getName().split("@")[0]));
        // OomMonitor's initialized flag is static, hence setBoolean with a null target; clearing
        // it lets the monitor start again for this test.
        java.lang.reflect.Field opened = OomMonitor.class.getDeclaredField("initialized");
        opened.setAccessible(true);
        opened.setBoolean(null, false);
        // No server is started at this host, so uploads go nowhere and the reports are checked
        // through the saved file or the in-memory report.
        Collector.startSdk(app, "http://127.0.0.1:9/");
        app.deleteFile(EventHandler.BENCHMARK_FILE);
    }

    /**
     * Drains the worker first, then returns the benchmark file as UTF-8 text, or an empty string
     * when nothing was saved.
     */
    private String savedReports() throws Exception {
        Collector.idle();
        File file = app.getFileStreamPath(EventHandler.BENCHMARK_FILE);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void uncaughtExceptionSavesTheReportWithACrashPointAndChains() throws Exception {
        FeatureSwitches.memoryTrendEnabled = true;
        AtomicReference<Throwable> chained = new AtomicReference<>();
        // The handler is given a next handler that only stores what it receives, so chaining can
        // be checked.
        Thread.UncaughtExceptionHandler handler = new CrashExceptionHandler((t, e) -> chained.set(e));
        RuntimeException crash = new IllegalStateException("boom");

        // The handler is called directly instead of letting a thread die, so the test thread keeps
        // running.
        handler.uncaughtException(Thread.currentThread(), crash);

        // The saved report must hold a point with "t" 501, and the very same exception object must
        // reach the chained handler.
        assertTrue(savedReports().contains("\"t\":501"));
        assertSame(crash, chained.get());
    }

    @Test
    public void threadOomIsRecordedAndReportedOnTheNextStart() throws Exception {
        FeatureSwitches.oomEnabled = true;
        // With a null next handler, a pthread_create OutOfMemoryError is stored under
        // "oom_threads" in the "crashinfo" preferences.
        new CrashExceptionHandler(null).uncaughtException(Thread.currentThread(),
                new OutOfMemoryError("pthread_create (1040KB stack) failed: Try again"));
        assertNotNull(app.getSharedPreferences("crashinfo", 0).getString("oom_threads", null));

        // checkRecords acts as the next start: it turns the stored record into the report's "csh"
        // object with "tp" 3 and removes the preference.
        OomMonitor.checkRecords();
        Collector.idle();

        JSONObject crash = BenchmarkReporter.getInstance().getReport().getJSONObject("csh");
        assertEquals(3, crash.getInt("tp"));
        assertEquals(null, app.getSharedPreferences("crashinfo", 0).getString("oom_threads", null));
    }

    @Test
    public void blockedMainLooperGivesAnAnrReport() throws Exception {
        // the collector's config switches the watchdog on; the paused main looper never runs its tick
        ConfigParser.parseConfig("[{\"pname\":\"uiblock\",\"pvalue\":\"all\",\"prefresh\":0}]");
        MobileAnalysis.getInstance().setCurrentPageName("ArticleActivity");
        String reports = "";
        // Polls the saved file up to 100 times, 100 ms apart, stopping as soon as an "anr" array
        // with an entry appears.
        for (int i = 0; i < 100 && !reports.contains("\"anr\":[{"); i++) {
            Thread.sleep(100);
            reports = savedReports();
        }
        assertTrue(reports, reports.contains("\"pg\":\"ArticleActivity\""));
        // The ANR entry must name the current page and carry either the Looper class name or a
        // "bt" field.
        assertTrue(reports, reports.contains(Looper.class.getName()) || reports.contains("\"bt\""));
    }
}
