// Stand-in for the phone's media store (the "media" content provider that Android itself runs,
// which Robolectric does not have), so that what the app saves into MediaStore is kept and can be
// found again. install() registers it in the running Robolectric sandbox. Rows live in an
// in-memory SQLite table with the MediaStore columns; each row's file lies under the sandbox's
// external storage at RELATIVE_PATH/DISPLAY_NAME (its _data column). Uris are
// content://media/<volume>/<images|video|audio|file>/media[/<id>]. As on a phone, an inserted row
// makes its file under a unique name ("IMG_1 (1).jpg" when "IMG_1.jpg" is taken), SIZE follows the
// file once it is written, and the media scanner's call (MediaStore.scanFile, which
// MediaScannerConnection.scanFile makes; see ScannerStandIn) indexes a file in the collection of its
// MIME type.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers the media store in the sandbox's ContentResolver and returns it. The public folders
     * (DCIM, Pictures...) are put under the external storage root, as on a phone, whose 16 GB of
     * storage hold 8 GB free.
     */
    public static MediaStoreStandIn install() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT, _display_name TEXT,"
            + " mime_type TEXT, relative_path TEXT, _data TEXT, is_pending INTEGER DEFAULT 0, datetaken INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
            + " duration INTEGER, orientation INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** The kind of media a uri names (its second segment: images, video, audio or file). */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "file";
    }

    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        StringBuilder where = new StringBuilder();
        if (!"file".equals(kind(uri))) {
            where.append("media_type = ?");
            args.add(kind(uri));
        }
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            where.append(where.length() > 0 ? " AND " : "").append("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(where.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
            if (selectionArgs != null) args.addAll(List.of(selectionArgs));
        }
        return where.length() > 0 ? where.toString() : null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String folder = path != null ? path : "file".equals(kind(uri)) ? Environment.DIRECTORY_DOWNLOADS : Environment.DIRECTORY_PICTURES;
        if (!folder.endsWith("/")) folder += "/"; // kept with a trailing slash, as MediaStore does
        File file = unique(new File(Environment.getExternalStorageDirectory(), folder), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        return add(uri, row, file);
    }

    /** The file of that name in the folder, or "name (n).ext" with the first n not taken. */
    private static File unique(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) file = new File(folder, base + " (" + n + ")" + extension);
        return file;
    }

    /** Adds the row of a file in the collection of the uri: its path, folder name, size and dates. */
    private Uri add(Uri uri, ContentValues row, File file) {
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put("media_type", kind(uri));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * The media scanner's entry ("scan_file" with the file's path): the file's row, brought up to
     * date, or a new one in the collection of its MIME type, as the phone's scanner makes. A file
     * outside the shared storage is not indexed.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return super.call(method, arg, extras);
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return result;
    }

    private synchronized Uri scan(File file) {
        String folder;
        try {
            folder = Environment.getExternalStorageDirectory().getCanonicalFile().toPath().relativize(file.getCanonicalFile().getParentFile().toPath()) + "/";
        } catch (IOException e) {
            return null;
        }
        if (!file.isFile() || folder.startsWith("..")) return null;
        String[] path = {file.getAbsolutePath()};
        try (Cursor row = db.query("files", new String[] {"_id", "media_type"}, "_data = ?", path, null, null, null)) {
            if (row.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                db.update("files", values, "_data = ?", path);
                size("_data = ?", path);
                return ContentUris.withAppendedId(collection(row.getString(1)), row.getLong(0));
            }
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        String type = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
        String kind = type.equals("image") ? "images" : type.equals("video") || type.equals("audio") ? type : "file";
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.equals("/") ? "" : folder);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        return add(collection(kind), row, file);
    }

    private static Uri collection(String kind) {
        return Uri.parse("content://" + MediaStore.AUTHORITY + "/" + MediaStore.VOLUME_EXTERNAL + "/" + kind + ("file".equals(kind) ? "" : "/media"));
    }

    /** Brings the rows' SIZE up to their files' length, as a phone does once a file is written. */
    private void size(String where, String[] args) {
        try (Cursor rows = db.query("files", new String[] {"_id", MediaStore.MediaColumns.DATA}, where, args, null, null, null)) {
            while (rows.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put(MediaStore.MediaColumns.SIZE, new File(rows.getString(1)).length());
                db.update("files", size, "_id = ?", new String[] {rows.getString(0)});
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        size(where, args.toArray(new String[0]));
        return db.update("files", values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args, selectionArgs);
        try (Cursor rows = db.query("files", new String[] {MediaStore.MediaColumns.DATA}, where, args.toArray(new String[0]), null, null, null)) {
            while (rows.moveToNext()) new File(rows.getString(0)).delete();
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            int flags = ParcelFileDescriptor.parseMode(mode);
            if (flags == ParcelFileDescriptor.MODE_READ_ONLY) return ParcelFileDescriptor.open(file, flags);
            try {
                // SIZE follows the file once the writer closes it.
                return ParcelFileDescriptor.open(file, flags, new Handler(Looper.getMainLooper()),
                    e -> size("_data = ?", new String[] {file.getAbsolutePath()}));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
