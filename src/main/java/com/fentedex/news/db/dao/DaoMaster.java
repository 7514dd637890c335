package com.fentedex.news.db.dao;

import android.content.Context;

import org.a.a.b.d_2;

/**
 * Registers each DAO class. DaoSession looks up every config by class, so a DAO left out here
 * makes its constructor fail.
 */
public final class DaoMaster extends org.a.a.b_2 {
    public DaoMaster(org.a.a.a.a_2 db) {
        super(db);
        a(ArticleDetailDao.class);
        a(CachedListArticleDao.class);
        a(OfflineArticleDao.class);
        a(OfflineArticleListDao.class);
        a(VideoDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(this.a, d_2.Session, this.c);
    }

    public static abstract class DatabaseOpenHelper extends org.a.a.a.b_2 {
        public DatabaseOpenHelper(Context context, String name) {
            super(context, name);
        }

        // Creates all tables of a new database.
        @Override
        public void a(org.a.a.a.a_2 db) {
            // Tables are created without IF NOT EXISTS, so this only succeeds on a database that
            // has none of them yet.
            ArticleDetailDao.createTable(db, false);
            CachedListArticleDao.createTable(db, false);
            OfflineArticleDao.createTable(db, false);
            OfflineArticleListDao.createTable(db, false);
            VideoDao.createTable(db, false);
        }
    }
}
