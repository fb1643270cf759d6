/*
 * Creates and opens the SQLite file that holds the timer_list table. TimerDatabase and
 * TimerFragment both use it with the same file name and version.
 */
package com.talnoria.Smart.timer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TimerDbHelper extends SQLiteOpenHelper {
    public TimerDbHelper(Context context) {
        super(context, "timer_list.db", null, 1);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Turns off write-ahead logging for each connection opened through this helper.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One table: an autoincrement _id plus the time string, a long, color code, percent and
        // on/off columns.
        db.execSQL("CREATE TABLE timer_list( _id INTEGER PRIMARY KEY AUTOINCREMENT,rtime_str TEXT, rtime_long LONG, rcolor_icon INTEGER, rpercent INTEGER, ron_off INTEGERsim);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored timers are lost.
        db.execSQL("DROP TABLE IF EXISTS timer_list");
        onCreate(db);
    }

    public TimerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
