package com.lorvator.client.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * The host's part: the device's media provider, as far as a run reaches it. A scanned file gets
 * a content URI that names its path (as Android gives a camera intent's file output), and keeps
 * nothing else; such a URI's row gives the path as the file's data.
 */
public class HostMediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
                .path("external/file").appendQueryParameter("path", arg).build());
        return out;
    }

    /** The file a content URI of this provider names. */
    public static File fileOf(Uri uri) {
        return new File(uri.getQueryParameter("path"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor row = new MatrixCursor(projection);
        row.addRow(new Object[] {fileOf(uri).getPath()});
        return row;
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
