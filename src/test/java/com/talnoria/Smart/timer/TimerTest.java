/*
 * Robolectric tests for the timer feature. They cover the timer screen's rows and graph, the add,
 * edit and remove dialogs, the back key, the settings toggle that schedules firstService alarms,
 * and the TimerAlarms helpers that pick the timer in force. Each screen test seeds TimerDatabase
 * first and then calls openSettings, which fills the activity field the other helpers read. The
 * filter settings are read back from the shared prefs of AppTestBase.
 */
package com.talnoria.Smart.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnoria.Smart.AppTestBase;
import com.talnoria.Smart.MainActivity;
import com.talnoria.Smart.R;
import com.talnoria.Smart.SettingsFragment;
import com.talnoria.Smart.firstService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.timeline.TimeMarker;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which graphShows depends
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest extends AppTestBase {

    private MainActivity activity;

    /**
     * Each timer's third, fourth and fifth arguments end up in preList, speechRate and on_off, as
     * theTimerInForceIsWrittenOnlyWhenItDiffers shows: 06:00 gives "1", 40 and on, and 18:00 gives
     * "4", 20 and off.
     */
    private void addTwoTimers() {
        TimerDatabase timerDatabase = TimerDatabase.open(app);
        timerDatabase.insertTimer("06:00", 0L, 1, 40, true);
        timerDatabase.insertTimer("18:00", 0L, 4, 20, false);
        timerDatabase.close();
    }

    /**
     * Timers must be inserted before this runs, because MainActivity reads them as it starts. The
     * 250 ms idle lets the delayed work of the started services run.
     */
    private void openSettings() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        runStartedServices();
        idleFor(250);
    }

    /**
     * Clicking imageButton swaps the container's fragment to TimerFragment, and the list is looked
     * up only after that swap.
     */
    private ListView openTimerScreen() throws Exception {
        openSettings();
        activity.findViewById(R.id.imageButton).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TimerFragment);
        return activity.findViewById(R.id.timerlist);
    }

    private static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text reflects the adapter's
        // current data and not a recycled view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Today's date at hour:minute with seconds and milliseconds cleared, so delays measured from
     * it come out as whole hours.
     */
    private static Calendar at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /**
     * Lays the graph out at 300 by 300 and scans every pixel for an exact ARGB match. Anti-aliased
     * edges blend colours, so a match needs a solidly filled area of that colour.
     */
    private static boolean graphShows(View graph, int color) {
        graph.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    private Dialog clickAndGetDialog(View view) {
        view.performClick();
        idle();
        // Returns the most recently shown dialog, so the click must have opened one, or an earlier
        // dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTimerScreenListsTheTimersWithTheirGraphAndGoesBack() throws Exception {
        addTwoTimers();
        ListView list = openTimerScreen();
        assertEquals(2, list.getAdapter().getCount());
        // Rows are ordered by time and shown in 12-hour form with the AM or PM marker first, so
        // 18:00 reads "PM 06:00".
        assertEquals("AM 06:00", rowText(list, 0, R.id.time_text));
        assertEquals("PM 06:00", rowText(list, 1, R.id.time_text));
        assertEquals("(40%)  ON", rowText(list, 0, R.id.percent_text));
        assertEquals("(20%)  OFF", rowText(list, 1, R.id.percent_text));
        idleFor(500);
        View graph = ((ViewGroup) activity.findViewById(R.id.layoutGraphView)).getChildAt(0);
        assertTrue(graphShows(graph, Color.rgb(255, 255, 0)));
        assertTrue(graphShows(graph, Color.rgb(8, 8, 0)));

        // The switch back to SettingsFragment only shows after 400 ms of looper time.
        activity.findViewById(R.id.imageBack).performClick();
        idleFor(400);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void aTimerAddedThroughTheDialogBecomesARow() throws Exception {
        addTwoTimers();
        ListView list = openTimerScreen();
        Dialog dialog = clickAndGetDialog(activity.findViewById(R.id.imageAdd));
        assertTrue(dialog instanceof TimerDialog);
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(12);
        picker.setMinute(30);
        dialog.findViewById(R.id.saveButton).performClick();
        idleFor(500);
        list = activity.findViewById(R.id.timerlist);
        assertEquals(3, list.getAdapter().getCount());
        // 12:30 lands at position 1, between the 06:00 and 18:00 rows, so the list stays sorted by
        // time after an insert.
        assertEquals("PM 12:30", rowText(list, 1, R.id.time_text));
        // Saving clears the static dialog reference held on TimerFragment.
        assertNull(TimerFragment.dialog);
    }

    @Test
    public void cancelOrBackInTheAddDialogSavesNothing() throws Exception {
        addTwoTimers();
        ListView list = openTimerScreen();
        Dialog dialog = clickAndGetDialog(activity.findViewById(R.id.imageAdd));
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        dialog = clickAndGetDialog(activity.findViewById(R.id.imageAdd));
        // Only the ACTION_UP of the back key is sent, and that alone closes the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void editingARowReplacesItAndRestoresTheFilterSettings() throws Exception {
        addTwoTimers();
        ListView list = openTimerScreen();
        Dialog dialog = clickAndGetDialog(list.getAdapter().getView(0, null, list));
        assertEquals(6, ((TimePicker) dialog.findViewById(R.id.timePicker)).getHour());
        SeekBar percent = dialog.findViewById(R.id.percentBar);
        assertEquals(40, percent.getProgress());
        // The dialog previews the timer on the filter.
        assertEquals("1", prefs.getString("preList", ""));
        percent.setProgress(55);
        dialog.findViewById(R.id.saveButton).performClick();
        idleFor(500);
        list = activity.findViewById(R.id.timerlist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("(55%)  ON", rowText(list, 0, R.id.percent_text));
        // After saving, preList and speechRate go back to the values held before the dialog's
        // preview, 0 and 30 here, rather than keeping the edited timer's settings.
        assertEquals("0", prefs.getString("preList", ""));
        assertEquals(30, prefs.getInt("speechRate", 0));
    }

    @Test
    public void theRemoveDialogRemovesTheRowOrCancels() throws Exception {
        addTwoTimers();
        ListView list = openTimerScreen();
        // The row is built once, and its remove_img is clicked twice; its listener still works on
        // position 1 after the list changes.
        View row = list.getAdapter().getView(1, null, list);
        // A level set since the timer screen opened stays through the remove dialog.
        prefs.edit().putInt("speechRate", 45).commit();
        Dialog dialog = clickAndGetDialog(row.findViewById(R.id.remove_img));
        assertTrue(dialog instanceof TimerRemoveDialog);
        assertEquals("PM 06:00", ((TextView) dialog.findViewById(R.id.remove_time_text)).getText().toString());
        // The right button cancels: the row stays and the level set while the screen was open is
        // not overwritten.
        dialog.findViewById(R.id.time_remove_btn_right).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(45, prefs.getInt("speechRate", 0));
        idleFor(500);
        dialog = clickAndGetDialog(row.findViewById(R.id.remove_img));
        // The left button removes the 18:00 row, leaving only the 06:00 one.
        dialog.findViewById(R.id.time_remove_btn_left).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AM 06:00", rowText(list, 0, R.id.time_text));
    }

    @Test
    public void backClosesTheTimerScreenOnItsRelease() throws Exception {
        openTimerScreen();
        View screen = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        // ACTION_DOWN alone leaves the timer screen in place; only the release takes it back to
        // settings.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(400);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TimerFragment);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(400);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void aTimeTextAloneShowsInTwelveHourFormOrAsItIs() throws Exception {
        openSettings();
        // A null third argument is accepted when only the time text is shown.
        Dialog dialog = new TimerRemoveDialog(activity, "18:00", null);
        dialog.show();
        assertEquals("PM 06:00", ((TextView) dialog.findViewById(R.id.remove_time_text)).getText().toString());
        TimeMarker marker = new TimeMarker("soon", Color.RED, 60);
        // A time text not in hour:minute form comes back unchanged from formatTime.
        marker.setTimeText("soon");
        assertEquals("soon", marker.formatTime());
    }

    @Test
    public void theTimerToggleSchedulesTheTimersAndRestoresOnSwitchOff() throws Exception {
        addTwoTimers();
        openSettings();
        prefs.edit().putInt("speechRate", 35).commit();
        activity.findViewById(R.id.toggleButton1).performClick();
        assertTrue(prefs.getBoolean("timer_on_off", false));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(firstService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm's intent carries no "msg" extra.
        assertFalse(shadowOf(alarm.operation).getSavedIntent().hasExtra("msg"));
        // The timer in force is applied now; firing the alarm applies it again and sets the next.
        int percent = prefs.getInt("speechRate", 0);
        // Which timer is in force depends on the real time of day: 40 from 06:00 until 18:00, and
        // 20 otherwise, including before 06:00.
        assertTrue(percent == 40 || percent == 20);
        prefs.edit().putInt("speechRate", 77).commit();
        // Writing 77 first proves that the fired alarm, once its service runs, writes the in-force
        // value again.
        alarms.fireAlarm(alarm);
        runStartedServices();
        assertEquals(percent, prefs.getInt("speechRate", 0));
        assertNotNull(alarms.peekNextScheduledAlarm());

        activity.findViewById(R.id.toggleButton1).performClick();
        assertFalse(prefs.getBoolean("timer_on_off", true));
        // Switching off restores 35, the level set before the toggle was switched on, and cancels
        // the pending alarm.
        assertEquals(35, prefs.getInt("speechRate", 0));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void withNoTimersTheToggleFallsBackAndOpensTheTimerScreen() throws Exception {
        openSettings();
        activity.findViewById(R.id.toggleButton1).performClick();
        idle();
        // With an empty timer table the toggle stays off and the timer screen opens instead.
        assertFalse(prefs.getBoolean("timer_on_off", true));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TimerFragment);
    }

    @Test
    public void theNextTimerIsStrictlyLaterAndWrapsPastMidnight() {
        // Returns -1 when there are no timers.
        assertEquals(-1, TimerAlarms.getDelayUntilNext(app, at(7, 0)));
        addTwoTimers();
        // Traced: at 07:00 the next timer is 18:00, 11 hours on. At 06:00 the 06:00 timer is not
        // strictly later, so 18:00 is 12 hours on. At 19:00 none is left today, so it wraps to
        // 06:00 tomorrow, 11 hours on.
        assertEquals(11 * 3600_000L, TimerAlarms.getDelayUntilNext(app, at(7, 0)));
        assertEquals(12 * 3600_000L, TimerAlarms.getDelayUntilNext(app, at(6, 0)));
        assertEquals(11 * 3600_000L, TimerAlarms.getDelayUntilNext(app, at(19, 0)));
    }

    @Test
    public void theTimerInForceIsWrittenOnlyWhenItDiffers() {
        // The result is true when nothing had to be written, as with no timers or a second call at
        // the same time, and false when the prefs were changed.
        assertTrue(TimerAlarms.syncPreferences(app, at(7, 0)));
        addTwoTimers();
        assertFalse(TimerAlarms.syncPreferences(app, at(7, 0)));
        assertEquals("1", prefs.getString("preList", ""));
        assertEquals(40, prefs.getInt("speechRate", 0));
        assertTrue(prefs.getBoolean("on_off", false));
        assertTrue(TimerAlarms.syncPreferences(app, at(7, 0)));
        // Before the day's first timer, the day's last one is in force.
        assertFalse(TimerAlarms.syncPreferences(app, at(5, 0)));
        assertEquals("4", prefs.getString("preList", ""));
        assertEquals(20, prefs.getInt("speechRate", 0));
        assertFalse(prefs.getBoolean("on_off", true));
    }
}
