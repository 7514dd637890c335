/*
 * Drives CountryManagerActivity against the stub backend rule. setUp seeds Nigeria and English,
 * rebuilds the channel list, sets chosen channel 3 and stores one cached news entry, then builds
 * the screen and lays out its country list. The switch test taps a row by its country code and
 * polls until the sync has set a channel code and emptied the cache. It then advances the looper
 * clock so the restart intent can be read. tapCountry needs the layout done first, since it clicks
 * view holders that exist only after layout.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.CountryAdapter;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.userdata.ChannelManager;
import com.transsnet.news.more.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Country and language switch: the new country's channels are merged and synced, the old
 * country's caches are cleared and the main screen restarts; the back arrow leaves the screen
 * unless a switch is on its way.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryManagerActivityTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    private CountryManagerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Country settings are global for the JVM, so they are set before the screen is built; the
        // check that "ng" is the list's first row relies on this.
        CountryUtils.setCountryAndLanguage("ng", "en");
        // Emptying the static list first makes initChannels load the set country's channels
        // instead of whatever an earlier test left behind.
        ChannelItem.setChannelItems(new ArrayList<ChannelData>());
        ChannelManager.initChannels();
        // A nonzero index, so the test can see the switch reset it to 0.
        ChannelItem.setChosenChannel(3);
        // One cache entry, so the polling loop can see the switch clear the cache; commit writes
        // it before the screen starts.
        PrefsProvider.getChannelCachePreferences().edit().putString("news", "[{\"id\":\"1001\"}]").commit();
        activity = Robolectric.buildActivity(CountryManagerActivity.class).setup().get();
        list = activity.findViewById(R.id.country_list);
        layout();
    }

    private void layout() {
        // Runs pending main-thread work, then measures and lays out the list at 480x4000 so its
        // view holders exist; without this, findViewHolderForAdapterPosition in tapCountry returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /**
     * Renders ids in list order through List.toString, e.g. "[for_you, news, football]".
     */
    private static String channelIds() {
        List<String> ids = new ArrayList<>();
        for (ChannelData channel : ChannelItem.getChannelItems()) {
            ids.add(channel.channelId);
        }
        return ids.toString();
    }

    private void tapCountry(String code) {
        CountryAdapter adapter = (CountryAdapter) list.getAdapter();
        for (int i = 0; i < adapter.countries.size(); i++) {
            if (code.equals(adapter.countries.get(i).countryCodeName)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        // Reached only when no row has the code, so a wrong code fails the test instead of tapping
        // nothing.
        throw new AssertionError("no row for " + code);
    }

    @Test
    public void switchingCountryReloadsChannelsClearsCachesAndRestartsMain() throws Exception {
        assertEquals("ng", ((CountryAdapter) list.getAdapter()).countries.get(0).countryCodeName);

        tapCountry("ke");

        assertEquals("ke", CountryUtils.getCountryCode());
        // The new country's channels are checked right after the tap, with no idling first.
        assertEquals("[for_you, news, football]", channelIds());
        // Polls for up to 20 seconds, idling the main looper every 20 ms, until both results of
        // the switch appear: a nonempty channel code and an empty cache.
        long end = System.currentTimeMillis() + 20000;
        while (ChannelManager.getChannelCode().isEmpty()
                || PrefsProvider.getChannelCachePreferences().getAll().size() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, ChannelItem.getChosenChannel());

        // While the switch runs, back stays on this screen.
        activity.findViewById(R.id.img_back).performClick();
        assertFalse(activity.isFinishing());

        // Advancing the looper clock three seconds runs any posted delayed work, after which the
        // restart intent is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must match exactly: a new task with the old one cleared, and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("[for_you, news, football]", channelIds());
    }

    @Test
    public void backArrowLeaves() {
        // With no switch running, back finishes the screen at once.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
