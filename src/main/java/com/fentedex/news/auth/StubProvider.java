package com.fentedex.news.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider the account sync adapter is bound to (authority
 * com.fentedex.news.datasync.provider). It holds no data: a sync only notifies observers of
 * CONTENT_URI, so every query, insert, update and delete finds nothing.
 */
public class StubProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.fentedex.news.datasync.provider");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
