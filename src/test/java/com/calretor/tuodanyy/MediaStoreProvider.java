package com.calretor.tuodanyy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's media store in tests (authority "media"): rows that inserts add, kept in memory.
 * {@link #refuseInserts} makes an insert answer null, as a media store that refuses a file does.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<Uri> tables = new ArrayList<>();
    private static final List<ContentValues> rows = new ArrayList<>();
    public static boolean refuseInserts;

    /** Registers the provider with an empty store. */
    public static void install() {
        tables.clear();
        rows.clear();
        refuseInserts = false;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a small JPEG picture under the app's cache (name may hold a folder) and adds it to the store's images. */
    public static String addPicture(String name, int color) {
        String path = writePicture(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name).getPath(), color);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** Writes a small JPEG picture to the path, as a camera does. */
    public static String writePicture(String path, int color) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return path;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean one = uri.getLastPathSegment().matches("\\d+");
        Uri table = one ? Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/'))) : uri;
        List<Integer> found = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>(List.of(BaseColumns._ID));
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (tables.get(i).equals(table) && (!one || i + 1 == ContentUris.parseId(uri))) {
                found.add(i);
                columns.addAll(rows.get(i).keySet());
            }
        }
        // No projection asks for every column.
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (int i : found) {
            Object[] row = new Object[names.length];
            for (int c = 0; c < names.length; c++) {
                row[c] = BaseColumns._ID.equals(names[c]) ? i + 1 : rows.get(i).get(names[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (refuseInserts) {
            return null;
        }
        tables.add(uri);
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /** A row's file, made under the app's cache when the row has none (as insertImage writes). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media" + ContentUris.parseId(uri) + ".jpg");
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    /** Scanning a file (what a camera intent's file Uri becomes) adds it to the store. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), values));
        return out;
    }

    /** The file behind a Uri of the store, or behind a file Uri. */
    public static File file(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
