/*
 * Stands in for the device media store so the app's saves and the tests' photo writes have
 * somewhere to go. Each insert keeps a copy of its values, gives it the next id and a data path in
 * the app's cache, and openFile reads or writes that path. A query either finds the single row
 * whose id ends the uri or, when selection arguments are given, every row in the bucket named by
 * the first argument. The size column is read from the file on disk, so it follows whatever
 * openFile has written since the insert.
 */
package com.evrorex.parachutephotoframes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as far as the tests need it: inserted rows with a file each in the
 * app's cache, found by id or, as Android does, by the bucket (the last folder) they are in.
 * Robolectric's own takes the first folder for the bucket.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Insertion order is id order: the row at index i has id i + 1, which file() relies on, and
     * nothing is ever removed.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Ids start at 1 and grow by one per insert, so a fresh provider hands out media1, media2
        // and so on; ScreensTest counts on that sequence.
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + id).getPath());
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    File file(long id) {
        return new File(rows.get((int) id - 1).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            long id = row.getAsLong(MediaStore.MediaColumns._ID);
            // The selection string itself is ignored and only the first argument counts: for "X",
            // a relative path "Pictures/X/" matches, "Pictures/X/Sub/" does not.
            boolean match = selectionArgs == null ? id == ContentUris.parseId(uri)
                    : row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("/" + selectionArgs[0] + "/");
            if (match) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The size comes from the file's current length, so bytes written through
                    // openFile after the insert are counted.
                    values[i] = projection[i].equals(MediaStore.MediaColumns.SIZE) ? file(id).length() : row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // If a folder sits at the row's path, opening it fails with FileNotFoundException; that is
        // how a test makes a save fail.
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change no rows and report zero.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
