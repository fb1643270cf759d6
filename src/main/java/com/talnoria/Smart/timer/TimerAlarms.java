package com.talnoria.Smart.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.firstService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scheduled filter changes: the timers of timer_list.db, the alarm for the next one and the
 * settings of the one in force.
 */
public class TimerAlarms {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    /**
     * Milliseconds from now to the next timer time, strictly later and wrapping past midnight;
     * -1 when there is no timer.
     */
    public static long getDelayUntilNext(Context context) {
        return getDelayUntilNext(context, Calendar.getInstance());
    }

    static long getDelayUntilNext(Context context, Calendar now) {
        List<TimerEntry> timers = loadTimers(context);
        if (timers.isEmpty()) return -1;
        long nowMs = millisOfDay(now);
        for (TimerEntry timer : timers) {
            if (timer.timeLong > nowMs) return timer.timeLong - nowMs;
        }
        return timers.get(0).timeLong + DAY_MS - nowMs;
    }

    /**
     * The alarm starts firstService without the "msg" extra, so AppStickerService applies the
     * timer in force and sets the next alarm.
     */
    public static void scheduleAlarm(Context context, long delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    /**
     * Writes the timer in force now (the latest one at or before the time of day, else the day's
     * last one) into "preList", "speechRate" and "on_off". Returns true when they already held
     * those values, or when there is no timer.
     */
    public static boolean syncPreferences(Context context) {
        return syncPreferences(context, Calendar.getInstance());
    }

    static boolean syncPreferences(Context context, Calendar now) {
        List<TimerEntry> timers = loadTimers(context);
        if (timers.isEmpty()) return true;
        long nowMs = millisOfDay(now);
        TimerEntry current = timers.get(timers.size() - 1);
        for (TimerEntry timer : timers) {
            if (timer.timeLong <= nowMs) current = timer;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String preList = String.valueOf(current.color);
        boolean enabled = current.enabled == 1;
        if (prefs.getString("preList", "0").equals(preList) && prefs.getInt("speechRate", 30) == current.percent
                && prefs.getBoolean("on_off", true) == enabled) {
            return true;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preList", preList);
        editor.putInt("speechRate", current.percent);
        editor.putBoolean("on_off", enabled);
        editor.apply();
        return false;
    }

    private static PendingIntent alarmIntent(Context context) {
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
        // Request code 1 keeps it apart from the notification's firstService intent, which carries
        // "msg".
        return PendingIntent.getService(context, 1, new Intent(context, firstService.class), flags);
    }

    private static long millisOfDay(Calendar time) {
        return ((time.get(Calendar.HOUR_OF_DAY) * 60L + time.get(Calendar.MINUTE)) * 60
                + time.get(Calendar.SECOND)) * 1000 + time.get(Calendar.MILLISECOND);
    }

    /**
     * The timers sorted by time of day, each with its time of day in milliseconds as timeLong.
     */
    private static List<TimerEntry> loadTimers(Context context) {
        List<TimerEntry> timers = new ArrayList<>();
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        Cursor cursor = timerDatabase.queryAllTimers();
        Calendar time = Calendar.getInstance();
        while (cursor.moveToNext()) {
            String timeText = cursor.getString(cursor.getColumnIndexOrThrow("rtime_str"));
            time.setTime(TimerFragment.parseTime(timeText));
            timers.add(new TimerEntry(timeText, millisOfDay(time),
                    cursor.getInt(cursor.getColumnIndexOrThrow("rcolor_icon")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("rpercent")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("ron_off"))));
        }
        cursor.close();
        timerDatabase.close();
        Collections.sort(timers, new Comparator<TimerEntry>() {
            @Override
            public int compare(TimerEntry a, TimerEntry b) {
                return Long.compare(a.timeLong, b.timeLong);
            }
        });
        return timers;
    }
}
