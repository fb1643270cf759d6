/*
 * Writes rows of dialog_list through DialogDbHelper and finds them by d_mkey, not by _id. Every
 * value, counts included, is stored as text. Each write path takes a writable handle from the
 * helper and keeps it in database, so close() needs one of them to have run first. updateAll and
 * updateIncrementCount rewrite every stored field. updateBasic writes only the eight server
 * fields.
 */
package com.talnoria.Smart.webdialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows of dialog_list, keyed by d_mkey. Each call opens a handle through the helper and keeps it
 * in `database`; close() shuts that last handle.
 */
class DialogDao {
    /**
     * The last handle from getWritableDatabase; it is null until the first write.
     */
    SQLiteDatabase database;
    DialogDbHelper helper;

    DialogDao(Context context) {
        helper = new DialogDbHelper(context);
    }

    static DialogDao create(Context context) {
        return new DialogDao(context);
    }

    void close() {
        database.close();
    }

    /**
     * Does not check for an existing d_mkey. Inserting one key twice leaves two rows, and later
     * updates or a delete by that key affect both.
     */
    void insert(String key, String viewKind, String viewDay, String viewCount, String viewDelay, String notApp,
                String okText, String cancelText, String siteName, String viewAt, String displayCount) {
        database = helper.getWritableDatabase();
        ContentValues values = basicValues(viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName);
        values.put("d_mkey", key);
        values.put("d_view_at", viewAt);
        values.put("d_display_count", displayCount);
        database.insert("dialog_list", null, values);
    }

    void updateAll(String key, String viewKind, String viewDay, String viewCount, String viewDelay, String notApp,
                   String okText, String cancelText, String siteName, String viewAt, String displayCount) {
        // Opens no handle here; the private update takes one before writing.
        ContentValues values = basicValues(viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName);
        values.put("d_view_at", viewAt);
        values.put("d_display_count", displayCount);
        update(key, values);
    }

    /**
     * The nine fields the server sends; the local d_view_at and d_display_count stay.
     */
    void updateBasic(String key, String viewKind, String viewDay, String viewCount, String viewDelay, String notApp,
                     String okText, String cancelText, String siteName) {
        update(key, basicValues(viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName));
    }

    /**
     * Same as updateAll, with the display count stored one higher: one more showing.
     */
    void updateIncrementCount(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
                              String notApp, String okText, String cancelText, String siteName, String viewAt,
                              String displayCount) {
        // The count arrives as text and is parsed, so "3" is stored as "4". A non-numeric count
        // throws NumberFormatException before anything is written.
        updateAll(key, viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName, viewAt,
                String.valueOf(Integer.parseInt(displayCount) + 1));
    }

    void delete(String key) {
        database = helper.getWritableDatabase();
        database.delete("dialog_list", "d_mkey=?", new String[]{key});
    }

    /**
     * Changes every row whose d_mkey equals key. If no row matches, nothing changes and no error
     * is raised.
     */
    private void update(String key, ContentValues values) {
        database = helper.getWritableDatabase();
        database.update("dialog_list", values, "d_mkey=?", new String[]{key});
    }

    /**
     * The columns shared by insert and every update. Callers that need d_mkey, d_view_at or
     * d_display_count add them to the result.
     */
    private static ContentValues basicValues(String viewKind, String viewDay, String viewCount, String viewDelay,
                                             String notApp, String okText, String cancelText, String siteName) {
        ContentValues values = new ContentValues();
        values.put("d_view_kind", viewKind);
        values.put("d_view_day", viewDay);
        values.put("d_view_count", viewCount);
        values.put("d_view_delay", viewDelay);
        values.put("d_not_app", notApp);
        values.put("d_ok_text", okText);
        values.put("d_cancel_text", cancelText);
        values.put("d_sitename", siteName);
        return values;
    }
}
