/*
 * Runs the app's start paths against the stub backend: SplashActivity with and without a saved
 * country, MainActivity's bottom tabs and drawer rows, a push handled by MessageService, and a
 * deep link. Every screen goes through open, which records its controller so closeScreens can
 * pause, stop and destroy it after the test. freshStart clears ForegroundTracker's static current
 * activity before each test. Started intents are taken one at a time from the application's
 * shadow. startMain runs the splash to get MainActivity's intent and copies a link's data onto it.
 * waitFor and findStarted poll the main looper for results that arrive in real time.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.fcm.MessageService;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.myfollow.MyFollowingActivity;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.router.ForegroundTracker;
import com.fentedex.news.user.SettingActivity;
import com.fentedex.news.videodetail.VideoDetailActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The start and the main screen, push and deep links as the program joins
 * them: the launcher, the first-run country pick, MainActivity's tabs and drawer, a push
 * notification's tap and a morebuzz:// link through the UI bus.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A process starts once on a device; here each test is a new start in one JVM, so the tracker
     * set up by the first test's App must not hand a router that test's screens.
     */
    /** Every screen a test opened, closed after it so no late network answer reaches a later test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshStart() {
        // The field is static and outlives the previous test's screens, so it is cleared here.
        ForegroundTracker.currentActivity = null;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Runs in lifecycle order; open left each controller resumed and visible.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstStartPicksACountryAndShowsTheNewsFromTheBackend() {
        // CountryUtils keeps its settings for the whole JVM: no country yet, as on a fresh install
        CountryUtils.setCountryAndLanguage("none", "en");
        // With country "none", the splash shows the picker and starts nothing until a pick.
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        RecyclerView countries = (RecyclerView) splash.findViewById(R.id.country_list);
        // The picker offers 15 rows, and no activity has been started yet.
        assertEquals(15, countries.getAdapter().getItemCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Row 0 is Nigeria; tapping it saves "ng" and starts MainActivity, whose intent is then
        // opened.
        countries.getChildAt(0).performClick();
        assertEquals("ng", CountryUtils.getCountryCode());
        MainActivity main = open(MainActivity.class, shadowOf(app).getNextStartedActivity());
        // Waits until the article list exists and holds more than one item, meaning backend news
        // has loaded; returning null keeps waitFor polling.
        RecyclerView news = waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.article_recycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1 ? list : null;
        });
        assertTrue(news.isShown());
    }

    @Test
    public void laterStartSkipsThePick() {
        CountryUtils.setCountryAndLanguage("ke", "en");
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        // When a country is already set, no picker is inflated; the splash starts MainActivity and
        // finishes.
        assertNull(splash.findViewById(R.id.country_list));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachTabOpensItsPage() {
        MainActivity main = startMain(new Intent());
        BottomNavigationView tabs = (BottomNavigationView) main.findViewById(R.id.bottom_navigation);
        // Several tabs are selected in a row before idling; only the last one, me, should end
        // shown, with offlineFragment and the title bar gone.
        tabs.setSelectedItemId(R.id.tab_follow);
        tabs.setSelectedItemId(R.id.tab_video);
        tabs.setSelectedItemId(R.id.tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        assertShownAlone(main, main.offlineFragment);
        assertEquals(View.GONE, main.titleBar.getVisibility());
        // Switching back to video and then follow checks hide and show between fragments that
        // already exist; the follow tab brings the title bar back.
        tabs.setSelectedItemId(R.id.tab_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertShownAlone(main, main.videoFragment);
        tabs.setSelectedItemId(R.id.tab_follow);
        shadowOf(Looper.getMainLooper()).idle();
        assertShownAlone(main, main.followFragment);
        assertEquals(View.VISIBLE, main.titleBar.getVisibility());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = startMain(new Intent());
        assertEquals(CountryManagerActivity.class.getName(), clickOpens(main, R.id.country_language_container).getComponent().getClassName());
        assertEquals(MyFollowingActivity.class.getName(), clickOpens(main, R.id.following_container).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), clickOpens(main, R.id.setting_container).getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), clickOpens(main, R.id.message_container).getComponent().getClassName());
        // Feedback fires a VIEW intent with a /feedback path instead of one of the app's
        // activities.
        Intent feedback = clickOpens(main, R.id.feedback_container);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("/feedback", feedback.getData().getPath());

        // Saved starts no activity; it swaps the main content to offlineFragment, as the me tab
        // does.
        main.findViewById(R.id.saved_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShownAlone(main, main.offlineFragment);
    }

    @Test
    public void pushWithAUrlOpensThatArticle() throws Exception {
        CountryUtils.setCountryAndLanguage("ng", "en");
        // create runs only onCreate, which is enough to call onMessageReceived.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Breaking")
                .addData("body", "The register is out").addData("newsId", "1001")
                .addData("url", "morebuzz://news_article_detail?id=1001").build());
        // A second push has no url; both are posted, and only the one whose tap intent carries a
        // url is chosen below.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "No link")
                .addData("body", "A push without a url").build());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        Intent tap = null;
        // If no notification carried a url, tap stays null and the next line throws.
        for (Notification push : shadowOf(notifications).getAllNotifications()) {
            Intent saved = shadowOf(push.contentIntent).getSavedIntent();
            if (saved.getStringExtra("url") != null) {
                tap = saved;
            }
        }
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // The tap goes through the splash, which passes the link to MainActivity as its data;
        // MainActivity then routes it to the article screen.
        open(SplashActivity.class, tap);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("morebuzz://news_article_detail?id=1001"), main.getData());
        open(MainActivity.class, main);
        Intent article = findStarted(NewsDetailActivity.class);
        // The article id reaches the detail screen under key_news_id.
        assertEquals("1001", article.getStringExtra("key_news_id"));
    }

    @Test
    public void deepLinkOpensItsScreen() {
        // startMain copies only the data, so the ACTION_VIEW action is dropped and the link by
        // itself must route to the video screen.
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("morebuzz://news_video_detail?id=3001")));
        Intent video = findStarted(VideoDetailActivity.class);
        assertEquals("3001", video.getStringExtra("videoId"));
    }

    /**
     * Sets Nigeria so the splash skips the picker, takes the MainActivity intent it started and
     * puts the given intent's data on it; new Intent() has null data, which gives a plain start.
     */
    private MainActivity startMain(Intent intent) {
        CountryUtils.setCountryAndLanguage("ng", "en");
        open(SplashActivity.class, new Intent(app, SplashActivity.class));
        Intent main = shadowOf(app).getNextStartedActivity();
        main.setData(intent.getData());
        return open(MainActivity.class, main);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; the controller is kept for
        // closeScreens.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Intent clickOpens(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the next started intent, so consecutive clicks each get their own;
        // assertNotNull fails when a click opened nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** The next started activity of the given type; others started before it are skipped. */
    private Intent findStarted(Class<? extends Activity> type) {
        return waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component, such as the implicit feedback VIEW, are skipped.
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    private static void assertShownAlone(MainActivity main, Fragment fragment) {
        assertNotNull(fragment);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the fragment_contents container are checked; fragments in other
            // containers are ignored.
            if (tab.getId() == R.id.fragment_contents) {
                // Passes when a tab is the target and shown, or is another tab and hidden.
                assertEquals(tab == fragment, !tab.isHidden());
            }
        }
    }

    private static <T> T waitFor(Supplier<T> condition) {
        // A 20 second deadline on nanoTime, which is not affected by wall clock changes.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interrupt so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition stayed null for the full 20 seconds.
        throw new AssertionError("timed out");
    }
}
