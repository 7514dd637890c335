package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.Article;

import org.a.a.a.c_2;
import org.a.a.f;

/**
 * Stores Article entities in OFFLINE_ARTICLE_LIST. The session registers this DAO for
 * Article.class, so the entity name differs from the table name.
 */
public class OfflineArticleListDao extends org.a.a.a_2<Article, Long> {
    public static final String TABLENAME = "OFFLINE_ARTICLE_LIST";
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in b(Cursor) and one less than the bind
     * index. Column names must match createTable. Reordering a property means changing all three
     * places together.
     */
    public static class Properties {
        public static final f id = new f(0, Long.class, "id", true, "_id");
        public static final f articleId = new f(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final f channelName = new f(2, String.class, "channelName", false, "CHANNEL_NAME");
        public static final f body = new f(3, String.class, "body", false, "BODY");
        public static final f channelId = new f(4, String.class, "channelId", false, "CHANNEL_ID");
        public static final f articleTitle = new f(5, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public static final f originUrl = new f(6, String.class, "originUrl", false, "ORIGIN_URL");
        public static final f source = new f(7, String.class, "source", false, "SOURCE");
        public static final f releaseTime = new f(8, String.class, "releaseTime", false, "RELEASE_TIME");
        /**
         * This is a primitive long in a NOT NULL column, so it is always bound and never
         * null-checked.
         */
        public static final f updateTime = new f(9, Long.TYPE, "updateTime", false, "UPDATE_TIME");
        public static final f logoImgUrl = new f(10, String.class, "logoImgUrl", false, "LOGO_IMG_URL");
        /**
         * The boolean is stored as INTEGER 0 or 1 in a NOT NULL column.
         */
        public static final f isRed = new f(11, Boolean.TYPE, "isRed", false, "IS_RED");
    }

    // Reads the row id from the first column.
    @Override
    public Long a(Cursor cursor) {
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public Article b(Cursor cursor) {
        // Nullable columns go through isNull so that NULL stays null. Columns 9 and 11 are NOT
        // NULL and are read directly. For column 11, any non-zero value reads as true, so 2 gives
        // true.
        return new Article(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.isNull(7) ? null : cursor.getString(7),
                cursor.isNull(8) ? null : cursor.getString(8),
                cursor.getLong(9),
                cursor.isNull(10) ? null : cursor.getString(10),
                cursor.getShort(11) != 0);
    }

    @Override
    protected void a(SQLiteStatement sQLiteStatement, Article article) {
        // Null fields are skipped rather than bound, so clearing first keeps a previous entity's
        // values from being written. Cleared parameters bind as NULL.
        sQLiteStatement.clearBindings();
        Long id = article.id;
        // A null id leaves "_id" NULL, which lets SQLite assign the next AUTOINCREMENT row id.
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String articleId = article.articleId;
        if (articleId != null) {
            sQLiteStatement.bindString(2, articleId);
        }
        String channelName = article.channelName;
        if (channelName != null) {
            sQLiteStatement.bindString(3, channelName);
        }
        String body = article.body;
        if (body != null) {
            sQLiteStatement.bindString(4, body);
        }
        String channelId = article.channelId;
        if (channelId != null) {
            sQLiteStatement.bindString(5, channelId);
        }
        String articleTitle = article.articleTitle;
        if (articleTitle != null) {
            sQLiteStatement.bindString(6, articleTitle);
        }
        String originUrl = article.originUrl;
        if (originUrl != null) {
            sQLiteStatement.bindString(7, originUrl);
        }
        String source = article.source;
        if (source != null) {
            sQLiteStatement.bindString(8, source);
        }
        String releaseTime = article.releaseTime;
        if (releaseTime != null) {
            sQLiteStatement.bindString(9, releaseTime);
        }
        sQLiteStatement.bindLong(10, article.updateTime);
        String logoImgUrl = article.logoImgUrl;
        if (logoImgUrl != null) {
            sQLiteStatement.bindString(11, logoImgUrl);
        }
        // true is bound as 1 and false as 0, matching the read in b(Cursor).
        sQLiteStatement.bindLong(12, article.isRed ? 1 : 0);
    }

    @Override
    protected void a(c_2 stmt, Article entity) {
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
        String channelName = entity.channelName;
        if (channelName != null) {
            stmt.a(3, channelName);
        }
        String body = entity.body;
        if (body != null) {
            stmt.a(4, body);
        }
        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.a(5, channelId);
        }
        String articleTitle = entity.articleTitle;
        if (articleTitle != null) {
            stmt.a(6, articleTitle);
        }
        String originUrl = entity.originUrl;
        if (originUrl != null) {
            stmt.a(7, originUrl);
        }
        String source = entity.source;
        if (source != null) {
            stmt.a(8, source);
        }
        String releaseTime = entity.releaseTime;
        if (releaseTime != null) {
            stmt.a(9, releaseTime);
        }
        stmt.a(10, entity.updateTime);
        String logoImgUrl = entity.logoImgUrl;
        if (logoImgUrl != null) {
            stmt.a(11, logoImgUrl);
        }
        stmt.a(12, entity.isRed ? 1L : 0L);
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long a(Article article) {
        if (article != null) {
            return article.id;
        }
        return null;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long a(Article entity, long rowId) {
        // The entity keeps the key assigned on insert, so a(Article) returns it from then on.
        entity.id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    // Attaches the entity to this session.
    @Override
    protected void b(Article entity) {
        super.b(entity);
        entity.daoSession = this.daoSession;
        // Without a session, the entity gets no dao reference.
        entity.dao = this.daoSession != null ? this.daoSession.offlineArticleListDao : null;
    }

    public OfflineArticleListDao(org.a.a.c.a_2 aVar, DaoSession daoSession) {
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
        // The flag applies to both the table and the index. With false, this fails on a database
        // that already has the table.
        db.a("CREATE TABLE " + str + "\"OFFLINE_ARTICLE_LIST\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ARTICLE_ID\" TEXT,\"CHANNEL_NAME\" TEXT,\"BODY\" TEXT,\"CHANNEL_ID\" TEXT,\"ARTICLE_TITLE\" TEXT,\"ORIGIN_URL\" TEXT,\"SOURCE\" TEXT,\"RELEASE_TIME\" TEXT,\"UPDATE_TIME\" INTEGER NOT NULL ,\"LOGO_IMG_URL\" TEXT,\"IS_RED\" INTEGER NOT NULL );");
        // ARTICLE_ID is unique, so a duplicate non-null articleId fails to insert. Multiple NULLs
        // are allowed.
        db.a("CREATE UNIQUE INDEX " + str + "IDX_OFFLINE_ARTICLE_LIST_ARTICLE_ID ON \"OFFLINE_ARTICLE_LIST\" (\"ARTICLE_ID\" ASC);");
    }

    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        db.a("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ARTICLE_LIST\"");
    }
}
