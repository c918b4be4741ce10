package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for the device's media store (the "media" authority), which Robolectric lacks: image
 * rows in one SQLite table. Insert fills the display name and the bucket from the file's path and
 * the added and modified dates, as the device's media provider does; query and delete take a
 * selection with its arguments, and a row's uri (.../media/ID) picks that row. The start command
 * and the tests register it; the app's manifest does not.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {Media.DATA, Media.DISPLAY_NAME, Media.BUCKET_DISPLAY_NAME, Media.MIME_TYPE,
            Media.DATE_TAKEN, Media.DATE_ADDED, Media.DATE_MODIFIED, Media.WIDTH, Media.HEIGHT, Media.ORIENTATION};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in memory and end with the provider; the device's media store keeps them on
        // disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(", ", COLUMNS) + ")");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString(Media.DATA));
        if (!row.containsKey(Media.DISPLAY_NAME)) {
            row.put(Media.DISPLAY_NAME, file.getName());
        }
        row.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, db.insert("images", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every row reads as image/jpeg here; the device's provider gives the row's stored mime
        // type.
        return isRow(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    private static boolean isRow(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    private static String where(Uri uri, String selection) {
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, Media._ID + " = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }
}
