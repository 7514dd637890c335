package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.Video;

import org.a.a.a.c_2;
import org.a.a.f;

/**
 * Maps Video entities to the NEWS_VIDEO table, keyed by the Long row id in "_id".
 */
public class VideoDao extends org.a.a.a_2<Video, Long> {
    public static final String TABLENAME = "NEWS_VIDEO";
    private DaoSession daoSession;

    /**
     * Each ordinal is both the cursor column index read in b(Cursor) and one less than the bind
     * index. Column names must match createTable. Reordering a property means changing all three
     * places together.
     */
    public static class Properties {
        public static final f id = new f(0, Long.class, "id", true, "_id");
        public static final f videoId = new f(1, String.class, "videoId", false, "VIDEO_ID");
        public static final f videoTitle = new f(2, String.class, "videoTitle", false, "VIDEO_TITLE");
        public static final f videoUrl = new f(3, String.class, "videoUrl", false, "VIDEO_URL");
        public static final f videoCoverUrls = new f(4, String.class, "videoCoverUrls", false, "VIDEO_COVER_URLS");
        public static final f videoDuration = new f(5, String.class, "videoDuration", false, "VIDEO_DURATION");
        public static final f videoReleaseTime = new f(6, String.class, "videoReleaseTime", false, "VIDEO_RELEASE_TIME");
        /**
         * The property and column are spelled "COMMMENT". The column name here must stay identical
         * to the one in createTable, or statements would address a column the table does not have.
         */
        public static final f videoCommentId = new f(7, String.class, "videoCommmentId", false, "VIDEO_COMMMENT_ID");
        /**
         * The count columns are nullable Long, so a NULL count stays distinct from 0.
         */
        public static final f videoCommentNum = new f(8, Long.class, "videoCommentNum", false, "VIDEO_COMMENT_NUM");
        public static final f videoLikeNum = new f(9, Long.class, "videoLikeNum", false, "VIDEO_LIKE_NUM");
        public static final f videoPublishName = new f(10, String.class, "videoPublishName", false, "VIDEO_PUBLISH_NAME");
        /**
         * Height and width are primitive int in NOT NULL columns. They are always bound and are
         * read with getInt without a null check.
         */
        public static final f videoHeight = new f(11, Integer.TYPE, "videoHeight", false, "VIDEO_HEIGHT");
        public static final f videoWidth = new f(12, Integer.TYPE, "videoWidth", false, "VIDEO_WIDTH");
        public static final f videoLike = new f(13, String.class, "videoLike", false, "VIDEO_LIKE");
        public static final f videoTopicId = new f(14, String.class, "videoTopicId", false, "VIDEO_TOPIC_ID");
        public static final f videoDurationNum = new f(15, Long.class, "VideoDurationNum", false, "VIDEO_DURATION_NUM");
        public static final f videoSize = new f(16, Long.class, "VideoSize", false, "VIDEO_SIZE");
    }

    // Reads the row id from the first column.
    @Override
    public Long a(Cursor cursor) {
        return cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
    }

    // Builds an entity from the current cursor row.
    @Override
    public Video b(Cursor cursor) {
        // Nullable columns go through isNull so that NULL stays null rather than 0. Columns 11 and
        // 12 are NOT NULL and are read directly.
        return new Video(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.isNull(7) ? null : cursor.getString(7),
                cursor.isNull(8) ? null : Long.valueOf(cursor.getLong(8)),
                cursor.isNull(9) ? null : Long.valueOf(cursor.getLong(9)),
                cursor.isNull(10) ? null : cursor.getString(10),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.isNull(13) ? null : cursor.getString(13),
                cursor.isNull(14) ? null : cursor.getString(14),
                cursor.isNull(15) ? null : Long.valueOf(cursor.getLong(15)),
                cursor.isNull(16) ? null : Long.valueOf(cursor.getLong(16)));
    }

