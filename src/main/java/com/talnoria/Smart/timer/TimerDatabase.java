/*
 * Stores timers in the timer_list table through TimerDbHelper, one row per timer keyed by its time
 * string. Each operation opens a connection from the helper and keeps it in a field, and close()
 * closes the last one opened. Insert, update and delete match rows only by rtime_str, so two
 * different spellings of the same time are separate rows.
 */
package com.talnoria.Smart.timer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TimerDatabase {
    /**
     * The connection from the most recent operation; close() acts on this one only.
     */
    SQLiteDatabase database;
    TimerDbHelper helper;

    public TimerDatabase(Context context) {
        // Same file name and version as TimerDbHelper(Context), so both reach the same table.
        helper = new TimerDbHelper(context, "timer_list.db", null, 1);
    }

    /**
     * Opens no database yet; the first operation does that.
     */
    public static TimerDatabase open(Context context) {
        return new TimerDatabase(context);
    }

    /**
     * Needs an earlier operation to have set the connection field. A cursor from queryAllTimers
     * should be closed before this.
     */
    public void close() {
        database.close();
    }

    public void deleteTimer(String rtime_str) {
        this.database = this.helper.getWritableDatabase();
        // Removes every row with this exact time string; zero matches is not an error.
        this.database.delete("timer_list", "rtime_str=?", new String[]{rtime_str});
    }

    /**
     * Adds a new row without checking for an existing one, so callers that want one row per time
     * delete first.
     */
    public void insertTimer(String rtime_str, Long timeLong, int colorIcon, int percent, boolean enabled) {
        this.database = this.helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("rtime_str", rtime_str);
        contentValues.put("rtime_long", timeLong);
        contentValues.put("rcolor_icon", colorIcon);
        contentValues.put("rpercent", percent);
        contentValues.put("ron_off", enabled);
        this.database.insert("timer_list", null, contentValues);
    }

    public Cursor queryAllTimers() {
        this.database = this.helper.getReadableDatabase();
        return this.database.query("timer_list", null, null, null, null, null, null);
    }

    /**
     * Changes every row whose time string matches but never the time string itself; no row is
     * created if none match.
     */
    public void updateTimer(String rtime_str, Long timeLong, int colorIcon, int percent, boolean enabled) {
        this.database = this.helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("rtime_long", timeLong);
        contentValues.put("rcolor_icon", colorIcon);
        contentValues.put("rpercent", percent);
        contentValues.put("ron_off", enabled);
        this.database.update("timer_list", contentValues, "rtime_str=?", new String[]{rtime_str});
    }
}
