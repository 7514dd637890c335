/*
 * Maps OfflineArticle entities to rows of the OFFLINE_ARTICLE table for greenDAO. The Properties
 * ordinals fix the column order: the readEntity pair turns a cursor row into an entity, and the
 * two bindValues methods write an entity's fields into a statement at ordinal plus one. After an
 * insert the generated row id is copied back onto the entity, and attachEntity links loaded
 * entities to the session. createTable and dropTable are static so the open helper can run them
 * before any DAO exists.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.OfflineArticle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class OfflineArticleDao extends AbstractDao<OfflineArticle, Long> {
    public static final String TABLENAME = "OFFLINE_ARTICLE";
    /**
     * May be null when the DAO is built without a session; attachEntity then sets the entity's dao
     * to null as well.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in readEntity and one less than the bind
     * index. Each column name must match createTable. Reordering a property means changing all
     * three places together.
     */
    public static class Properties {
        /**
         * The only primary-key property. _id is an INTEGER PRIMARY KEY column, so SQLite fills it
         * in when it is bound as NULL.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property articleId = new Property(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final Property articleTitle = new Property(2, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public static final Property articleContent = new Property(3, String.class, "articleContent", false, "ARTICLE_CONTENT");
        public static final Property originUrl = new Property(4, String.class, "originUrl", false, "ORIGIN_URL");
        public static final Property source = new Property(5, String.class, "source", false, "SOURCE");
        public static final Property releaseTime = new Property(6, String.class, "releaseTime", false, "RELEASE_TIME");
        /**
         * A primitive long mapped to a NOT NULL column, so it is never left unbound and is read
         * without a null check.
         */
        public static final Property updateTime = new Property(7, Long.TYPE, "updateTime", false, "UPDATE_TIME");
    }

    // Reads the row id from the first column.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 0 the
        // key is column 0 and with offset 8 it is column 8.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public OfflineArticle readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order 0 to 7. Only updateTime skips the isNull check, because
        // its column is NOT NULL.
        return new OfflineArticle(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.getLong(offset + 7));
    }

    /**
     * Overwrites every field of an existing entity in place, using the same column mapping as the
     * constructing readEntity.
     */
    @Override
    protected void readEntity(Cursor cursor, OfflineArticle entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        entity.articleId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.articleTitle = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.articleContent = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.originUrl = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.source = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.releaseTime = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.updateTime = cursor.getLong(offset + 7);
    }

    @Override
    protected void bindValues(SQLiteStatement sQLiteStatement, OfflineArticle offlineArticle) {
        // Clearing first makes every null field below land as NULL, instead of keeping the value
        // bound for a previous entity on a reused statement.
        sQLiteStatement.clearBindings();
        Long id = offlineArticle.id;
        // With id null, column _id is bound NULL and SQLite assigns a new row id.
        // updateKeyAfterInsert then copies that id onto the entity.
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String articleId = offlineArticle.articleId;
        if (articleId != null) {
            // The binding index is ordinal plus one: articleId has ordinal 1 and binds at 2.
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
        // Always bound, matching the NOT NULL UPDATE_TIME column.
        sQLiteStatement.bindLong(8, offlineArticle.updateTime);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, OfflineArticle entity) {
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
        String articleTitle = entity.articleTitle;
        if (articleTitle != null) {
            stmt.bindString(3, articleTitle);
        }
        String articleContent = entity.articleContent;
        if (articleContent != null) {
            stmt.bindString(4, articleContent);
        }
        String originUrl = entity.originUrl;
        if (originUrl != null) {
            stmt.bindString(5, originUrl);
        }
        String source = entity.source;
        if (source != null) {
            stmt.bindString(6, source);
        }
        String releaseTime = entity.releaseTime;
        if (releaseTime != null) {
            stmt.bindString(7, releaseTime);
        }
        stmt.bindLong(8, entity.updateTime);
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(OfflineArticle offlineArticle) {
        return offlineArticle != null ? offlineArticle.id : null;
    }

    @Override
    protected boolean hasKey(OfflineArticle entity) {
        // Looks only at id, so an entity not yet inserted and holding a null id reports no key.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long updateKeyAfterInsert(OfflineArticle entity, long rowId) {
        // The entity keeps the key assigned on insert, so getKey(OfflineArticle) returns it from then
        // on.
        entity.id = Long.valueOf(rowId);
        return Long.valueOf(rowId);
    }

    // Attaches the entity to this session.
    @Override
    protected void attachEntity(OfflineArticle entity) {
        // super runs first. The session fields are then set, so the entity can reach
        // offlineArticleDao through its own dao field.
        super.attachEntity(entity);
        entity.daoSession = this.daoSession;
        entity.dao = this.daoSession != null ? this.daoSession.offlineArticleDao : null;
    }

    public OfflineArticleDao(DaoConfig aVar, DaoSession daoSession) {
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
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "OFFLINE_ARTICLE".
        // With false, which is what onCreate passes, it fails if the table already exists.
        db.execSQL("CREATE TABLE " + str + "\"OFFLINE_ARTICLE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ARTICLE_ID\" TEXT,\"ARTICLE_TITLE\" TEXT,\"ARTICLE_CONTENT\" TEXT,\"ORIGIN_URL\" TEXT,\"SOURCE\" TEXT,\"RELEASE_TIME\" TEXT,\"UPDATE_TIME\" INTEGER NOT NULL );");
        // The unique index rejects a plain insert of a second row with the same non-null
        // ARTICLE_ID. SQLite treats NULLs as distinct, so rows with a null ARTICLE_ID may repeat.
        db.execSQL("CREATE UNIQUE INDEX " + str + "IDX_OFFLINE_ARTICLE_ARTICLE_ID ON \"OFFLINE_ARTICLE\" (\"ARTICLE_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index. Without ifExists, a missing table
        // makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ARTICLE\"");
    }
}
