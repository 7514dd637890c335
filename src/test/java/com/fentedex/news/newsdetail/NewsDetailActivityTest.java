/*
 * Runs the article detail screen, the comment input screen and the replies screen against the stub
 * backend, with the StubBackend rule resetting server data before each test. Most tests open an
 * article with open(), which builds the activity and pumps the main looper through waitFor until
 * the display list holds a row of view type 3 (a comment) or 7. signIn() logs the seed user in
 * through the API and stores the tokens through AccountManager, so posting comments is authorised.
 * Comment counts reach the test through a local broadcast receiver registered in setUp, and the
 * AccountHelper singleton is cleared before and after each test.
 */
package com.fentedex.news.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fentedex.news.abtest.ReaderModeConfig;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.comment.RepliesActivity;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.newsdetail.types.NewsContentJS;
import com.fentedex.news.util.CryptoUtils;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Article detail and comments against the stub backend: reader mode shows the article
 * through the template and its comments, the font size persists, a posted comment comes into the
 * list and the count sent to the feed, a reply comes under its comment.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    /**
     * The rule resets the stub server and writes its host into the app's prefs before setUp runs,
     * so every call these screens make goes to the stub.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Every "action_comment_numbers" broadcast received during the test, in arrival order;
     * lastCommentCount reads the newest one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clearing the singleton keeps a helper built in an earlier test, possibly holding a user
        // id, from being reused.
        dropAccountHelper();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("action_comment_numbers"));
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        dropAccountHelper();
    }

    @Test
    public void readerModeShowsTheArticleThroughTheTemplateAndItsComments() throws Exception {
        // The expected article comes straight from the same API service the app uses, so title and
        // body match the seed data without being written into the test.
        ListArticle expected = ApiFactory.createService(ApiService.class).getArticleDetail("1001").execute().body().data;
        NewsDetailActivity activity = open("1001");

        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // RecyclerView binds the web view row only after measure and layout; without this pass
        // findViewById would return null.
        layOut(list);
        WebView web = list.findViewById(R.id.news_detail_web);
        // In reader mode the web view loads the bundled HTML template, not the article URL; the
        // article text reaches the template through the JavaScript interface checked next.
        assertEquals("file:///android_asset/news_template/news_template.html", shadowOf(web).getLastLoadedUrl());
        NewsContentJS js = (NewsContentJS) shadowOf(web).getJavascriptInterface(CommentAdapter.JS_NAME);
        assertEquals(expected.title, js.getTitle());
        assertEquals(expected.body, js.getBody());
        String template = asset(activity, "news_template/news_template.html");
        // Checks that the template names the interface and calls each getter, so a rename on
        // either side fails here.
        for (String getter : new String[]{"getTitle()", "getBody()", "getFontStyle()"}) {
            assertTrue(getter, template.contains(CommentAdapter.JS_NAME) && template.contains(getter));
        }
        assertTrue("no comment rows", commentTexts(activity).size() > 0);
    }

    @Test
    public void aNewArticleOpensInWebModeAfterTheFirstFailedToLoad() {
        // Reader mode is off for this test only; the finally block turns it back on so later tests
        // start in reader mode.
        ReaderModeConfig.setReaderMode(false);
        try {
            // The first intent names an article the stub does not have, so the first load fails;
            // newIntent then delivers article 1001 to the same activity.
            Intent first = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                    .putExtra("key_news_id", "no-such-article").putExtra("channel_id", "news");
            ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, first).setup();
            controller.newIntent(new Intent(first).putExtra("key_news_id", "1001"));
            final NewsDetailActivity activity = controller.get();
            // Pumps the main looper until the second article's content arrives; the web view must
            // then have loaded that article's own URL, which is web mode.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.newsContent != null;
                }
            });
            assertEquals(activity.newsContent.url, shadowOf(activity.webView).getLastLoadedUrl());
        } finally {
            ReaderModeConfig.setReaderMode(true);
        }
    }

    @Test
    public void fontSizeChosenOnOnePageIsUsedOnTheNext() {
        NewsDetailActivity first = open("1001");
        // The first page's size is read before the panel's up button raises it by one.
        int size = first.newsContent.fontSize;

        // The panel is built directly around the first page's content and adapter; clicking its up
        // container raises the size, which the second page must then read.
        new FontSizePanel(first, first.newsContent, first.adapter).findViewById(R.id.up_container).performClick();

        NewsDetailActivity second = open("1002");
        // Display item 0 of the second page holds its NewsContentJS; a font style of size + 1
        // there shows the choice outlived the first activity.
        assertEquals(size + 1, ((NewsContentJS) second.displayList.get(0).data).getFontStyle());
    }

    @Test
    public void postedCommentComesIntoTheListAndTheCountSentToTheFeed() throws Exception {
        signIn();
        final NewsDetailActivity activity = open("1001");
        // The count the detail screen broadcast when it opened; the post must raise it by exactly
        // one.
        int before = lastCommentCount();

        // send runs the comment input screen for this topic and returns its result intent.
        Intent result = send(new Intent().putExtra("key_post_id", activity.topicId), "A fair register at last");
        // The result is handed to the detail screen by hand, because send started the input screen
        // on its own and not from this activity.
        activity.onActivityResult(123, Activity.RESULT_OK, result);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return commentTexts(activity).contains("A fair register at last");
            }
        });
        assertEquals(before + 1, lastCommentCount());
    }

    @Test
    public void replyComesUnderItsComment() throws Exception {
        signIn();
        NewsDetailActivity detail = open("1001");
        // The id of the first comment row; the reply goes to it and the replies screen is opened
        // for it.
        String commentId = firstComment(detail).commentId;

        // The comment id and reply name extras make the input screen post a reply to that comment
        // instead of a new comment.
        send(new Intent().putExtra("key_post_id", detail.topicId).putExtra("key_comment_id", commentId)
                .putExtra("to_reply_name", firstComment(detail).replyerNickName), "Replying to you");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepliesActivity.class)
                .putExtra("key_post_id", detail.topicId).putExtra("key_comment_id", commentId);
        final RepliesActivity replies = Robolectric.buildActivity(RepliesActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return replyTexts(replies).contains("Replying to you");
            }
        });
        // the comment replied to heads the list
        assertEquals(commentId, ((RecentComment) replyRows(replies).get(0)).comments.commentId);
    }

    /**
     * Returns the comment of the first display item with view type 3, and fails the test if the
     * list has none.
     */
    private static com.fentedex.news.data.Comment firstComment(NewsDetailActivity activity) {
        for (ListItem item : activity.displayList) {
            if (item.viewType == 3) {
                return ((CommentItem) item.data).comment;
            }
        }
        throw new AssertionError("no comments");
    }

    /** Types the text into the comment input opened with these extras, sends it, returns its result. */
    private static Intent send(Intent extras, String text) throws Exception {
        // putExtras copies the caller's extras, so the same helper sends both new comments and
        // replies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentInputActivity.class).putExtras(extras);
        final CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.input_comment)).setText(text);
        input.findViewById(R.id.send_btn).performClick();
        // The input screen finishes itself after sending; waiting on isFinishing lets the server
        // call complete before the result is read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        Intent result = shadowOf(input).getResultIntent();
        // The send-succeeded flag must be true as well as the RESULT_OK code.
        assertTrue(result.getBooleanExtra("key_send_succeed", false));
        return result;
    }

    /**
     * Fails if no broadcast arrived; returns -1 when the count extra is absent, which makes the
     * caller's equality check fail.
     */
    private int lastCommentCount() {
        assertTrue("no comment count sent", broadcasts.size() > 0);
        Intent last = broadcasts.get(broadcasts.size() - 1);
        // The count must belong to article 1001, the one every test here opens.
        assertEquals("1001", last.getStringExtra("key_article_id"));
        return last.getIntExtra("key_comment_numbers", -1);
    }

    private static List<String> commentTexts(NewsDetailActivity activity) {
        List<String> texts = new ArrayList<>();
        for (ListItem item : activity.displayList) {
            if (item.viewType == 3) {
                texts.add(((CommentItem) item.data).comment.text);
            }
        }
        return texts;
    }

    /**
     * RepliesActivity keeps its rows in a private field named "replies"; reflection reads that
     * list as it stands, so renaming the field breaks this helper.
     */
    @SuppressWarnings("unchecked")
    private static List<CommentBaseData> replyRows(RepliesActivity activity) throws ReflectiveOperationException {
        Field field = RepliesActivity.class.getDeclaredField("replies");
        field.setAccessible(true);
        return (List<CommentBaseData>) field.get(activity);
    }

    /**
     * Only RecentComment rows carry comment text here; other row types in the list are skipped.
     */
    private static List<String> replyTexts(RepliesActivity activity) throws ReflectiveOperationException {
        List<String> texts = new ArrayList<>();
        for (CommentBaseData row : replyRows(activity)) {
            if (row instanceof RecentComment) {
                texts.add(((RecentComment) row).comments.text);
            }
        }
        return texts;
    }

    /** Opens the article and waits until its comment section is built. */
    static NewsDetailActivity open(String newsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("key_news_id", newsId).putExtra("channel_id", "news");
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        final NewsDetailActivity activity = controller.get();
        // Returns true once any display item has view type 3 or 7; waitFor fails the test if
        // neither comes within 15 seconds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ListItem item : activity.displayList) {
                    if (item.viewType == 3 || item.viewType == 7) {
                        return true;
                    }
                }
                return false;
            }
        });
        return activity;
    }

    /**
     * An exact 1080 by 4000 size lets the list bind rows far enough down to include the web view
     * row.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static String asset(Context context, String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        try (InputStream in = context.getAssets().open(path); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Checks the condition and, while it is false, idles the main looper and sleeps 10 ms, so
     * callbacks posted by background network work can run. After 15 seconds it throws
     * AssertionError. An AssertionError from the condition passes through as it is, and any other
     * exception is wrapped in one.
     */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the first seed user in as the app's sign-in stores it (AccountHelper.saveAccount). */
    static void signIn() throws Exception {
        ApiService api = ApiFactory.createService(ApiService.class);
        // Logs in through the API with the seed user's phone and the encrypted password, taking
        // both tokens from the response body.
        JsonObject login = api.login("2348030000001", CryptoUtils.encrypt("news1234")).execute().body().data;
        Context app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        // The account is named by the phone number, with its type from the app's string resource;
        // the refresh token becomes the account password and the access token is stored under
        // "access_token".
        Account account = new Account("2348030000001", app.getString(R.string.account_type));
        manager.addAccountExplicitly(account, login.get("refreshToken").getAsString(), null);
        manager.setAuthToken(account, "access_token", login.get("accessToken").getAsString());
        // commit writes the user id at once, before the helper is dropped and built again.
        app.getSharedPreferences("accountHelper", Context.MODE_PRIVATE).edit().putString("userId", "5001").commit();
        // the helper made during the login call read no user id; the next one reads it
        dropAccountHelper();
        // A non-null token from a fresh helper shows the stored sign-in is visible to the app.
        assertNotNull(AccountHelper.getInstance().fetchAuthToken());
    }

    /**
     * Sets AccountHelper's private static instance to null, so the next getInstance() builds a new
     * helper.
     */
    static void dropAccountHelper() throws ReflectiveOperationException {
        Field instance = AccountHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
