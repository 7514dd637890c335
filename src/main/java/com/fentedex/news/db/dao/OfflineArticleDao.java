package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.OfflineArticle;

import org.a.a.a.c_2;
import org.a.a.f;

/**
 * Maps OfflineArticle entities to the OFFLINE_ARTICLE table, keyed by the Long row id stored in
 * "_id".
 */
public class OfflineArticleDao extends org.a.a.a_2<OfflineArticle, Long> {
    public static final String TABLENAME = "OFFLINE_ARTICLE";
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in b(Cursor) and one less than the bind
     * index. Each column name must match createTable. Reordering a property means changing all
     * three places together.
     */
    public static class Properties {
        public static final f id = new f(0, Long.class, "id", true, "_id");
        public static final f articleId = new f(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final f articleTitle = new f(2, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public static final f articleContent = new f(3, String.class, "articleContent", false, "ARTICLE_CONTENT");
        public static final f originUrl = new f(4, String.class, "originUrl", false, "ORIGIN_URL");
        public static final f source = new f(5, String.class, "source", false, "SOURCE");
        public static final f releaseTime = new f(6, String.class, "releaseTime", false, "RELEASE_TIME");
        /**
         * This is a primitive long, so the column is NOT NULL and is read without a null check.
         */
        public static final f updateTime = new f(7, Long.TYPE, "updateTime", false, "UPDATE_TIME");
    }

    // Reads the row id from the first column.
    @Override
    public Long a(Cursor cursor) {
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public OfflineArticle b(Cursor cursor) {
        // Nullable columns go through isNull so that SQL NULL stays null instead of becoming 0 or
        // "". Column 7 (updateTime) is NOT NULL and is read directly.
        return new OfflineArticle(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.getLong(7));
    }

    @Override
    protected void a(SQLiteStatement sQLiteStatement, OfflineArticle offlineArticle) {
        // Null fields are skipped rather than bound, so earlier bindings must be cleared first.
        // Otherwise a previous entity's values would be written in their place. Cleared parameters
        // bind as NULL.
        sQLiteStatement.clearBindings();
        Long id = offlineArticle.id;
        // A null id leaves "_id" NULL, which lets SQLite assign the next AUTOINCREMENT row id.
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String articleId = offlineArticle.articleId;
        if (articleId != null) {
            sQLiteStatement.bindString(2, articleId);
        }
        String articleTitle = offlineArticle.articleTitle;
        if (articleTitle != null) {
            sQLiteStatement.bindString(3, articleTitle);
        }
        String articleContent = offlineArticle.articleContent;
        if (articleContent != null) {
            sQLiteStatement.bindString(4, articleContent);
        }
        String originUrl = offlineArticle.originUrl;
        if (originUrl != null) {
            sQLiteStatement.bindString(5, originUrl);
        }
        String source = offlineArticle.source;
        if (source != null) {
            sQLiteStatement.bindString(6, source);
        }
        String releaseTime = offlineArticle.releaseTime;
        if (releaseTime != null) {
            sQLiteStatement.bindString(7, releaseTime);
        }
        sQLiteStatement.bindLong(8, offlineArticle.updateTime);
    }

    @Override
    protected void a(c_2 stmt, OfflineArticle entity) {
        // This mirrors the SQLiteStatement binding above through c_2, and both must keep identical
        // indexes.
        stmt.c();
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id.longValue());
        }
        String articleId = entity.articleId;
        if (articleId != null) {
            stmt.a(2, articleId);
        }
        String articleTitle = entity.articleTitle;
        if (articleTitle != null) {
            stmt.a(3, articleTitle);
        }
        String articleContent = entity.articleContent;
        if (articleContent != null) {
            stmt.a(4, articleContent);
        }
        String originUrl = entity.originUrl;
        if (originUrl != null) {
            stmt.a(5, originUrl);
        }
        String source = entity.source;
        if (source != null) {
            stmt.a(6, source);
        }
        String releaseTime = entity.releaseTime;
        if (releaseTime != null) {
            stmt.a(7, releaseTime);
        }
        stmt.a(8, entity.updateTime);
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long a(OfflineArticle offlineArticle) {
        return offlineArticle != null ? offlineArticle.id : null;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long a(OfflineArticle entity, long rowId) {
        // The entity keeps the key assigned on insert, so a(OfflineArticle) returns it from then
        // on.
        entity.id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    // Attaches the entity to this session.
    @Override
    protected void b(OfflineArticle entity) {
        super.b(entity);
        entity.daoSession = this.daoSession;
        // Without a session, the entity gets no dao reference.
        entity.dao = this.daoSession != null ? this.daoSession.offlineArticleDao : null;
    }

    public OfflineArticleDao(org.a.a.c.a_2 aVar, DaoSession daoSession) {
        super(aVar, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String str;
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        // The flag applies to both the table and the index. With false, running this on a database
        // that already has the table fails.
        db.a("CREATE TABLE " + str + "\"OFFLINE_ARTICLE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ARTICLE_ID\" TEXT,\"ARTICLE_TITLE\" TEXT,\"ARTICLE_CONTENT\" TEXT,\"ORIGIN_URL\" TEXT,\"SOURCE\" TEXT,\"RELEASE_TIME\" TEXT,\"UPDATE_TIME\" INTEGER NOT NULL );");
        // ARTICLE_ID is unique, so a second row with the same non-null articleId fails to insert.
        // SQLite still allows any number of NULLs.
        db.a("CREATE UNIQUE INDEX " + str + "IDX_OFFLINE_ARTICLE_ARTICLE_ID ON \"OFFLINE_ARTICLE\" (\"ARTICLE_ID\" ASC);");
    }

    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        db.a("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ARTICLE\"");
    }
}
