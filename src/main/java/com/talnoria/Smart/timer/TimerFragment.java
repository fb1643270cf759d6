/*
 * Shows a list of daily timers beside a 24-hour circle chart and lets the user add or replace
 * timers through TimerDialog. Timers are read from timer_list into the static timers list, their
 * times are normalized to "HH:mm", they are sorted by clock time and bound to the ListView through
 * a new adapter each time. The chart turns each timer into a slice that runs until the next timer,
 * and it is rotated so the first timer lands at its place on the circle. Most helpers are static
 * and use rootView, context, timers and the adapter, so onCreateView must run before any of them.
 * Some preferences are copied aside when the view is created and copied back in onDetach.
 */
package com.talnoria.Smart.timer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.AppStickerService;
import com.talnoria.Smart.MainActivity;
import com.talnoria.Smart.R;
import com.talnoria.Smart.SeekBarPreference;
import com.handstudio.android.hzgrapherlib.graphview.CircleGraphView;

import app.timeline.TimeMarker;
import app.timeline.TimelineChart;
import app.selection.Selection;
import style.LabelStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TimerFragment extends Fragment {
    @SuppressLint("StaticFieldLeak")
    private static View rootView;
    @SuppressLint("StaticFieldLeak")
    public static TimerDialog dialog = null;
    @SuppressLint("StaticFieldLeak")
    private static CircleGraphView circleGraph;
    private static TimerDbHelper dbHelper;
    /**
     * Set while the add dialog is in use and cleared when it is saved or dismissed.
     */
    public static boolean dialogOpen = false;
    /**
     * The timer being edited in the dialog. On save its time string is the key for replacing rows
     * and list entries.
     */
    public static TimerEntry editingTimer;
    @SuppressLint("StaticFieldLeak")
    private static TimerListAdapter adapter = null;
    @SuppressLint("StaticFieldLeak")
    private static ListView timerList = null;
    /**
     * Shared by the adapter, the slice builder and the angle code, and always kept sorted by time.
     * reloadTimersFromDb swaps in a new list object, while loadTimers clears the existing one in
     * place.
     */
    public static ArrayList<TimerEntry> timers;
    /**
     * Parses both times as "HH:mm" in the US locale and compares the resulting dates. For example
     * "07:30" sorts before "21:00" because both fall on the same day and only the clock time
     * differs.
     */
    private static final Comparator<TimerEntry> timeComparator = new Comparator<TimerEntry>() {
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);

        @Override
        public int compare(TimerEntry me, TimerEntry other) {
            Date first = null, second = null;
            try {
                first = format.parse(me.time);
                second = format.parse(other.time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return first.compareTo(second);
        }
    };
    @SuppressLint("StaticFieldLeak")
    private static ViewGroup graphContainer;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Given to TimerDialog. On the release of the back key it dismisses the dialog and clears the
     * static dialog state, and returning true stops the dialog's own back handling.
     */
    private final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismissDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * Deletes only the database rows for the edited time; the in-memory list and the chart are
     * left as they are.
     */
    public static void deleteSelectedTimer() {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.deleteTimer(editingTimer.time);
        timerDatabase.close();
    }

    /**
     * Deleting before inserting leaves one row for this time. rtime_long is always stored as 0
     * here. The save listener has already removed matching entries from the list with deleteTimer,
     * so the new entry is not added twice.
     */
    private static void addSelectedTimer(Context context) {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.deleteTimer(editingTimer.time);
        timerDatabase.insertTimer(editingTimer.time, 0L, editingTimer.color, editingTimer.percent, (editingTimer.enabled == 1));

        timerDatabase.close();

        timers.add(new TimerEntry(editingTimer.time, 0L, editingTimer.color, editingTimer.percent, editingTimer.enabled));
        // A list with zero or one entries is already in order.
        if (timers.size() > 1) Collections.sort(timers, timeComparator);
        // A fresh adapter over the same list object is bound on every change.
        adapter = new TimerListAdapter(context, R.layout.timer_context, timers);//创建适配器对象
        timerList = rootView.findViewById(R.id.timerlist);//找到页面上的listview对象
        timerList.setAdapter(adapter);//将数据显示到listview对象中
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike reloadTimersFromDb, keeps the same list object and only empties it. If the query
     * throws, the list stays empty and the ListView is not touched.
     */
    public static void loadTimers(Context context) {
        dbHelper = new TimerDbHelper(context);
        TimerFragment.timers.clear();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT rtime_str, rtime_long, rcolor_icon, rpercent, ron_off FROM timer_list;", null);
        } catch (Exception e) {
            dbHelper.close();
            return;
        }
        while (cursor.moveToNext()) {
            String strDate = cursor.getString(0);
            Long longDate = cursor.getLong(1);
            int intIcon = cursor.getInt(2);
            int intPercent = cursor.getInt(3);
            int intOf = cursor.getInt(4);
            // normalizeTime may delete this row and insert it again in "HH:mm" form through
            // separate TimerDatabase connections while this cursor is still reading.
            String time = normalizeTime(strDate, longDate, intIcon, intPercent, intOf);
            TimerFragment.timers.add(new TimerEntry(time, longDate, intIcon, intPercent, intOf));
        }
        if (TimerFragment.timers.size() > 1) Collections.sort(timers, timeComparator);
        adapter = new TimerListAdapter(context, R.layout.timer_context, TimerFragment.timers);//创建适配器对象
        timerList = rootView.findViewById(R.id.timerlist);//找到页面上的listview对象
        timerList.setAdapter(adapter);//将数据显示到listview对象中
        adapter.notifyDataSetChanged();
        cursor.close();
        dbHelper.close();
    }

    /**
     * Unlike addSelectedTimer, no delete happens first, so a row that already has this time stays
     * and a second one is added.
     */
    public static void addSelectedTimerToList() {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.insertTimer(editingTimer.time, 0L, editingTimer.color, editingTimer.percent, (editingTimer.enabled == 1));
        timerDatabase.close();

        timers.add(new TimerEntry(editingTimer.time, 0L, editingTimer.color, editingTimer.percent, editingTimer.enabled));
        if (timers.size() > 1) Collections.sort(timers, timeComparator);
        adapter = new TimerListAdapter(context, R.layout.timer_context, timers);//创建适配器对象
        timerList = rootView.findViewById(R.id.timerlist);//找到页面上的listview对象
        timerList.setAdapter(adapter);//将数据显示到listview对象中
        adapter.notifyDataSetChanged();
    }

    private static void showCircleGraph(int period) {
        // -90 is the base angle, and the first timer's minutes since midnight are added to it,
        // scaled to 360 degrees per 1440 minutes. Example: first timer "06:00" gives 21600 s, then
        // 360 min, then 360*360/1440 = 90, so the angle becomes 0. With "18:45" it is
        // 1125*360/1440 = 281 after integer truncation, giving 191. With no timers the angle stays
        // -90.
        int startAngle = -90;
        if (timers.size() > 0) {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
            Date date;
            try {
                date = f.parse(timers.get(0).time);
            } catch (ParseException ep) {
                date = parseTime(timers.get(0).time);
                ep.printStackTrace();
            }
            SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Formatting the date as "yyyyMMdd" and parsing it back gives midnight of the same day
            // in the same time zone. The difference from the parsed time is then exactly the time
            // of day.
            String tt = f2.format(date);
            Date daytime;
            try {
                daytime = f2.parse(tt);
            } catch (ParseException ep) {
                daytime = parseTime(tt);
                ep.printStackTrace();
            }

            // start angle of the first timer on a 24-hour circle
            startAngle += (int) ((date.getTime() - daytime.getTime()) / 1000) / 60 * 360 / 1440;
        }

        // The period argument is passed on as the second value of the chart's Selection: showGraph
        // passes 1 and updateGraph passes 400.
        TimelineChart circleGraphVO = buildGraphData(period);
        circleGraph = new CircleGraphView(context, circleGraphVO, startAngle) {
            @Override
            protected void onAttachedToWindow() {
                // The parent's attach handling runs only when this view actually has a parent.
                if (getParent() != null) {
                    super.onAttachedToWindow();
                }
            }
        };
        // Each call adds another graph view. hideTimerPanel removes them all, and updateGraph
        // redraws the one kept in circleGraph.
        graphContainer.addView(circleGraph);
    }

    private void showGraph() {
        showCircleGraph(1);
    }

    public TimerFragment() {
    }

    private void syncTimerState() {
        // A result of -1 switches the timer_on_off preference off and calls disableTimer. Any
        // other delay restores the saved progress instead.
        long delay = TimerAlarms.getDelayUntilNext(context);
        if (delay == -1) {
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("timer_on_off", false);
            prefsEditor.apply();
            SeekBarPreference.disableTimer(context, false);
        } else {
            SeekBarPreference.restoreProgress(context);
        }
    }

    /**
     * Writes to the database only, with no change to the list or chart. Only intOf == 1 is stored
     * as enabled, and the result is always true.
     */
    public static boolean insertTimer(String time, Long longDate, int intIcon, int intPercent, int intOf) {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.insertTimer(time, longDate, intIcon, intPercent, (intOf == 1));
        timerDatabase.close();
        return true;
    }

    /**
     * Inserts without deleting first and then rebuilds the list from the database. The clear()
     * affects the old list object, because reloadTimersFromDb replaces timers with a new one and
     * also binds an adapter, which is then created again here.
     */
    public static boolean saveAndReload() {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.insertTimer(editingTimer.time, 0L, editingTimer.color, editingTimer.percent, (editingTimer.enabled == 1));
        timerDatabase.close();

        timers.clear();
        TimerFragment.reloadTimersFromDb(context);
        adapter = new TimerListAdapter(context, R.layout.timer_context, timers);
        timerList = rootView.findViewById(R.id.timerlist);
        timerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Clearing the static dialog lets the add button open a new one, since its handler returns
     * early while dialog is set.
     */
    private void dismissDialog() {
        dialog.dismiss();
        dialog = null;
        dialogOpen = false;
    }

    // Converts a stored time to "HH:mm"; times stored as "a hh:mm" are rewritten in the database.
    private static String normalizeTime(String hmString, Long longDate, int intIcon, int intPercent, int intOf) {
        String hm = null;
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            // A string that already parses as "HH:mm" is reformatted, so "9:5" comes back as
            // "09:05" and the database row is left unchanged.
            Date date = f.parse(hmString);
            hm = f.format(date);
        } catch (ParseException e) {
            SimpleDateFormat f2 = new SimpleDateFormat("HH:mm", Locale.US);
            // Each available locale's "a hh:mm" pattern is tried until one parses. The first
            // success deletes the old rows and the list entries with that string, then inserts the
            // "HH:mm" form with the same other values. If no locale parses it, hm stays null and
            // null is returned.
            for (Locale loc : Locale.getAvailableLocales()) {
                try {
                    Date d2 = new SimpleDateFormat("a hh:mm", loc).parse(hmString);
                    try {
                        deleteTimer(hmString);
                    } catch (Exception pe) {
                    }
                    hm = f2.format(d2);
                    insertTimer(hm, longDate, intIcon, intPercent, intOf);
                    break;
                } catch (ParseException p) {
                    p.printStackTrace();
                }
            }
        }
        return hm;
    }

    /**
     * Tries "HH:mm" first and then "a hh:mm" in each available locale. A 12-hour match is
     * formatted and parsed again as "HH:mm", so it matches dates from the first pattern. If
     * nothing parses, the result is null.
     */
    public static Date parseTime(String hmString) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        Date d = null;
        try {
            d = f.parse(hmString);
        } catch (ParseException e) {
            for (Locale loc : Locale.getAvailableLocales()) {
                try {
                    d = new SimpleDateFormat("a hh:mm", loc).parse(hmString);
                    return f.parse(f.format(d));
                } catch (ParseException p) {
                    p.printStackTrace();
                }
            }
        }
        return d;
    }

    /**
     * The graph is hidden and emptied at once. Then the container and the list both shrink from
     * the container's current height to 0 over 300 ms, and the settings fragment is shown only
     * when the animation ends.
     */
    private void hideTimerPanel() {
        graphContainer.setVisibility(View.INVISIBLE);
        graphContainer.removeAllViews();
        ValueAnimator anim;
        anim = ValueAnimator.ofInt(graphContainer.getLayoutParams().height, 0);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                graphContainer.getLayoutParams().height = value.intValue();
                graphContainer.requestLayout();
                timerList.getLayoutParams().height = value.intValue();
                timerList.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.showSettingsFragment();
            }
        });
        anim.start();
    }

    /**
     * Replaces timers with a new list, so the adapter built here must replace any bound to the old
     * list; setAdapter makes a separate notify call unnecessary. If the query throws, timers is
     * left as the new empty list.
     */
    private static void reloadTimersFromDb(Context context) {
        dbHelper = new TimerDbHelper(context);
        timers = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT rtime_str, rtime_long, rcolor_icon, rpercent, ron_off FROM timer_list;", null);
        } catch (Exception e) {
            dbHelper.close();
            return;
        }
        while (cursor.moveToNext()) {
            String strDate = cursor.getString(0);
            Long longDate = cursor.getLong(1);
            int intIcon = cursor.getInt(2);
            int intPercent = cursor.getInt(3);
            int intOf = cursor.getInt(4);
            String time = normalizeTime(strDate, longDate, intIcon, intPercent, intOf);
            timers.add(new TimerEntry(time, longDate, intIcon, intPercent, intOf));
        }
        if (timers.size() > 1) Collections.sort(timers, timeComparator);
        adapter = new TimerListAdapter(context, R.layout.timer_context, timers);
        timerList = rootView.findViewById(R.id.timerlist);
        timerList.setAdapter(adapter);
        cursor.close();
        dbHelper.close();
    }

    /**
     * Takes hour and minute from the formatter's calendar, which has been used for neither parsing
     * nor formatting. It stores them in TimerDialog's static fields before the dialog is built.
     */
    private void setCurrentTimeFields() {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar calendar = formatter.getCalendar();

        TimerDialog.hour = calendar.get(Calendar.HOUR_OF_DAY);
        TimerDialog.minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Color codes 0 to 6 each map to a fixed ARGB color, and any other code gets the same color as
     * 0.
     */
    private static int colorForIndex(int i) {
        TimerEntry timer = timers.get(i);
        switch (timer.color) {
            case 0:
                return Color.argb(54, 9, 9, 0);
            case 1:
                return Color.argb(255, 255, 255, 0);
            case 2:
                return Color.argb(255, 255, 0, 0);
            case 3:
                return Color.argb(255, 97, 57, 22);
            case 4:
                return Color.argb(255, 8, 8, 0);
            case 5:
                return Color.argb(255, 255, 120, 1);
            case 6:
                return Color.argb(255, 216, 96, 147);
            default:
                return Color.argb(54, 9, 9, 0);
        }
    }

    /**
     * Each timer becomes one marker whose length is the minutes until the next timer, so timers
     * must be sorted. The last marker gets 1440 minus the sum of the earlier ones, so the circle
     * always totals a full day. Example: 06:00, 12:00 and 20:00 give 360, 480 and 1440-840 = 600.
     * A single timer gets all 1440.
     */
    private static List<TimeMarker> buildSlices() {
        List<TimeMarker> list = new ArrayList<>();

        int lastEndTime = 0;
        int j;
        for (int i = 0; i < timers.size(); i++) {
            int backgroundColor = colorForIndex(i);
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
            Date date;
            try {
                date = f.parse(timers.get(i).time);
            } catch (ParseException ep) {
                date = parseTime(timers.get(i).time);
                ep.printStackTrace();
            }
            Date date2;
            j = i + 1;
            if (j < timers.size()) {
                try {
                    date2 = f.parse(timers.get(j).time);
                } catch (ParseException ep) {
                    date2 = parseTime(timers.get(j).time);
                    ep.printStackTrace();
                }
            } else {
                try {
                    date2 = f.parse(timers.get(0).time);
                } catch (ParseException ep) {
                    date2 = parseTime(timers.get(0).time);
                    ep.printStackTrace();
                }
            }
            if (j < timers.size()) {
                long period = (date2.getTime() - date.getTime()) / 1000 / 60;
                list.add(new TimeMarker(timers.get(i).time + " (" + timers.get(i)
                        .percent + "%)", backgroundColor, period));
                lastEndTime += period;
            } else {
                // the last slice fills the rest of the day
                long period = 1440 - lastEndTime;
                list.add(new TimeMarker(timers.get(i).time + " (" + timers.get(i)
                        .percent + "%)", backgroundColor, period));
            }
            // Exactly one marker is added per loop pass, so index i is the marker just created for
            // timer i.
            TimeMarker marker = list.get(i);
            marker.setTimeText(timers.get(i).time);
            marker.setLevel(timers.get(i).percent);
            String onOff = "OFF";
            // Only enabled == 1 shows ON; any other value shows OFF.
            if (timers.get(i).enabled == 1) onOff = "ON";
            marker.setLabel("(" + timers.get(i).percent + "%) " + onOff);
        }
        return list;
    }

    /**
     * Redraws the existing circleGraph, so showCircleGraph must have run first. The angle is
     * computed as in showCircleGraph, but if either date fails to parse it returns without
     * changing the chart.
     */
    public static void updateGraph() {
        int startAngle = -90;
        if (timers.size() > 0) {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
            Date date;
            try {
                date = f.parse(timers.get(0).time);
            } catch (ParseException ep) {
                date = parseTime(timers.get(0).time);
                ep.printStackTrace();
            }
            SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
            if (date == null) return;
            String tt = f2.format(date);
            Date daytime;
            try {
                daytime = f2.parse(tt);
            } catch (ParseException ep) {
                daytime = parseTime(tt);
                ep.printStackTrace();
            }
            if (daytime == null) return;
            startAngle += (int) ((date.getTime() - daytime.getTime()) / 1000) / 60 * 360 / 1440;
        }

        TimelineChart circleGraphVO = buildGraphData(400);
        circleGraph.setCircleGraphVO(circleGraphVO);
        circleGraph.set_startangle(startAngle);
        circleGraph.invalidate();
    }

    /**
     * Builds a fresh slice list from timers on each call. Text sizes are given in dp and
     * multiplied by the display density, so 13 becomes 26 px at density 2.0.
     */
    private static TimelineChart buildGraphData(int secondsDiv) {
        List<TimeMarker> list = buildSlices();
        TimelineChart circleGraphVO = new TimelineChart(100, 100, 100, 100, 10, 100, 0, list);
        circleGraphVO.setAxisColor(Color.WHITE);
        float scale = context.getResources().getDisplayMetrics().density;
        circleGraphVO.setLabelColor(Color.BLUE);
        circleGraphVO.setTextSize((int) (13 * scale));
        circleGraphVO.setLeftPadding(-70);
        circleGraphVO.setTopPadding(0);
        circleGraphVO.setSelection(new Selection(1, secondsDiv));
        LabelStyle style = new LabelStyle();
        style.setMarginTop(10);
        style.setMarginRight(10);
        style.setTextSize((int) (8 * scale));
        circleGraphVO.setLabelStyle(style);
        return circleGraphVO;
    }

    /**
     * Starts a new timer as enabled, with the color code from "preList" (default "0") and percent
     * from "speechRate" (default 30). The time is not set here; only TimerDialog's hour and minute
     * fields are. "preList" must hold a number, or parseInt throws.
     */
    private void loadEditingTimerFromPrefs() {
        editingTimer.enabled = 1;
        editingTimer.color = Integer.parseInt(prefs.getString("preList", "0"));
        editingTimer.percent = prefs.getInt("speechRate", 30);
        setCurrentTimeFields();
    }

    /**
     * Copies on_off, preList and speechRate to _backup keys when the view is created. restorePrefs
     * copies them back in onDetach, so changes made to these preferences while the panel is open
     * are undone then. Both use the same defaults.
     */
    private void backupPrefs() {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("on_off_backup", prefs.getBoolean("on_off", true));
        prefsEditor.putString("preList_backup", prefs.getString("preList", "0"));
        prefsEditor.putInt("speechRate_backup", prefs.getInt("speechRate", 30));
        prefsEditor.apply();
    }

    private void restorePrefs() {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("on_off", prefs.getBoolean("on_off_backup", true));
        prefsEditor.putString("preList", prefs.getString("preList_backup", "0"));
        prefsEditor.putInt("speechRate", prefs.getInt("speechRate_backup", 30));
        prefsEditor.apply();
    }

    /**
     * Removes the database rows and every list entry with exactly this time string. The iterator's
     * remove is what allows deleting while looping. The adapter and chart are not refreshed here.
     */
    public static void deleteTimer(String time) {
        TimerDatabase timerDatabase = TimerDatabase.open(context);
        timerDatabase.deleteTimer(time);
        timerDatabase.close();
        Iterator<TimerEntry> iterator = timers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().time.equals(time))
                iterator.remove();
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any scheduled alarm is cancelled while the panel is shown, and onDetach syncs the timer
        // state again.
        TimerAlarms.cancelAlarm(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.timer_activity, container, false);
        // The root view has to be focusable and focused to receive the back key events handled
        // below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the panel through the same animation as the back button, once, on
                // the key release.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) hideTimerPanel();
                    return true;
                }
                return false;
            }
        });

        // The static context set here is what every static database helper opens with.
        context = rootView.getContext();
        graphContainer = rootView.findViewById(R.id.layoutGraphView);
        // Placeholder with an empty time, filled from preferences when the add button is pressed.
        editingTimer = new TimerEntry("", 0L, 0, 0, 0);
        reloadTimersFromDb(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        backupPrefs();

        ImageView imageButton = rootView.findViewById(R.id.imageBack);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimerPanel();
            }
        });

        imageButton = rootView.findViewById(R.id.imageAdd);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second dialog while one is open, and also for the 400 ms after a save
                // until dialog is cleared.
                if (TimerFragment.dialog != null) return;
                TimerFragment.dialogOpen = true;
                loadEditingTimerFromPrefs();
                // Casting the view's context to Activity assumes this fragment's views live in an
                // Activity.
                if (!((Activity) context).isFinishing()) {
                    TimerFragment.dialog = new TimerDialog(context, "", "", saveClickListener, cancelClickListener, keyListener);
                    TimerFragment.dialog.show();
                }
            }
        });

        showGraph();
        return rootView;
    }

    /**
     * Deleting first, then adding, means saving a time that already exists replaces that timer in
     * both the database and the list. Only then is the chart redrawn from the updated list.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimerFragment.deleteTimer(TimerFragment.editingTimer.time);
            TimerFragment.addSelectedTimer(context);
            TimerFragment.updateGraph();
            TimerFragment.dialog.dismiss();
            // dialog is cleared only after 400 ms, while dialogOpen is cleared at once; until then
            // the add button does nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimerFragment.dialog = null;
                }
            }, 400);
            TimerFragment.dialogOpen = false;
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            dismissDialog();
        }
    };

    @Override
    public void onDetach() {
        // Preferences are put back before their values are read below.
        restorePrefs();
        if (!isDetached()) {
            // When timer_on_off is set, the timer state is synced and the overlay refreshed;
            // otherwise the overlay is reloaded. None of this runs if isDetached() reports true.
            if (prefs.getBoolean("timer_on_off", false)) {
                syncTimerState();
                AppStickerService.refreshOverlay();
            } else {
                AppStickerService.reloadOverlay();
            }
        }
        super.onDetach();
    }
}
