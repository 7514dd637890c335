/*
 * Registers the five DAO classes against one database at schema version 1 and hands out sessions
 * built from the resulting config map. The nested open helper creates all five tables when a new
 * database file is made. Each session then works from its own copies of those configs.
 */
package com.fentedex.news.db.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ArticleDetailDao.class);
        registerDaoClass(CachedListArticleDao.class);
        registerDaoClass(OfflineArticleDao.class);
        registerDaoClass(OfflineArticleListDao.class);
        registerDaoClass(VideoDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session loading the same key twice returns
     * the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name) {
            // SCHEMA_VERSION is the number the platform open helper compares with the stored one
            // to decide between creating and upgrading.
            super(context, name, SCHEMA_VERSION);
        }

        // Creates all tables of a new database.
        @Override
        public void onCreate(Database db) {
            ArticleDetailDao.createTable(db, false);
            CachedListArticleDao.createTable(db, false);
            OfflineArticleDao.createTable(db, false);
            OfflineArticleListDao.createTable(db, false);
            VideoDao.createTable(db, false);
        }
    }
}
