/*
 * Serves files from the app's cache directory through content URIs under AUTH, opened read-only.
 * uri builds such a URI from a bare file name, and openFile and query map it back to the same
 * cache file by that name. insert, delete and update change nothing.
 */
package com.beldatec.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves files from the app's cache directory, read-only, through content:// URIs. */
public class ImageProvider extends ContentProvider {
    public static final String AUTH = "com.beldatec.app.images";

    public static Uri uri(String name) { return Uri.parse("content://" + AUTH + "/" + name); }

    // Only the last path segment is used, so a URI cannot leave the cache directory.
    private File file(Uri u) {
        return new File(getContext().getCacheDir(), new File(u.getPath()).getName());
    }
    /**
     * Every file is reported as a PNG, whatever it holds.
     */
    @Override public String getType(Uri u) { return "image/png"; }
    @Override public boolean onCreate() { return true; }
    @Override public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(u), ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        File f = file(u);
        MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "_size"});
        // The size is read from the file at query time; for a missing file, File.length gives 0.
        c.addRow(new Object[]{f.getName(), f.length()});
        return c;
    }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
