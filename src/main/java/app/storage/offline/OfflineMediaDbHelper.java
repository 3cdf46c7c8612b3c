package app.storage.offline;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import media.VideoInfo;

/**
 * This class is used as a database for offline media information.
 */
public class OfflineMediaDbHelper extends SQLiteOpenHelper {

    // database name
    private static final String DATABASE_NAME = "BSY_offline_media_info.db";
    // database version
    private static int DATABASE_VERSION = 1;

    // table name
    private static final String TABLE_NAME = "offline_media_info";
    // the 1st column name
    private static final String COLUMN_MEDIA_ID = "mediaId";
    // the 2nd column name
    private static final String COLUMN_VIDEO_ID = "videoId";
    // the 3rd column name
    private static final String COLUMN_RESOLUTION = "resolution";

    // SQL to create a table
    private static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + " ("
            + BaseColumns._ID + " integer primary key autoincrement,"
            + COLUMN_MEDIA_ID + " text,"
            + COLUMN_VIDEO_ID + " text,"
            + COLUMN_RESOLUTION + " text)";

    // SQL to select one row by media id
    private static final String SELECT_BY_MEDIA_ID_SQL = "select * from " + TABLE_NAME
            + " where " + COLUMN_MEDIA_ID + "=?";


    /**
     * Cached handle, reopened by getDatabase when null or closed.
     */
    private SQLiteDatabase database;


    /**
     * Call other constructor.
     *
     * @param context the context
     */
    public OfflineMediaDbHelper(Context context) {
        // Uses the fixed file name and version 1.
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Call the {@link SQLiteOpenHelper} constructor.
     *
     * @param context the context
     * @param name    database name
     * @param version database version
     */
    private OfflineMediaDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Get the database.
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        // Reopens after close(), so later calls still work. The first open runs onCreate, which
        // creates the table.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     * Insert one row or update.
     *
     * @param mediaId   media id
     * @param videoInfo video information
     * @return The number of rows affected
     */
    public int upsert(String mediaId, VideoInfo videoInfo) {
        // Stays 1 on insert. Only the update path reports the real number of affected rows.
        int rows = 1;
        // Looks up an existing row first so one media id keeps one row. The table has no unique
        // constraint, so without this each save would add a row.
        VideoInfo existing = query(mediaId);

        ContentValues values = new ContentValues();
        values.put(COLUMN_MEDIA_ID, mediaId);
        values.put(COLUMN_VIDEO_ID, videoInfo.getVideoId());
        values.put(COLUMN_RESOLUTION, videoInfo.getResolution());

        if (existing != null) {
            rows = getDatabase().update(
                    TABLE_NAME,
                    values,
                    COLUMN_MEDIA_ID + "=?",
                    new String[]{mediaId}
            );
        } else {
            getDatabase().insert(TABLE_NAME, null, values);
        }
        return rows;
    }

    /**
     * Query one row by media id.
     *
     * @param mediaId media id used as screening conditions
     * @return VideoInfo, if null, no data.
     */
    public VideoInfo query(String mediaId) {

        VideoInfo videoInfo;
        Cursor cursor = null;

        try {
            // The id is bound as an argument, so its characters never change the SQL text.
            cursor = getDatabase().rawQuery(SELECT_BY_MEDIA_ID_SQL, new String[]{mediaId});
            // No matching row gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }

            // getColumnIndex returns -1 for a missing column. Lint's Range warning is suppressed
            // because CREATE_TABLE_SQL always creates both columns.
            @SuppressLint("Range") String videoId = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_ID));
            @SuppressLint("Range") String resolution = cursor.getString(cursor.getColumnIndex(COLUMN_RESOLUTION));
            // Only videoId and resolution are stored. The remaining fields are filled with 0L and
            // "".
            videoInfo = new VideoInfo(videoId, resolution, 0L, "");
        } catch (Exception e) {
            // Any read failure is reported the same way as no row: null.
            videoInfo = null;
        } finally {
            // Runs on every path, including the early return.
            closeCursor(cursor);
        }
        return videoInfo;
    }

    /**
     * Delete one row.
     *
     * @param mediaId media id
     * @return The number of rows affected
     */
    public int delete(String mediaId) {
        return getDatabase().delete(
                TABLE_NAME,
                COLUMN_MEDIA_ID + "=?",
                new String[]{mediaId});
    }

    /**
     * Close the cursor.
     *
     * @param cursor cursor
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Close the database.
     *
     * @param db SQLiteDatabase
     */
    public void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }


    /**
     * Closes the cached handle before the helper's own close.
     */
    @Override
    public synchronized void close() {
        closeDatabase(database);
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Empty, so no schema change is applied between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
