/*
 * Converts CachedListArticle entities to and from CACHED_LIST_ARTICLE rows for greenDAO.
 * Properties fixes the column order that readEntity (column offset+n) and bindValues (parameter
 * n+1) both follow. The unique index on CHANNEL_ID allows one row per channel id, and the row id
 * assigned on insert is written back into the entity.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.CachedListArticle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps CachedListArticle entities to the CACHED_LIST_ARTICLE table, keyed by the row id in "_id".
 */
public class CachedListArticleDao extends AbstractDao<CachedListArticle, Long> {
    public static final String TABLENAME = "CACHED_LIST_ARTICLE";
    /**
     * Kept for attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal is the cursor column index and one less than the bind index.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property channelId = new Property(1, String.class, "channelId", false, "CHANNEL_ID");
        public static final Property content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public CachedListArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both statements are harmless on a database that already has the
        // table and index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_LIST_ARTICLE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CHANNEL_ID\" TEXT,\"CONTENT\" TEXT);");
        // Storing a second row for a channelId already present breaks this index; rows with a NULL
        // CHANNEL_ID are not blocked by it.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CACHED_LIST_ARTICLE_CHANNEL_ID ON \"CACHED_LIST_ARTICLE\" (\"CHANNEL_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_LIST_ARTICLE\"");
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected CachedListArticle readEntity(Cursor cursor, int offset) {
        // Builds the entity through its constructor in column order: id, channelId, content.
        return new CachedListArticle(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected void readEntity(Cursor cursor, CachedListArticle entity, int offset) {
        // Refreshes an existing entity from the row that starts at offset.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.channelId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.content = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachedListArticle entity) {
        // Clears the last entity's values, because null fields are left unbound and so stored as
        // NULL.
        stmt.clearBindings();
        // A null id lets AUTOINCREMENT choose the row id on insert.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.channelId != null) {
            stmt.bindString(2, entity.channelId);
        }
        if (entity.content != null) {
            stmt.bindString(3, entity.content);
        }
    }

    /**
     * Same binding for greenDAO's DatabaseStatement; keep both overloads in step with Properties.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, CachedListArticle entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.channelId != null) {
            stmt.bindString(2, entity.channelId);
        }
        if (entity.content != null) {
            stmt.bindString(3, entity.content);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(CachedListArticle entity, long rowId) {
        // Writing the row id back makes hasKey true, so the next save updates this row instead of
        // inserting a new one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(CachedListArticle entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(CachedListArticle entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void attachEntity(CachedListArticle entity) {
        super.attachEntity(entity);
        // Gives the entity its session and this DAO; both stay null when there is no session.
        entity.daoSession = daoSession;
        entity.dao = daoSession != null ? daoSession.cachedListArticleDao : null;
    }
}
