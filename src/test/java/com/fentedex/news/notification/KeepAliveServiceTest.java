/*
 * Starts the keep-alive service as the main screen does and checks that it went to the foreground.
 * It then polls for the broadcast PendingIntent the notification holds for a headline. Once that
 * intent carries a news id, the test broadcasts it and checks that the main activity starts with a
 * deep-link URI for the same id.
 */
package com.fentedex.news.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.StubBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Keep-alive: started as the main screen starts it, the service runs in the foreground,
 * queues the backend's notification headlines, and a tap on the one shown opens that article
 * through the main screen's link.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    @Test
    public void headlinesAreQueuedAndATapOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Country and language are fixed before the service starts, so its backend requests use a
        // known setting.
        CountryUtils.setCountryAndLanguage("ng", "en");
        Intent start = new Intent(app, KeepAliveService.class).setAction(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE);
        // create and startCommand run onCreate and onStartCommand at once, so the foreground
        // notification must exist right after.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // the notification's tap: the broadcast its content view sends for the headline shown
        Intent tap = null;
        // Polls for up to twenty seconds, idling the main looper each round so the service's
        // network callbacks run.
        long end = System.nanoTime() + 20_000_000_000L;
        while (tap == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // FLAG_NO_CREATE returns null until the service has made a matching "detail_action"
            // broadcast PendingIntent, so the loop only reads one that exists; one without a
            // news_id does not count yet.
            PendingIntent pending = PendingIntent.getBroadcast(service, 0, new Intent("detail_action"), PendingIntent.FLAG_NO_CREATE);
            if (pending != null && shadowOf(pending).getSavedIntent().getStringExtra("news_id") != null) {
                tap = shadowOf(pending).getSavedIntent();
            }
            Thread.sleep(20);
        }
        assertNotNull(tap);
        String newsId = tap.getStringExtra("news_id");
        // The queue of headlines must be non-empty by the time one is shown.
        assertTrue(service.pendingArticles.size() > 0);

        // Broadcasting the saved intent does what a tap would; after idling, the receiver must
        // have started MainActivity with the article's link.
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Uri.parse("morebuzz://news_article_detail?id=" + newsId), main.getData());
    }
}