    @Override
    protected void a(SQLiteStatement sQLiteStatement, Video video) {
        // Null fields are skipped rather than bound, so clearing first keeps a previous entity's
        // values from being written. Cleared parameters bind as NULL.
        sQLiteStatement.clearBindings();
        Long id = video.id;
        // A null id leaves "_id" NULL, which lets SQLite assign the next AUTOINCREMENT row id.
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String videoId = video.videoId;
        if (videoId != null) {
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
        // Height and width are bound unconditionally because their columns are NOT NULL.
        sQLiteStatement.bindLong(12, video.videoHeight);
        sQLiteStatement.bindLong(13, video.videoWidth);
        String videoLike = video.videoLike;
        if (videoLike != null) {
            sQLiteStatement.bindString(14, videoLike);
        }
        String videoTopicId = video.videoTopicId;
        if (videoTopicId != null) {
            sQLiteStatement.bindString(15, videoTopicId);
        }
        Long videoDurationNum = video.videoDurationNum;
        if (videoDurationNum != null) {
            sQLiteStatement.bindLong(16, videoDurationNum.longValue());
        }
        Long videoSize = video.videoSize;
        if (videoSize != null) {
            sQLiteStatement.bindLong(17, videoSize.longValue());
        }
    }

    @Override
    protected void a(c_2 stmt, Video entity) {
        // This mirrors the SQLiteStatement binding above through c_2, and both must keep identical
        // indexes.
        stmt.c();
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id.longValue());
        }
        String videoId = entity.videoId;
        if (videoId != null) {
            stmt.a(2, videoId);
        }
        String videoTitle = entity.videoTitle;
        if (videoTitle != null) {
            stmt.a(3, videoTitle);
        }
        String videoUrl = entity.videoUrl;
        if (videoUrl != null) {
            stmt.a(4, videoUrl);
        }
        String videoCoverUrls = entity.videoCoverUrls;
        if (videoCoverUrls != null) {
            stmt.a(5, videoCoverUrls);
        }
        String videoDuration = entity.videoDuration;
        if (videoDuration != null) {
            stmt.a(6, videoDuration);
        }
        String videoReleaseTime = entity.videoReleaseTime;
        if (videoReleaseTime != null) {
            stmt.a(7, videoReleaseTime);
        }
        String videoCommentId = entity.videoCommentId;
        if (videoCommentId != null) {
            stmt.a(8, videoCommentId);
        }
        Long videoCommentNum = entity.videoCommentNum;
        if (videoCommentNum != null) {
            stmt.a(9, videoCommentNum.longValue());
        }
        Long videoLikeNum = entity.videoLikeNum;
        if (videoLikeNum != null) {
            stmt.a(10, videoLikeNum.longValue());
        }
        String videoPublishName = entity.videoPublishName;
        if (videoPublishName != null) {
            stmt.a(11, videoPublishName);
        }
        stmt.a(12, entity.videoHeight);
        stmt.a(13, entity.videoWidth);
        String videoLike = entity.videoLike;
        if (videoLike != null) {
            stmt.a(14, videoLike);
        }
        String videoTopicId = entity.videoTopicId;
        if (videoTopicId != null) {
            stmt.a(15, videoTopicId);
        }
        Long videoDurationNum = entity.videoDurationNum;
        if (videoDurationNum != null) {
            stmt.a(16, videoDurationNum.longValue());
        }
        Long videoSize = entity.videoSize;
        if (videoSize != null) {
            stmt.a(17, videoSize.longValue());
        }
    }

    // Returns the entity's key, or null for a null entity.
    @Override
    public Long a(Video video) {
        if (video != null) {
            return video.id;
        }
        return null;
    }

    // Stores the row id assigned on insert.
    @Override
    protected Long a(Video video, long id) {
        // Assigning the long to the Long field autoboxes it. After this, a(Video) returns the new
        // key.
        video.id = id;
        return id;
    }

    // Attaches the entity to this session.
    @Override
    protected void b(Video video) {
        super.b(video);
        video.daoSession = this.daoSession;
        // Without a session, the entity gets no dao reference.
        video.dao = this.daoSession != null ? this.daoSession.videoDao : null;
    }

    public VideoDao(org.a.a.c.a_2 config, DaoSession session) {
        super(config, session);
        this.daoSession = session;
    }

    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String str;
        if (ifNotExists) {
            str = "IF NOT EXISTS ";
        } else {
            str = "";
        }
        // The flag applies to both the table and the index, and with false this fails if the table
        // exists. Only VIDEO_HEIGHT and VIDEO_WIDTH are NOT NULL.
        db.a("CREATE TABLE " + str + "\"NEWS_VIDEO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"VIDEO_ID\" TEXT,\"VIDEO_TITLE\" TEXT,\"VIDEO_URL\" TEXT,\"VIDEO_COVER_URLS\" TEXT,\"VIDEO_DURATION\" TEXT,\"VIDEO_RELEASE_TIME\" TEXT,\"VIDEO_COMMMENT_ID\" TEXT,\"VIDEO_COMMENT_NUM\" INTEGER,\"VIDEO_LIKE_NUM\" INTEGER,\"VIDEO_PUBLISH_NAME\" TEXT,\"VIDEO_HEIGHT\" INTEGER NOT NULL ,\"VIDEO_WIDTH\" INTEGER NOT NULL ,\"VIDEO_LIKE\" TEXT,\"VIDEO_TOPIC_ID\" TEXT,\"VIDEO_DURATION_NUM\" INTEGER,\"VIDEO_SIZE\" INTEGER);");
        // VIDEO_ID is unique, so a duplicate non-null videoId fails to insert. Multiple NULLs are
        // allowed.
        db.a("CREATE UNIQUE INDEX " + str + "IDX_NEWS_VIDEO_VIDEO_ID ON \"NEWS_VIDEO\" (\"VIDEO_ID\" ASC);");
    }

    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        db.a("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_VIDEO\"");
    }
}
