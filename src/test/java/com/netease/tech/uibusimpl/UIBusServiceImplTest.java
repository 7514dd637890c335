/*
 * Tests UIBusServiceImpl under Robolectric by registering routers that record every URI they are
 * handed and reporting a fixed result. newBus can first write a JSON config to the app's
 * "uiconfig.data" file, then builds the bus and waits for its config to load. The tests check
 * three things: routers are tried in priority order and unregistering removes one; a fresh start
 * still has a config; and a config route whose plugin is absent is rewritten to its web URL and
 * handed to the https router.
 */
package com.netease.tech.uibusimpl;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibus.UIRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIBusServiceImplTest {

    /** A router for one scheme that records what it opened. */
    static class Router implements UIRouter {
        /**
         * Only verifyUri reads this, comparing it with the URI's scheme, so a router claims
         * exactly one scheme.
         */
        final String scheme;
        /**
         * The fixed result of openUri, so a test can make a router decline and push the URI on to
         * the next one.
         */
        final boolean opens;
        /**
         * Each URI is recorded before the result is returned, even when declining, which is how a
         * test sees that a declining router was still tried.
         */
        final List<String> opened = new ArrayList<>();

        Router(String scheme, boolean opens) {
            this.scheme = scheme;
            this.opens = opens;
        }

        @Override
        public boolean openUri(String uri, Bundle bundle) {
            // Parses and delegates, so both overloads record into the same list.
            return openUri(Uri.parse(uri), bundle);
        }

        @Override
        public boolean openUri(Uri uri, Bundle bundle) {
            opened.add(uri.toString());
            return opens;
        }

        @Override
        public boolean verifyUri(Uri uri) {
            return scheme.equals(uri.getScheme());
        }
    }

    /**
     * With null nothing is written, and the bus loads whatever config it finds on its own.
     */
    private UIBusServiceImpl newBus(String storedConfig) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (storedConfig != null) {
            try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("uiconfig.data"))) {
                out.write(storedConfig.getBytes("utf-8"));
            }
        }
        UIBusServiceImpl bus = new UIBusServiceImpl(app);
        // the config loads on a thread of its own
        for (int i = 0; i < 50 && bus.uiconfig == null; i++) {
            // Polls at most 50 times 20 ms, about one second, then returns even if uiconfig is
            // still null, so a slow load fails an assertion instead of hanging the test.
            Thread.sleep(20);
        }
        return bus;
    }

    @Test
    public void routersAreTriedByPriorityUntilOneOpensTheUri() throws Exception {
        UIBusService bus = newBus(null);
        Router low = new Router("morebuzz", true);
        Router high = new Router("morebuzz", false);
        bus.register(low);
        // The router with priority 10 is asserted to be tried first; it declines, so the URI falls
        // through to the default-priority router, which opens it.
        bus.register(high, 10);

        assertTrue(bus.openUri("morebuzz://replies_detail?id=7", null));
        assertEquals(1, high.opened.size());
        assertEquals("morebuzz://replies_detail?id=7", low.opened.get(0));
        // Neither router's scheme is "other", so no router verifies the URI.
        assertFalse(bus.verifyUri(Uri.parse("other://x")));

        bus.unregister(low);
        // Only the declining router is left, so nothing opens the URI.
        assertFalse(bus.openUri("morebuzz://replies_detail?id=7", null));
    }

    @Test
    public void aFreshStartLoadsTheBundledConfig() throws Exception {
        assertNotNull(newBus(null).uiconfig);
    }

    @Test
    public void configRouteWithoutItsPluginFallsBackToTheWebPage() throws Exception {
        // The entry maps scheme newsplugin, host match to a web URL for a plugin that is not
        // installed, so verifyUri accepts a scheme no router claims, and opening sends the mapped
        // https URL to the web router.
        UIBusService bus = newBus("{\"ver\":3,\"routers\":[{\"scheme\":\"newsplugin\",\"pluginId\":\"com.example.plugin\","
                + "\"hosts\":{\"match\":\"https://m.news.example/match\"}}]}");
        Router web = new Router("https", true);
        bus.register(web);

        assertTrue(bus.verifyUri(Uri.parse("newsplugin://match")));
        assertTrue(bus.openUri(Uri.parse("newsplugin://match"), null));
        assertEquals("https://m.news.example/match", web.opened.get(0));
    }
}
