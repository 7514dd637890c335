/*
 * Tests the logger's two outputs: entries written to a file in the app's files directory, with the
 * calling class, method and source line, and entries printed to standard output. Logger.init sets
 * the mode and level for the whole process, so tearDown restores it with init(1, 2) after every
 * test.
 */
package com.netease.tech.analysis.log;

import android.app.Application;

import com.netease.tech.analysis.Collector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @After
    public void tearDown() {
        // Logger state is static; resetting here keeps a test's setting from carrying over to the
        // next one.
        Logger.init(1, 2);
    }

    @Test
    public void fileLoggerWritesEntriesAtTheLevelWithTheCallersLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is started first, with no collector behind the host.
        Collector.startSdk(app, "http://127.0.0.1:9/");
        // With init(3, 2) error and warn entries land in mobile_analysis_log.txt, while the info
        // entry does not.
        Logger.init(3, 2);

        Logger.error("heap", "dump took %d ms", 42);
        Logger.warn("heap", "low memory");
        Logger.infoDefaultTag("filtered at level 2");

        File log = app.getFileStreamPath("mobile_analysis_log.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Format arguments are applied ("%d" with 42), and each entry ends with " at " followed by
        // the caller's class, method and file name with a line number.
        assertTrue(text, text.contains("[ERROR] (heap) dump took 42 ms at " + LoggerTest.class.getName()
                + ",fileLoggerWritesEntriesAtTheLevelWithTheCallersLocation(LoggerTest.java:"));
        assertTrue(text, text.contains("[WARN] (heap) low memory"));
        assertFalse(text, text.contains("filtered"));
    }

    @Test
    public void logcatLoggerPrintsItsEntries() {
        // System.out is swapped for a buffer and restored in finally, so a failing call cannot
        // leave the stream redirected.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // With init(2, 3) the error entry is expected on standard output.
            Logger.init(2, 3);
            Logger.error("dns", "host %s hijacked", "news.example");
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(), printed.toString().contains("[ERROR] (dns) host news.example hijacked"));
    }
}
