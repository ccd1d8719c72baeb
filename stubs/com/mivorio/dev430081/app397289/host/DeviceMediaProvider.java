/*
 * Host stand-in for the device's media provider (authority "media"). Robolectric's own refuses
 * an insert that holds _data, which a device allows an app with legacy storage. This one keeps
 * inserted rows with their _data, answers "_data=?" with the matching _ids and returns
 * content://media/external/images/media/<id> from insert. On the test class path only.
 */
package com.mivorio.dev430081.app397289.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores uri, projection, selection and sort order; query matches only selectionArgs[0] and needs
 * it non-empty, while update and delete change nothing and return 0, unlike the device provider.
 */
public class DeviceMediaProvider extends ContentProvider {
    public final List<String> dataByRow = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (int i = 0; i < dataByRow.size(); i++) {
            if (dataByRow.get(i).equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{i + 1});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        dataByRow.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataByRow.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
