/*
 * Maps Article entities to rows of the OFFLINE_ARTICLE_LIST table. It works the same way
 * OfflineArticleDao does for its own table, but with twelve columns, including channel fields, a
 * logo URL and a boolean flag. The Properties ordinals set both the cursor column read and the
 * statement index written, which is ordinal plus one. Inserts copy the generated row id back to
 * the Article, and attachEntity links loaded entities to the session and to offlineArticleListDao.
 * createTable also builds a unique index on ARTICLE_ID.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.Article;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class OfflineArticleListDao extends AbstractDao<Article, Long> {
    /**
     * createTable and dropTable spell this same name in their SQL.
     */
    public static final String TABLENAME = "OFFLINE_ARTICLE_LIST";
    /**
     * Null when the DAO is built without a session; attachEntity then leaves the entity's dao
     * null.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in readEntity and one less than the bind
     * index. Column names must match createTable. Reordering a property means changing all three
     * places together.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property articleId = new Property(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final Property channelName = new Property(2, String.class, "channelName", false, "CHANNEL_NAME");
        public static final Property body = new Property(3, String.class, "body", false, "BODY");
        public static final Property channelId = new Property(4, String.class, "channelId", false, "CHANNEL_ID");
        public static final Property articleTitle = new Property(5, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public static final Property originUrl = new Property(6, String.class, "originUrl", false, "ORIGIN_URL");
        public static final Property source = new Property(7, String.class, "source", false, "SOURCE");
        public static final Property releaseTime = new Property(8, String.class, "releaseTime", false, "RELEASE_TIME");
        /**
         * updateTime sits at ordinal 9, between releaseTime and logoImgUrl, so it binds at index
         * 10 and reads from column offset plus 9.
         */
        public static final Property updateTime = new Property(9, Long.TYPE, "updateTime", false, "UPDATE_TIME");
        public static final Property logoImgUrl = new Property(10, String.class, "logoImgUrl", false, "LOGO_IMG_URL");
        /**
         * A primitive boolean kept in the NOT NULL INTEGER column IS_RED as 0 or 1.
         */
        public static final Property isRed = new Property(11, Boolean.TYPE, "isRed", false, "IS_RED");
    }

    // Reads the row id from the first column.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor, and the key is always its
        // first column.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinals 0 to 11. updateTime and isRed are read without
        // null checks because their columns are NOT NULL.
        return new Article(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getLong(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.getShort(offset + 11) != 0);
    }

    @Override
    protected void readEntity(Cursor cursor, Article entity, int offset) {
        // Refills an existing Article in place with the same mapping as the constructing
        // readEntity.
        entity.id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        entity.articleId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.channelName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.body = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.channelId = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.articleTitle = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.originUrl = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.source = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.releaseTime = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.updateTime = cursor.getLong(offset + 9);
        entity.logoImgUrl = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        // Any non-zero short reads as true: 1 gives true, 0 gives false, and a stored 2 would also
        // give true.
        entity.isRed = cursor.getShort(offset + 11) != 0;
    }

    @Override
    protected void bindValues(SQLiteStatement sQLiteStatement, Article article) {
        // Clearing first keeps an earlier entity's values from surviving in slots skipped for null
        // fields, so those columns become NULL.
        sQLiteStatement.clearBindings();
        Long id = article.id;
        if (id != null) {
            // A null id leaves _id as NULL, so SQLite picks a new row id, which
            // updateKeyAfterInsert writes back.
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String articleId = article.articleId;
        if (articleId != null) {
            // Index 2 is ordinal 1 plus one. An articleId already present in another row makes a
            // plain insert fail under the unique index.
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
        // updateTime is always bound at index 10, because its column is NOT NULL.
        sQLiteStatement.bindLong(10, article.updateTime);
        String logoImgUrl = article.logoImgUrl;
        if (logoImgUrl != null) {
            // logoImgUrl binds at 11 after updateTime, following ordinal 10 rather than the order
            // of the string fields above.
            sQLiteStatement.bindString(11, logoImgUrl);
        }
        // true is bound as 1 and false as 0, matching the read in readEntity(Cursor, int).
        sQLiteStatement.bindLong(12, article.isRed ? 1 : 0);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Article entity) {
        // This mirrors the SQLiteStatement binding above through DatabaseStatement, and both must keep identical
        // indexes.
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String articleId = entity.articleId;
        if (articleId != null) {
            stmt.bindString(2, articleId);
        }
        String channelName = entity.channelName;
        if (channelName != null) {
            stmt.bindString(3, channelName);
        }
        String body = entity.body;
        if (body != null) {
            stmt.bindString(4, body);
        }
        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.bindString(5, channelId);
        }
        String articleTitle = entity.articleTitle;
        if (articleTitle != null) {
            stmt.bindString(6, articleTitle);
        }
        String originUrl = entity.originUrl;
        if (originUrl != null) {
            stmt.bindString(7, originUrl);
        }
        String source = entity.source;
        if (source != null) {
            stmt.bindString(8, source);
        }
        String releaseTime = entity.releaseTime;
        if (releaseTime != null) {
            stmt.bindString(9, releaseTime);
        }
        stmt.bindLong(10, entity.updateTime);
        String logoImgUrl = entity.logoImgUrl;
        if (logoImgUrl != null) {
            stmt.bindString(11, logoImgUrl);
        }
        // Uses 1L and 0L, the same values the SQLiteStatement variant binds at index 12.
        stmt.bindLong(12, entity.isRed ? 1L : 0L);
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(Article article) {
        // A null Article returns null rather than throwing.
        if (article != null) {
            return article.id;
        }
        return null;
    }

    @Override
    protected boolean hasKey(Article entity) {
        // Only the id decides: an Article with a null id counts as having no key.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long updateKeyAfterInsert(Article entity, long rowId) {
        // The entity keeps the key assigned on insert, so getKey(Article) returns it from then on.
        entity.id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    // Attaches the entity to this session.
    @Override
    protected void attachEntity(Article entity) {
        // super runs before the session fields are set. With a null session, both daoSession and
        // dao end up null on the entity.
        super.attachEntity(entity);
        entity.daoSession = this.daoSession;
        entity.dao = this.daoSession != null ? this.daoSession.offlineArticleListDao : null;
    }

    public OfflineArticleListDao(DaoConfig aVar, DaoSession daoSession) {
        // Keeps the session for attachEntity, while super receives the config cloned for this
        // session.
        super(aVar, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String str;
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        // With ifNotExists false, which is what onCreate passes, CREATE TABLE fails if
        // OFFLINE_ARTICLE_LIST already exists. true adds IF NOT EXISTS to both this statement and
        // the index statement.
        db.execSQL("CREATE TABLE " + str + "\"OFFLINE_ARTICLE_LIST\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ARTICLE_ID\" TEXT,\"CHANNEL_NAME\" TEXT,\"BODY\" TEXT,\"CHANNEL_ID\" TEXT,\"ARTICLE_TITLE\" TEXT,\"ORIGIN_URL\" TEXT,\"SOURCE\" TEXT,\"RELEASE_TIME\" TEXT,\"UPDATE_TIME\" INTEGER NOT NULL ,\"LOGO_IMG_URL\" TEXT,\"IS_RED\" INTEGER NOT NULL );");
        // SQLite treats NULLs as distinct in unique indexes, so several rows may have a null
        // ARTICLE_ID, while non-null values must all differ.
        db.execSQL("CREATE UNIQUE INDEX " + str + "IDX_OFFLINE_ARTICLE_LIST_ARTICLE_ID ON \"OFFLINE_ARTICLE_LIST\" (\"ARTICLE_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "OFFLINE_ARTICLE_LIST", which does nothing
        // when the table is absent. The index is dropped together with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ARTICLE_LIST\"");
    }
}
