package app.storage.offline;

import android.content.Context;

import media.VideoInfo;

/**
 * Provide a single database operation entry point.
 *
 * @see OfflineMediaDbHelper
 */
public class OfflineMediaDbManager {

    private final Context context;
    private static OfflineMediaDbManager instance;
    private OfflineMediaDbHelper helper;

    /**
     * Keep the application context.
     *
     * @param context context
     */
    private OfflineMediaDbManager(Context context) {
        // Keeps the application context so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Java singleton mode.
     *
     * @param context context
     * @return OfflineMediaDbManager
     */
    public static OfflineMediaDbManager getInstance(Context context) {
        // Double-checked creation. Later calls ignore their context and return the first instance.
        if (instance == null) {
            synchronized (OfflineMediaDbManager.class) {
                if (instance == null) {
                    instance = new OfflineMediaDbManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Insert one row or update.
     *
     * @param mediaId media id
     * @param video   video information
     * @return The number of rows affected
     */
    public int save(String mediaId, VideoInfo video) {
        return getHelper().upsert(mediaId, video);
    }

    /**
     * Delete one row.
     *
     * @param mediaId media id
     * @return The number of rows affected
     */
    public int delete(String mediaId) {
        return getHelper().delete(mediaId);
    }

    /**
     * Query one row by media id.
     *
     * @param mediaId media id used as screening conditions
     * @return VideoInfo, if null, no data.
     */
    public VideoInfo query(String mediaId) {
        return getHelper().query(mediaId);
    }

    /**
     * Close database.
     */
    public void close() {
        // Clears the singleton so the next getInstance builds a new manager and helper.
        instance = null;
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Get an OfflineMediaDbHelper instance
     *
     * @return OfflineMediaDbHelper
     */
    private OfflineMediaDbHelper getHelper() {
        // Created on the first database operation.
        if (helper == null) {
            helper = new OfflineMediaDbHelper(context);
        }
        return helper;
    }
}
