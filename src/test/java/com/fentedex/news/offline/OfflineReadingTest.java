/*
 * Runs offline reading end to end on the stub backend: the offline fragment hosted in a bare
 * AppCompatActivity, its download panel, the settings screen's result and the offline article
 * table reached through AppDatabase. Each test clears the database singleton and sets three
 * channels, then drives downloads by clicks. It waits, pumping the main looper, until the stored
 * article ids equal the ids the server returns for the same channel and count. The first test also
 * opens a stored article with the network off. The second feeds the settings screen's choice to
 * the update button. The third checks that a second download replaces rows and that the channel
 * list's fifth row opens the whole channel.
 */
package com.fentedex.news.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.newsdetail.types.NewsContentJS;
import com.fentedex.news.storage2.PrefsProvider;
import com.transsnet.news.more.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Offline reading: channels chosen in the download panel or the settings screen are
 * downloaded into the offline table and open from it with the network off.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The database singleton outlives the Application of the previous test.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static instance null, the next getInstance() opens a database for the current
        // test's Application.
        instance.set(null, null);
        // The panel's chips follow this order, index 0 news, 1 football, 2 entertainment, and the
        // clicks in every test depend on it.
        ChannelItem.setChannelItems(new ArrayList<>(Arrays.asList(
                new ChannelData("news", "News", true, null),
                new ChannelData("football", "Football", false, null),
                new ChannelData("entertainment", "Entertainment", false, null))));
    }

    @Test
    public void chosenChannelsAreDownloadedAndOpenWithTheNetworkOff() throws Exception {
        OfflineSubFragment fragment = show();
        final DownloadPanel panel = fragment.getView().findViewById(R.id.download_panel);
        // nothing stored yet: the panel offers the download
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getVisibility() == View.VISIBLE;
            }
        });

        // the first two channels come chosen; swap football for entertainment
        FlowLayout channels = panel.findViewById(R.id.offline_channel_tags);
        // Clicking index 1 drops football and index 2 adds entertainment, leaving news and
        // entertainment.
        channels.getChildAt(1).performClick();
        channels.getChildAt(2).performClick();
        panel.findViewById(R.id.offline_download_btn).performClick();

        final Set<String> expected = new HashSet<>();
        // Ten per channel matches the unit the panel saves by default, as the assert on the saved
        // unit of 10 below confirms.
        expected.addAll(serverIds("news", 10));
        expected.addAll(serverIds("entertainment", 10));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedIds().equals(expected);
            }
        });
        // The choice is saved as a comma-joined id list in panel order, plus the per-channel
        // article count, under these exact key names.
        assertEquals("news,entertainment", PrefsProvider.getAppPreferences().getString("settings_channel_list", null));
        assertEquals(10, PrefsProvider.getAppPreferences().getInt("settins_channel_article_unit", 0));
        for (Article article : AppDatabase.getInstance().offlineArticleListDao.loadAll()) {
            assertFalse(article.articleTitle.isEmpty());
            assertFalse(article.body.isEmpty());
            assertTrue(article.channelName.equals("News") || article.channelName.equals("Entertainment"));
        }

        // a later start with the network off lists the stored articles and opens them offline
        ConnectivityManager connectivity = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, so the
        // fragment built next must list from the table.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final OfflineSubFragment later = show();
        final RecyclerView list = later.getView().findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        // The first row carries its channel's title, and news comes first.
        TextView header = list.getChildAt(0).findViewById(R.id.channel_title);
        assertEquals("News", header.getText().toString());
        list.getChildAt(0).findViewById(R.id.content).performClick();

        Intent opened = shadowOf(later.getActivity()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("key_offline_mode", false));
        // the detail screen finds the stored row by the id it is given
        String newsId = opened.getStringExtra("key_news_id");
        // Exactly one row must have that id, so the detail screen's lookup by id finds a single
        // article.
        List<Article> rows = AppDatabase.getInstance().offlineArticleListDao.queryBuilder()
                .where(OfflineArticleListDao.Properties.articleId.eq(newsId)).list();
        assertEquals(1, rows.size());
        final Article stored = rows.get(0);
        assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString(), stored.articleTitle);

        // The same intent, offline flag included, starts the detail screen.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        final RecyclerView detailList = detail.findViewById(R.id.detail_recycler_view);
        // Layout runs inside the wait so the web view row is bound once content arrives; the
        // "NewsContent" interface is present only then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layOut(detailList);
                WebView web = detailList.findViewById(R.id.news_detail_web);
                return web != null && shadowOf(web).getJavascriptInterface("NewsContent") != null;
            }
        });
        WebView web = detailList.findViewById(R.id.news_detail_web);
        NewsContentJS content = (NewsContentJS) shadowOf(web).getJavascriptInterface("NewsContent");
        assertEquals(stored.articleTitle, content.getTitle());
        assertEquals(stored.body, content.getBody());
        // Opening the article must mark its row read; the flag is written later, so this polls the
        // table.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDatabase.getInstance().offlineArticleListDao.queryBuilder()
                        .where(OfflineArticleListDao.Properties.articleId.eq(stored.articleId)).list().get(0).isRed;
            }
        });
    }

    /**
     * An exact 1080 by 10000 size lets the list bind every row the test inspects.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 10000);
    }

    @Test
    public void updateButtonDownloadsWhatTheSettingsScreenChose() throws Exception {
        // the settings screen, as the offline screen's settings button opens it
        ArrayList<OfflineArticle> all = new ArrayList<>();
        // Builds the channel extra from the three channels set in setUp, with the channel id as
        // label and the name as text.
        for (ChannelData data : ChannelItem.getChannelItems()) {
            OfflineArticle item = new OfflineArticle();
            item.label = data.channelId;
            item.text = data.channelName;
            all.add(item);
        }
        Intent intent = new Intent(App.instance, OfflineSettingsActivity.class).putParcelableArrayListExtra("key_channel_list", all);
        ActivityController<OfflineSettingsActivity> settings = Robolectric.buildActivity(OfflineSettingsActivity.class, intent).setup();
        DownloadPanel panel = settings.get().findViewById(R.id.download_panel);
        FlowLayout channels = panel.findViewById(R.id.offline_channel_tags);
        // Clicking index 0 drops news, leaving only football; index 1 of the unit tags picks the
        // unit that the twenty articles expected below match.
        channels.getChildAt(0).performClick();
        ((FlowLayout) panel.findViewById(R.id.offline_unit_tags)).getChildAt(1).performClick();
        panel.findViewById(R.id.offline_download_btn).performClick();
        // The settings screen's download button returns RESULT_OK with the chosen channels in
        // "key_selected_list".
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        ArrayList<OfflineArticle> chosen = shadowOf(settings.get()).getResultIntent().getParcelableArrayListExtra("key_selected_list");
        assertEquals(1, chosen.size());
        assertEquals("football", chosen.get(0).label);

        // a later start downloads that choice from the update button
        final OfflineSubFragment fragment = show();
        // The update button downloads the saved choice: one channel of twenty articles.
        fragment.getView().findViewById(R.id.update_btn).performClick();
        final Set<String> expected = new HashSet<>(serverIds("football", 20));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait also requires the progress view to be hidden, so the text read below is
                // the final one.
                return storedIds().equals(expected)
                        && fragment.getView().findViewById(R.id.progress_container).getVisibility() == View.GONE;
            }
        });
        // one channel of twenty articles
        TextView progress = fragment.getView().findViewById(R.id.progress_tv);
        // The progress text ends with the total, one channel times twenty.
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("/20"));
    }

    @Test
    public void fifthRowOfAChannelOpensTheWholeChannel() throws Exception {
        final OfflineSubFragment fragment = show();
        final DownloadPanel panel = fragment.getView().findViewById(R.id.download_panel);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getVisibility() == View.VISIBLE;
            }
        });
        FlowLayout channels = panel.findViewById(R.id.offline_channel_tags);
        // only news
        channels.getChildAt(1).performClick();
        // perRun is the number of ids the server returns for news at ten; each run stores that
        // many rows.
        final int perRun = serverIds("news", 10).size();
        // two runs list the channel's articles twice, more than the five rows a channel shows
        for (int run = 1; run <= 2; run++) {
            // Row ids keep counting up across runs: after run 1 the newest id is perRun, after run
            // 2 it is 2 * perRun (10, then 20 when the server returns ten). Seeing that id as the
            // newest row tells the wait the run has finished.
            final long lastId = perRun * run;
            if (run == 1) {
                // The first run uses the panel's download button, shown while nothing is stored;
                // the second uses the update button.
                panel.findViewById(R.id.offline_download_btn).performClick();
            } else {
                fragment.getView().findViewById(R.id.update_btn).performClick();
            }
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<Article> rows = AppDatabase.getInstance().offlineArticleListDao.queryBuilder()
                            .orderDesc(OfflineArticleListDao.Properties.id).list();
                    return fragment.getView().findViewById(R.id.progress_container).getVisibility() == View.GONE
                            && !rows.isEmpty() && rows.get(0).id == lastId;
                }
            });
        }
        // the articles downloaded again replaced their rows (ARTICLE_ID is unique)
        assertEquals(perRun, AppDatabase.getInstance().offlineArticleListDao.count());
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        layOut(list);
        // The channel shows five rows even though it has more articles, and the fifth carries the
        // view-all text.
        assertEquals(5, list.getChildCount());
        TextView viewAll = list.getChildAt(4).findViewById(R.id.view_all_tv);
        assertTrue(viewAll.isShown());
        viewAll.performClick();

        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(OfflineArticleListActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent builds the full list screen, titled with the channel's name.
        final OfflineArticleListActivity all = Robolectric.buildActivity(OfflineArticleListActivity.class, intent).setup().get();
        assertEquals("News", all.getTitle().toString());
        final RecyclerView allList = all.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds every stored article of the channel, perRun of
                // them.
                return allList.getAdapter() != null && allList.getAdapter().getItemCount() == perRun;
            }
        });
        layOut(allList);
        allList.getChildAt(0).findViewById(R.id.content).performClick();
        all.finish();
        // an article was read there, so the offline screen redraws its read marks
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
    }

    /**
     * Hosts a new fragment in a bare AppCompatActivity; commitNow attaches it at once and the idle
     * runs posted work, so getView() is ready for the caller.
     */
    private OfflineSubFragment show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OfflineSubFragment fragment = new OfflineSubFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Asks the stub, through the app's API service, for the same channel and count the app
     * downloads. The list must not be empty, or the equality waits could pass with nothing stored.
     */
    private static List<String> serverIds(String channelId, int count) throws IOException {
        BaseResponse<List<ListArticle>> body = ApiFactory.createService(ApiService.class)
                .getOfflineArticles(channelId, count).execute().body();
        List<String> ids = new ArrayList<>();
        for (ListArticle article : body.data) {
            ids.add(article.id);
        }
        assertFalse(ids.isEmpty());
        return ids;
    }

    /**
     * Collects the article id of every stored row as a set, so row order and duplicates do not
     * matter.
     */
    private static Set<String> storedIds() {
        Set<String> ids = new HashSet<>();
        for (Article article : AppDatabase.getInstance().offlineArticleListDao.loadAll()) {
            ids.add(article.articleId);
        }
        return ids;
    }

    /**
     * Idles the main looper before each check and fails after ten seconds; exceptions from the
     * condition propagate unwrapped.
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
