/*
 * Maps Video entities to rows of the NEWS_VIDEO table, whose seventeen columns cover identifiers,
 * title, URLs, duration, counts, size and dimensions. The Properties ordinals fix the column order
 * that both readEntity methods read and that both bindValues methods write at ordinal plus one.
 * Nullable Long and String fields are bound only when set and read back as null from NULL columns.
 * The int height and width are always bound, into NOT NULL columns. Inserts copy the generated row
 * id onto the Video, and attachEntity ties loaded entities to the session.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.Video;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideoDao extends AbstractDao<Video, Long> {
    /**
     * createTable and dropTable spell this same name in their SQL.
     */
    public static final String TABLENAME = "NEWS_VIDEO";
    /**
     * Null when the DAO is built without a session, in which case attachEntity sets the entity's
     * dao to null.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in readEntity and one less than the bind
     * index. Column names must match createTable. Reordering a property means changing all three
     * places together.
     */
    public static class Properties {
        /**
         * _id is the primary key. Its INTEGER PRIMARY KEY column lets SQLite assign a row id when
         * it is bound as NULL.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property videoId = new Property(1, String.class, "videoId", false, "VIDEO_ID");
        public static final Property videoTitle = new Property(2, String.class, "videoTitle", false, "VIDEO_TITLE");
        public static final Property videoUrl = new Property(3, String.class, "videoUrl", false, "VIDEO_URL");
        public static final Property videoCoverUrls = new Property(4, String.class, "videoCoverUrls", false, "VIDEO_COVER_URLS");
        public static final Property videoDuration = new Property(5, String.class, "videoDuration", false, "VIDEO_DURATION");
        public static final Property videoReleaseTime = new Property(6, String.class, "videoReleaseTime", false, "VIDEO_RELEASE_TIME");
        /**
         * The column name must match the spelling VIDEO_COMMMENT_ID used in createTable; otherwise
         * reads and writes name a column the table lacks.
         */
        public static final Property videoCommentId = new Property(7, String.class, "videoCommmentId", false, "VIDEO_COMMMENT_ID");
        /**
         * videoCommentNum, videoLikeNum, videoDurationNum and videoSize are boxed Long properties,
         * so a null is stored as NULL in their nullable INTEGER columns.
         */
        public static final Property videoCommentNum = new Property(8, Long.class, "videoCommentNum", false, "VIDEO_COMMENT_NUM");
        public static final Property videoLikeNum = new Property(9, Long.class, "videoLikeNum", false, "VIDEO_LIKE_NUM");
        public static final Property videoPublishName = new Property(10, String.class, "videoPublishName", false, "VIDEO_PUBLISH_NAME");
        /**
         * videoHeight and videoWidth are primitive ints in NOT NULL columns, so they are always
         * bound and read without a null check.
         */
        public static final Property videoHeight = new Property(11, Integer.TYPE, "videoHeight", false, "VIDEO_HEIGHT");
        public static final Property videoWidth = new Property(12, Integer.TYPE, "videoWidth", false, "VIDEO_WIDTH");
        public static final Property videoLike = new Property(13, String.class, "videoLike", false, "VIDEO_LIKE");
        public static final Property videoTopicId = new Property(14, String.class, "videoTopicId", false, "VIDEO_TOPIC_ID");
        public static final Property videoDurationNum = new Property(15, Long.class, "VideoDurationNum", false, "VIDEO_DURATION_NUM");
        public static final Property videoSize = new Property(16, Long.class, "VideoSize", false, "VIDEO_SIZE");
    }

    // Reads the row id from the first column.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 0 the key is
        // column 0.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 16. Only columns 11 and 12, height and width, are read
        // with getInt and no isNull check.
        return new Video(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : Long.valueOf(cursor.getLong(offset + 8)),
                cursor.isNull(offset + 9) ? null : Long.valueOf(cursor.getLong(offset + 9)),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.getInt(offset + 11),
                cursor.getInt(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.isNull(offset + 15) ? null : Long.valueOf(cursor.getLong(offset + 15)),
                cursor.isNull(offset + 16) ? null : Long.valueOf(cursor.getLong(offset + 16)));
    }

    @Override
    protected void readEntity(Cursor cursor, Video entity, int offset) {
        // Refills an existing Video in place with the same column mapping as the constructing
        // readEntity.
        entity.id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        entity.videoId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.videoTitle = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.videoUrl = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.videoCoverUrls = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.videoDuration = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.videoReleaseTime = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.videoCommentId = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        // A NULL VIDEO_COMMENT_NUM reads back as null rather than 0, so a missing count stays
        // distinguishable from a zero count.
        entity.videoCommentNum = cursor.isNull(offset + 8) ? null : Long.valueOf(cursor.getLong(offset + 8));
        entity.videoLikeNum = cursor.isNull(offset + 9) ? null : Long.valueOf(cursor.getLong(offset + 9));
        entity.videoPublishName = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        // Read without an isNull check, because VIDEO_HEIGHT and VIDEO_WIDTH are NOT NULL.
        entity.videoHeight = cursor.getInt(offset + 11);
        entity.videoWidth = cursor.getInt(offset + 12);
        entity.videoLike = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.videoTopicId = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.videoDurationNum = cursor.isNull(offset + 15) ? null : Long.valueOf(cursor.getLong(offset + 15));
        entity.videoSize = cursor.isNull(offset + 16) ? null : Long.valueOf(cursor.getLong(offset + 16));
    }

    @Override
    protected void bindValues(SQLiteStatement sQLiteStatement, Video video) {
        // Clearing first means each null field below leaves its slot NULL, rather than keeping a
        // previous entity's value on a reused statement.
        sQLiteStatement.clearBindings();
        Long id = video.id;
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns a new row id, which
            // updateKeyAfterInsert then stores on the Video.
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String videoId = video.videoId;
        if (videoId != null) {
            // A videoId already held by another row makes a plain insert fail under the unique
            // index on VIDEO_ID.
            sQLiteStatement.bindString(2, videoId);
        }
        String videoTitle = video.videoTitle;
        if (videoTitle != null) {
            sQLiteStatement.bindString(3, videoTitle);
        }
        String videoUrl = video.videoUrl;
        if (videoUrl != null) {
            sQLiteStatement.bindString(4, videoUrl);
        }
        String videoCoverUrls = video.videoCoverUrls;
        if (videoCoverUrls != null) {
            sQLiteStatement.bindString(5, videoCoverUrls);
        }
        String videoDuration = video.videoDuration;
        if (videoDuration != null) {
            sQLiteStatement.bindString(6, videoDuration);
        }
        String videoReleaseTime = video.videoReleaseTime;
        if (videoReleaseTime != null) {
            sQLiteStatement.bindString(7, videoReleaseTime);
        }
        String videoCommentId = video.videoCommentId;
        if (videoCommentId != null) {
            sQLiteStatement.bindString(8, videoCommentId);
        }
        Long videoCommentNum = video.videoCommentNum;
        if (videoCommentNum != null) {
            // Example: with videoCommentNum null and videoLikeNum 7, index 9 stays NULL and 7 is
            // bound at index 10. Reading the row back gives null and Long 7.
            sQLiteStatement.bindLong(9, videoCommentNum.longValue());
        }
        Long videoLikeNum = video.videoLikeNum;
        if (videoLikeNum != null) {
            sQLiteStatement.bindLong(10, videoLikeNum.longValue());
        }
        String videoPublishName = video.videoPublishName;
        if (videoPublishName != null) {
            sQLiteStatement.bindString(11, videoPublishName);
        }
        // The int height and width widen to long for bindLong and are bound every time, matching
        // their NOT NULL columns.
        sQLiteStatement.bindLong(12, video.videoHeight);
        sQLiteStatement.bindLong(13, video.videoWidth);
        String videoLike = video.videoLike;
        if (videoLike != null) {
            // After the two ints, the string bindings resume at index 14, following ordinals 13
            // and 14.
            sQLiteStatement.bindString(14, videoLike);
        }
        String videoTopicId = video.videoTopicId;
        if (videoTopicId != null) {
            sQLiteStatement.bindString(15, videoTopicId);
        }
        Long videoDurationNum = video.videoDurationNum;
        // videoDurationNum binds at 16 only when set; the text videoDuration at index 6 is a
        // separate column.
        if (videoDurationNum != null) {
            sQLiteStatement.bindLong(16, videoDurationNum.longValue());
        }
        Long videoSize = video.videoSize;
        if (videoSize != null) {
            // videoSize, ordinal 16, binds at the last index, 17. A null size leaves that column
            // NULL.
            sQLiteStatement.bindLong(17, videoSize.longValue());
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Video entity) {
        // This mirrors the SQLiteStatement binding above through DatabaseStatement, and both must keep identical
        // indexes.
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        String videoId = entity.videoId;
        if (videoId != null) {
            stmt.bindString(2, videoId);
        }
        String videoTitle = entity.videoTitle;
        if (videoTitle != null) {
            stmt.bindString(3, videoTitle);
        }
        String videoUrl = entity.videoUrl;
        if (videoUrl != null) {
            stmt.bindString(4, videoUrl);
        }
        String videoCoverUrls = entity.videoCoverUrls;
        if (videoCoverUrls != null) {
            stmt.bindString(5, videoCoverUrls);
        }
        String videoDuration = entity.videoDuration;
        if (videoDuration != null) {
            stmt.bindString(6, videoDuration);
        }
        String videoReleaseTime = entity.videoReleaseTime;
        if (videoReleaseTime != null) {
            stmt.bindString(7, videoReleaseTime);
        }
        String videoCommentId = entity.videoCommentId;
        if (videoCommentId != null) {
            stmt.bindString(8, videoCommentId);
        }
        Long videoCommentNum = entity.videoCommentNum;
        if (videoCommentNum != null) {
            stmt.bindLong(9, videoCommentNum.longValue());
        }
        Long videoLikeNum = entity.videoLikeNum;
        if (videoLikeNum != null) {
            stmt.bindLong(10, videoLikeNum.longValue());
        }
        String videoPublishName = entity.videoPublishName;
        if (videoPublishName != null) {
            stmt.bindString(11, videoPublishName);
        }
        // Same widening to long as in the SQLiteStatement variant; both variants must bind height
        // at 12 and width at 13.
        stmt.bindLong(12, entity.videoHeight);
        stmt.bindLong(13, entity.videoWidth);
        String videoLike = entity.videoLike;
        if (videoLike != null) {
            stmt.bindString(14, videoLike);
        }
        String videoTopicId = entity.videoTopicId;
        if (videoTopicId != null) {
            stmt.bindString(15, videoTopicId);
        }
        Long videoDurationNum = entity.videoDurationNum;
        if (videoDurationNum != null) {
            stmt.bindLong(16, videoDurationNum.longValue());
        }
        Long videoSize = entity.videoSize;
        if (videoSize != null) {
            stmt.bindLong(17, videoSize.longValue());
        }
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long getKey(Video video) {
        // A null Video yields null rather than throwing.
        if (video != null) {
            return video.id;
        }
        return null;
    }

    @Override
    protected boolean hasKey(Video entity) {
        // Only the id counts: a Video with a null id, such as one not yet inserted, reports no
        // key.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long updateKeyAfterInsert(Video video, long id) {
        // Assigning the long to the Long field autoboxes it. After this, getKey(Video) returns the new
        // key.
        video.id = id;
        // The returned value is boxed the same way, so the caller receives the same key the Video
        // now holds.
        return id;
    }

    // Attaches the entity to this session.
    @Override
    protected void attachEntity(Video video) {
        // super runs before the session fields are set. With a null session, both daoSession and
        // dao on the Video become null.
        super.attachEntity(video);
        video.daoSession = this.daoSession;
        video.dao = this.daoSession != null ? this.daoSession.videoDao : null;
    }

    public VideoDao(DaoConfig config, DaoSession session) {
        super(config, session);
        // Kept so attachEntity can give each loaded Video this session and its videoDao.
        this.daoSession = session;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String str;
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        // With ifNotExists false, which is what onCreate passes, the statement fails if NEWS_VIDEO
        // already exists. true adds IF NOT EXISTS here and to the index statement.
        db.execSQL("CREATE TABLE " + str + "\"NEWS_VIDEO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"VIDEO_ID\" TEXT,\"VIDEO_TITLE\" TEXT,\"VIDEO_URL\" TEXT,\"VIDEO_COVER_URLS\" TEXT,\"VIDEO_DURATION\" TEXT,\"VIDEO_RELEASE_TIME\" TEXT,\"VIDEO_COMMMENT_ID\" TEXT,\"VIDEO_COMMENT_NUM\" INTEGER,\"VIDEO_LIKE_NUM\" INTEGER,\"VIDEO_PUBLISH_NAME\" TEXT,\"VIDEO_HEIGHT\" INTEGER NOT NULL ,\"VIDEO_WIDTH\" INTEGER NOT NULL ,\"VIDEO_LIKE\" TEXT,\"VIDEO_TOPIC_ID\" TEXT,\"VIDEO_DURATION_NUM\" INTEGER,\"VIDEO_SIZE\" INTEGER);");
        // SQLite treats NULLs as distinct in a unique index, so rows may share a null VIDEO_ID,
        // while non-null values must differ.
        db.execSQL("CREATE UNIQUE INDEX " + str + "IDX_NEWS_VIDEO_VIDEO_ID ON \"NEWS_VIDEO\" (\"VIDEO_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored; otherwise execSQL throws. The unique
        // index is dropped together with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_VIDEO\"");
    }
}
