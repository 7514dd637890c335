/*
 * Builds one greenDAO session over the news.db file on first use and keeps it for the app's
 * lifetime. getInstance creates it lazily with the application object as context. The constructor
 * opens the database for writing and copies the session's five DAOs into final fields, so callers
 * reach them without going through daoSession.
 */
package com.fentedex.news.db;

import android.content.Context;

import com.fentedex.news.App;
import com.fentedex.news.db.dao.ArticleDetailDao;
import com.fentedex.news.db.dao.CachedListArticleDao;
import com.fentedex.news.db.dao.DaoMaster;
import com.fentedex.news.db.dao.DaoSession;
import com.fentedex.news.db.dao.OfflineArticleDao;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.dao.VideoDao;

/**
 * Opens the app's greenDAO database once and exposes the DAOs of its session.
 */
public final class AppDatabase {
    static final String DB_NAME = "news.db";

    private static AppDatabase instance;

    public final DaoSession daoSession;
    public final ArticleDetailDao articleDetailDao;
    public final CachedListArticleDao cachedListArticleDao;
    public final OfflineArticleDao offlineArticleDao;
    public final OfflineArticleListDao offlineArticleListDao;
    public final VideoDao videoDao;

    /**
     * Package-private, so code outside the package goes through getInstance and shares the one
     * session.
     */
    AppDatabase(Context context) {
        DaoMaster.DatabaseOpenHelper helper = new DaoMaster.DatabaseOpenHelper(context, DB_NAME) {
        };
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        articleDetailDao = daoSession.articleDetailDao;
        cachedListArticleDao = daoSession.cachedListArticleDao;
        offlineArticleDao = daoSession.offlineArticleDao;
        offlineArticleListDao = daoSession.offlineArticleListDao;
        videoDao = daoSession.videoDao;
    }

    /**
     * Synchronized, so two threads making the first call still get the same instance.
     */
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase(App.instance);
        }
        return instance;
    }
}
