// Stand-in for the device's media store (MediaStore, authority "media"): indexes the pictures in a folder (stubs/media, or the stub.media property) and answers image queries on them with SQLite.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // These are the only columns. A projection, selection or sort that names any other
        // MediaStore column, such as date_added, date_taken or orientation, makes the query throw,
        // while MediaStore answers it.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, width INTEGER, height INTEGER, date_modified INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT, relative_path TEXT)");
        File root = new File(System.getProperty("stub.media", "stubs/media")).getAbsoluteFile();
        List<File> files = new ArrayList<>();
        collect(root, files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        for (File file : files) {
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            File folder = file.getParentFile();
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("_size", file.length());
            row.put("mime_type", mime);
            row.put("width", Math.max(bounds.outWidth, 0));
            row.put("height", Math.max(bounds.outHeight, 0));
            row.put("date_modified", file.lastModified() / 1000);
            row.put("bucket_id", String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", folder.equals(root) ? null : folder.getName());
            row.put("relative_path", folder.equals(root) ? "" : root.toURI().relativize(folder.toURI()).getPath());
            db.insert("images", null, row);
        }
        return true;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            default: return null;
        }
    }

    /** The id that ends an item uri (content://media/external/images/media/12), or -1 for the table's uri. */
    private static long itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4) {
            try {
                return Long.parseLong(segments.get(3));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static boolean isImages(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 3 && segments.get(1).equals("images") && segments.get(2).equals("media");
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] args, String sortOrder, String limit) {
        // Only images/media uris are answered. MediaStore also serves video, audio and files uris,
        // and those give null here.
        if (!isImages(uri)) {
            return null;
        }
        long id = itemId(uri);
        if (id >= 0) {
            selection = DatabaseUtils.concatenateWhere("_id = " + id, selection);
        }
        return db.query(false, "images", projection, selection, args, null, null, sortOrder, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        Bundle args = queryArgs == null ? Bundle.EMPTY : queryArgs;
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (isImages(uri) && itemId(uri) >= 0) {
            try (Cursor c = select(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null, null)) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No type is given for any uri, while MediaStore returns the item's MIME type for an item
        // uri.
        return null;
    }

    /** A new picture (the app's saves): its row, and a file under the device's storage that openFile writes. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isImages(uri)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String relative = values.getAsString(MediaStore.Images.Media.RELATIVE_PATH);
        if (!values.containsKey(MediaStore.Images.Media.DATA)) {
            File folder = new File(android.os.Environment.getExternalStorageDirectory(), relative == null ? "" : relative);
            row.put(MediaStore.Images.Media.DATA, new File(folder, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        }
        File file = new File(row.getAsString(MediaStore.Images.Media.DATA));
        row.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_modified", System.currentTimeMillis() / 1000);
        // the columns this index keeps; the rest (title, dates taken and added, pending) are dropped
        row.keySet().retainAll(java.util.Arrays.asList("_data", "_display_name", "mime_type", "date_modified",
                "bucket_id", "bucket_display_name", "relative_path"));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, row)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is refused outright, while MediaStore removes the matching rows and their
        // files.
        throw new UnsupportedOperationException("delete");
    }

    /**
     * The values and the selection are ignored and nothing changes. Any item uri reports 1 row,
     * even for an id that is not in the table, while MediaStore updates the columns and counts the
     * rows it changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // IS_PENDING is not kept: a row is visible as soon as it is inserted.
        return isImages(uri) && itemId(uri) >= 0 ? 1 : 0;
    }
}
