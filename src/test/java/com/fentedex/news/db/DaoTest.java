/*
 * Opens a greenDAO session on a SQLite file for each test and uses its DAOs directly, with no app
 * code in between. Writes are followed by detachAll, so reads come back through SQL and show what
 * the table kept, including nullable columns left unset. One test covers the video cache by video
 * id, one the offline article list by channel and key order plus an update, and one the unique
 * articleId.
 */
package com.fentedex.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.fentedex.news.db.dao.DaoMaster;
import com.fentedex.news.db.dao.DaoSession;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.dao.VideoDao;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.db.entity.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The greenDAO tables behind the video cache and offline reading, on SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoTest {
    private DaoSession session;

    @Before
    public void open() {
        // Robolectric gives each test a fresh application, so test.db starts empty and row counts
        // start from zero.
        DaoMaster.DatabaseOpenHelper helper = new DaoMaster.DatabaseOpenHelper(RuntimeEnvironment.getApplication(), "test.db") {
        };
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @Test
    public void videoCacheStoresFindsAndDeletesByVideoId() {
        VideoDao dao = session.videoDao;
        Video video = new Video();
        video.videoId = "v1";
        video.videoTitle = "Goal";
        video.videoCoverUrls = "a.jpg;b.jpg;";
        video.videoLikeNum = 7L;
        video.videoHeight = 720;
        video.videoWidth = 1280;
        dao.insert(video);
        Video other = new Video();
        other.videoId = "v2";
        dao.insert(other);
        // buildCount counts rows in SQL rather than loaded entities.
        assertEquals(2L, dao.queryBuilder().buildCount().count());
        // Reads below come from the table, not from the session's identity scope.
        dao.detachAll();

        List<Video> found = dao.queryBuilder().where(VideoDao.Properties.videoId.eq("v1")).list();
        assertEquals(1, found.size());
        Video read = found.get(0);
        assertEquals("Goal", read.videoTitle);
        assertEquals("a.jpg;b.jpg;", read.videoCoverUrls);
        assertEquals(Long.valueOf(7L), read.videoLikeNum);
        // The comment count was never set and comes back null, not zero.
        assertNull(read.videoCommentNum);
        assertEquals(720, read.videoHeight);
        assertEquals(1280, read.videoWidth);

        // delete removes only this row, so the other video is left.
        dao.delete(read);
        assertEquals(1, dao.queryBuilder().list().size());
        dao.deleteAll();
        assertEquals(0L, dao.queryBuilder().buildCount().count());
    }

    @Test
    public void offlineArticleIsListedPerChannelInIdOrderAndMarkedRead() {
        OfflineArticleListDao dao = session.offlineArticleListDao;
        // A null key lets SQLite assign one; keys grow in insert order, which the id ordering
        // below relies on.
        dao.insert(new Article(null, "a1", "Sport", "<p>1</p>", "c1", "First", "http://o/1", "Daily", "t", 5L, "l.png", false));
        dao.insert(new Article(null, "a2", "Sport", "<p>2</p>", "c1", "Second", null, null, null, 6L, null, false));
        dao.insert(new Article(null, "a3", "News", "<p>3</p>", "c2", "Third", null, null, null, 7L, null, false));
        dao.detachAll();

        List<Article> sport = dao.queryBuilder().where(OfflineArticleListDao.Properties.channelId.eq("c1"))
                .orderAsc(OfflineArticleListDao.Properties.id).list();
        assertEquals(2, sport.size());
        assertEquals("a1", sport.get(0).articleId);
        assertEquals("First", sport.get(0).articleTitle);
        assertEquals(5L, sport.get(0).updateTime);
        assertEquals("l.png", sport.get(0).logoImgUrl);
        assertFalse(sport.get(0).isRed);

        Article article = sport.get(0);
        article.isRed = true;
        // update writes by key; detachAll again so the re-read shows the stored flag.
        dao.update(article);
        dao.detachAll();
        Article reread = dao.queryBuilder().where(OfflineArticleListDao.Properties.articleId.eq("a1")).list().get(0);
        assertTrue(reread.isRed);
    }

    @Test
    public void sameArticleIdCannotBeStoredTwice() {
        OfflineArticleListDao dao = session.offlineArticleListDao;
        // A second row with the same articleId is refused by SQLite with
        // SQLiteConstraintException; if the insert succeeds, fail ends the test.
        dao.insert(new Article(null, "a1", null, null, "c1", null, null, null, null, 0L, null, false));
        try {
            dao.insert(new Article(null, "a1", null, null, "c1", null, null, null, null, 0L, null, false));
            fail("duplicate articleId stored");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
