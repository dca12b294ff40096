// Stand-in for the phone's media store (the "media" content provider that Android itself runs,
// which Robolectric does not have), so that what the app saves into MediaStore is kept and can be
// found again. install() registers it in the running Robolectric sandbox. Rows live in an
// in-memory SQLite table with the MediaStore columns; each row's file lies under the sandbox's
// external storage at RELATIVE_PATH/DISPLAY_NAME (its _data column). Uris are
// content://media/<volume>/<images|video|audio|file>/media[/<id>].
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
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
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String folder = path != null ? path : "file".equals(kind(uri)) ? Environment.DIRECTORY_DOWNLOADS : Environment.DIRECTORY_PICTURES;
        if (!folder.endsWith("/")) folder += "/"; // kept with a trailing slash, as MediaStore does
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder),
            values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put("media_type", kind(uri));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(folder).getName());
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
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
        return db.update("files", values, where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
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
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
