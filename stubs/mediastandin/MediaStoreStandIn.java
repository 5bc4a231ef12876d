// Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
// A ContentProvider over one real SQLite table; each query runs the caller's own projection,
// selection, arguments and sort order, limited by the URI to images, video or audio.
// Never in the app's manifest: tests and the start register it with
// Robolectric.setupContentProvider(MediaStoreStandIn.class, "media") and fill it with addFile.
package mediastandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, duration INTEGER)");
        return true;
    }

    /** Adds a file as the media scanner would: bucket from its parent folder, mime type from its extension. */
    public static void addFile(Context context, String path, long durationMs) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Android's bucket id is the hash of the lower-cased folder path.
        values.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName()));
        values.put("duration", durationMs);
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "webp": case "bmp": return "image/" + ext;
            case "mp4": case "webm": return "video/" + ext;
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "wav": return "audio/x-wav";
            case "ogg": case "aac": case "flac": return "audio/" + ext;
            default: return "application/octet-stream";
        }
    }

    /** content://media/external/images/media -> "image/%", video -> "video/%", audio -> "audio/%", file -> null (all). */
    private static String kind(Uri uri) {
        String segment = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
        switch (segment) {
            case "images": return "image/%";
            case "video": return "video/%";
            case "audio": return "audio/%";
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the kind segment is read: the volume name and any trailing row id are ignored, so
        // an item URI returns every row of that kind, not the one row the real provider gives.
        String kind = kind(uri);
        if (kind == null) {
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }
        String where = "mime_type LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = kind;
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI inserts into the one table; the new row id is appended to the URI as passed in.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        // null for every URI, while the real provider answers MIME types for its collections and
        // items.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and answers 0, unlike the real provider, which removes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and answers 0, where the real provider updates the matching rows.
        return 0;
    }
}
