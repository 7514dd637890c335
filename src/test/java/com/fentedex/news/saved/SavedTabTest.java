/*
 * Drives the saved list on the me tab end to end against a stub backend rule. Each test signs in
 * by storing login tokens in AccountManager, saves content through the API or FavoriteManager,
 * opens the tab in a fresh activity and polls until the list has loaded. The two singletons are
 * cleared before and after each test, so FavoriteManager and AccountHelper start from that test's
 * own Application. Network work runs on real background threads, so waitFor alternates main-looper
 * idling with short sleeps until a condition holds. One test binds SavedItemsAdapter directly,
 * without opening the tab.
 */
package com.fentedex.news.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.LoginActivity;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.offline.OfflineFragment;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.util.CryptoUtils;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Saved articles on the "me" tab: an article saved the way the detail screen saves it shows in
 * Saved, deleting it there removes it on the server, and Saved asks a signed-out user to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedTabTest {
    /**
     * A JUnit rule, so the stub backend is in place around each test; the report test reads what
     * it received through backend.reports().
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    private ApiService api;

    @Before
    public void setUp() throws ReflectiveOperationException {
        dropSingletons();
        api = ApiFactory.createService(ApiService.class);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        dropSingletons();
    }

    /**
     * Clears the static instance field of each class by reflection, so the next getInstance builds
     * a new one; getDeclaredField throws if either class has no such field.
     */
    private static void dropSingletons() throws ReflectiveOperationException {
        // both keep the Application they were first made with; each test has a new one
        for (Class<?> type : new Class<?>[]{AccountHelper.class, FavoriteManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void savedArticleShowsInSavedAndDeletingRemovesItOnTheServer() throws Exception {
        signIn();
        // Takes the first article from page 1 of the news offline list as the content to save.
        final ListArticle article = api.getOfflineArticles("news", 1).execute().body().data.get(0);
        // the detail screen's save: the request, then the local mark on success
        final boolean[] saved = new boolean[1];
        // Passing true asks the server to save; "0" is the same content type this file sends for
        // articles in its addFavourite JSON.
        FavoriteManager.getInstance().updateFavorite(true, article.id, "0", new LoadCallback() {
            @Override
            public void onLoaded(Object list) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                FavoriteManager.getInstance().addFavorite("0", article.id);
                saved[0] = true;
            }
        });
        // The callback arrives after a background request, so the test polls instead of asserting
        // right away.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        });
        assertTrue(FavoriteManager.getInstance().isNewsFavorite(article.id));

        OfflineFragment me = showMeTab();
        final RecyclerView list = showOneSavedRow(me);
        final SavedFragment savedFragment = me.savedFragment;
        // Child 0 is the header, child 1 the single saved row and child 2 the footer, the three
        // children showOneSavedRow waits for.
        TextView title = list.getChildAt(1).findViewById(com.facebook.R.id.title);
        assertEquals(article.title, title.getText().toString());

        // edit, tick the article, delete
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The operation bar showing confirms edit mode before the row is ticked.
        assertEquals(View.VISIBLE, savedFragment.getView().findViewById(R.id.operation_container).getVisibility());
        list.getChildAt(1).performClick();
        savedFragment.getView().findViewById(R.id.save_delete).performClick();
        // Two items left means only the header and footer remain once the delete has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Reads the server's favorites directly, so the removal is checked at the backend and not
        // only in the list.
        List<String> left = api.getFavoriteList(0).execute().body().data;
        assertTrue(left.toString(), left.isEmpty());
        assertFalse(FavoriteManager.getInstance().isNewsFavorite(article.id));
    }

    @Test
    public void savedVideoShowsInSaved() throws Exception {
        signIn();
        final ListVideo video = api.getVideoDetail("3001").execute().body().data;
        // Every addFavourite in this file expects a bizCode of 10000 on success; saving through
        // the API leaves the local FavoriteManager mark unset.
        assertEquals(10000, api.addFavourite("{\"contentId\":\"3001\",\"contentType\":\"1\"}").execute().body().bizCode);

        OfflineFragment me = showMeTab();
        final RecyclerView list = showOneSavedRow(me);
        TextView title = list.getChildAt(1).findViewById(R.id.video_title);
        assertEquals(video.title, title.getText().toString());
        // the row's preview stops taking taps in edit mode, so a tap ticks the row
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check box inside the row at child 1 must be showing once edit mode is on.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.saved_check)).isShown());
    }

    @Test
    public void reportFromASavedRowReachesTheBackendWithItsId() throws Exception {
        signIn();
        assertEquals(10000, api.addFavourite("{\"contentId\":\"1001\",\"contentType\":\"0\"}").execute().body().bizCode);
        OfflineFragment me = showMeTab();
        final RecyclerView list = showOneSavedRow(me);

        // the row's sheet, then its report page in the report host
        list.getChildAt(1).findViewById(R.id.not_interest).performClick();
        // The sheet opened from the row is the latest dialog; its report entry starts the next
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_view).performClick();
        Intent next = shadowOf(me.getActivity()).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the test builds
        // ReportActivity from that intent itself.
        ReportActivity host = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.ad).performClick();
        // The report is sent by a background request, so the test polls until the stub backend has
        // recorded one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.reports().isEmpty();
            }
        });
        // The report body is JSON, and its contentId must be the saved row's id.
        assertEquals("1001", new JSONObject(backend.reports().get(0)).getString("contentId"));
        // Sending finishes only the report host; the activity hosting the me tab stays open.
        assertTrue(host.isFinishing());
        assertFalse(me.getActivity().isFinishing());
    }

    @Test
    public void aSavedArticleOfAnotherStyleDoesNotBreakTheListOrSelectAll() throws Exception {
        signIn();
        // Reaches into the stub server's private store to give article 1001 a showStyle of 4
        // before it is saved, so the row comes back in a style the other tests don't use.
        Object store = field(StubBackend.server(), "store");
        ((java.util.Map<String, JsonObject>) field(store, "articles")).get("1001").addProperty("showStyle", 4);
        assertEquals(10000, api.addFavourite("{\"contentId\":\"1001\",\"contentType\":\"0\"}").execute().body().bizCode);
        OfflineFragment me = showMeTab();
        final RecyclerView list = showOneSavedRow(me);

        // Tapping the header turns on edit mode, and the select-all tap then runs over the
        // odd-style row; the bar still being visible shows that both steps completed.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        me.savedFragment.getView().findViewById(R.id.save_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, me.savedFragment.getView().findViewById(R.id.operation_container).getVisibility());
    }

    /**
     * Reads a private field declared on the owner's own runtime class; getDeclaredField does not
     * find a field inherited from a superclass and throws NoSuchFieldException instead.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void favoritesSavedElsewhereAreMarkedAfterTheFetch() throws Exception {
        signIn();
        // Both items are saved only on the server, so the local manager starts without the article
        // mark, as the next assertion checks.
        assertEquals(10000, api.addFavourite("{\"contentId\":\"1001\",\"contentType\":\"0\"}").execute().body().bizCode);
        assertEquals(10000, api.addFavourite("{\"contentId\":\"3001\",\"contentType\":\"1\"}").execute().body().bizCode);
        final FavoriteManager favorites = FavoriteManager.getInstance();
        assertFalse(favorites.isNewsFavorite("1001"));

        // The marks arrive asynchronously, so the test polls until both the article and the video
        // are marked.
        favorites.fetchFavorites();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorites.isNewsFavorite("1001") && favorites.isVideoFavorite("3001");
            }
        });
        // Each id is marked only under its own content type: article 1001 is not a video favorite,
        // and video 3001 is not a news favorite.
        assertFalse(favorites.isNewsFavorite("3001"));
        assertFalse(favorites.isVideoFavorite("1001"));
    }

    @Test
    public void multiPictureRowWithOnePictureBinds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListArticle article = new ListArticle();
        article.id = "1001";
        article.title = "One picture";
        article.imgUrls = new ArrayList<>(Collections.singletonList("http://example.com/1.jpg"));
        ListItem<ListArticle> item = new ListItem<>();
        // Type 2 is also the view type passed to onCreateViewHolder below, and the article carries
        // a single image URL.
        item.type = 2;
        item.data = article;
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets only this item, so position 0 binds it with no header in front.
        SavedItemsAdapter adapter = new SavedItemsAdapter(activity, new ArrayList<ListItem>(Collections.singletonList(item)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 2);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("One picture", ((TextView) holder.itemView.findViewById(com.facebook.R.id.title)).getText().toString());
    }

    @Test
    public void savedAsksToSignInWhenSignedOut() {
        // No signIn here, so the account store is empty and Saved shows its sign-in prompt instead
        // of the list.
        OfflineFragment me = showMeTab();
        me.showSavedTab();
        View root = me.savedFragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_login_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.save_recycler).getVisibility());

        root.findViewById(R.id.regiter_or_login).performClick();
        // Robolectric records the activity rather than starting it, so the test compares the
        // intent's component name.
        Intent next = shadowOf(me.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Logs in through the stub API, then stores the refresh token as the account's password and
     * the access token under the "access_token" type in AccountManager.
     */
    private void signIn() throws IOException {
        JsonObject login = api.login("2348030000001", CryptoUtils.encrypt("news1234")).execute().body().data;
        Context app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        Account account = new Account("2348030000001", app.getString(R.string.account_type));
        manager.addAccountExplicitly(account, login.get("refreshToken").getAsString(), null);
        manager.setAuthToken(account, "access_token", login.get("accessToken").getAsString());
    }

    /**
     * Each call builds a new activity; commitNow attaches the fragment at once, and the idle runs
     * whatever it posted to the main looper.
     */
    private static OfflineFragment showMeTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OfflineFragment fragment = OfflineFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Opens Saved and waits for its header, the one saved row and the footer. */
    private static RecyclerView showOneSavedRow(OfflineFragment me) throws Exception {
        me.showSavedTab();
        final RecyclerView list = me.savedFragment.getView().findViewById(R.id.save_recycler);
        // Waiting for three laid-out children as well as three adapter items ensures that
        // getChildAt returns real rows for callers.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
            }
        });
        return list;
    }

    /**
     * Polls the condition about every 20 ms for up to 10 seconds, idling the main looper before
     * each check so posted callbacks run, while background network threads make progress during
     * the sleeps. The condition is checked before the timeout, so a success on the last pass still
     * returns; otherwise an AssertionError ends the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
