/*
 * Converts ArticleDetail entities to and from ARTICLE_DETAIL rows for greenDAO's AbstractDao.
 * Properties fixes the column order. readEntity reads column offset+n and both bindValues
 * overloads bind parameter n+1, so all three must change together. After an insert the new row id
 * is written back into the entity, and attachEntity gives each entity its session and this DAO.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.ArticleDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ArticleDetail entities to the ARTICLE_DETAIL table, keyed by the row id in "_id".
 */
public class ArticleDetailDao extends AbstractDao<ArticleDetail, Long> {
    public static final String TABLENAME = "ARTICLE_DETAIL";
    /**
     * Kept so attachEntity can hand the session to entities.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal is the cursor column index and one less than the bind index.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property articleId = new Property(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final Property title = new Property(2, String.class, "title", false, "TITLE");
        public static final Property body = new Property(3, String.class, "body", false, "BODY");
        public static final Property source = new Property(4, String.class, "source", false, "SOURCE");
        /**
         * A primitive long, matching the NOT NULL POST_TIME column.
         */
        public static final Property postTime = new Property(5, Long.TYPE, "postTime", false, "POST_TIME");
        public static final Property originUrl = new Property(6, String.class, "originUrl", false, "ORIGIN_URL");
        public static final Property logo = new Property(7, String.class, "logo", false, "LOGO");
    }

    public ArticleDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_DETAIL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ARTICLE_ID\" TEXT,\"TITLE\" TEXT,\"BODY\" TEXT,\"SOURCE\" TEXT,\"POST_TIME\" INTEGER NOT NULL ,\"ORIGIN_URL\" TEXT,\"LOGO\" TEXT);");
        // ARTICLE_ID is unique, so storing a second row with an articleId already present breaks
        // this index. SQLite still allows several rows whose ARTICLE_ID is NULL.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ARTICLE_DETAIL_ARTICLE_ID ON \"ARTICLE_DETAIL\" (\"ARTICLE_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_DETAIL\"");
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected ArticleDetail readEntity(Cursor cursor, int offset) {
        ArticleDetail entity = new ArticleDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ArticleDetail entity, int offset) {
        // offset is the cursor column where this entity's columns begin; a NULL id leaves the
        // entity without a key.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.articleId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.body = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.source = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // No null check, because the column is NOT NULL.
        entity.postTime = cursor.getLong(offset + 5);
        entity.originUrl = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.logo = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleDetail entity) {
        // Clears the previous entity's values, because null fields below are skipped and an
        // unbound parameter is stored as NULL.
        stmt.clearBindings();
        // Index i binds parameter i+1, the column with ordinal i; for example title at index 2
        // goes to parameter 3, TITLE. Slots 0 and 5 stay null because id and postTime are longs
        // bound apart.
        String[] texts = {null, entity.articleId, entity.title, entity.body, entity.source, null,
                entity.originUrl, entity.logo};
        // A null id stays NULL, so on insert AUTOINCREMENT picks the row id.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        for (int i = 1; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        // Bound after the loop, which skips slot 5; an unset postTime is stored as 0.
        stmt.bindLong(6, entity.postTime);
    }

    /**
     * Same binding as the SQLiteStatement overload, and the two must stay in step.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, ArticleDetail entity) {
        stmt.clearBindings();
        String[] texts = {null, entity.articleId, entity.title, entity.body, entity.source, null,
                entity.originUrl, entity.logo};
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        for (int i = 1; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        stmt.bindLong(6, entity.postTime);
    }

    @Override
    protected Long updateKeyAfterInsert(ArticleDetail entity, long rowId) {
        // Stores the new row id, so hasKey turns true and later updates target this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(ArticleDetail entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(ArticleDetail entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void attachEntity(ArticleDetail entity) {
        super.attachEntity(entity);
        // Lets the entity reach its session and its DAO.
        entity.daoSession = daoSession;
        entity.dao = daoSession != null ? daoSession.articleDetailDao : null;
    }
}
