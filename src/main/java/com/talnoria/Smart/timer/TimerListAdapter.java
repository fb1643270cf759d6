/*
 * Shows the light timers as rows, each with a 12-hour time, a colour swatch, the percent and
 * ON/OFF, and opens a dialog from each row. Tapping a row backs up three preferences, copies the
 * entry into TimerFragment.editingTimer and its hour and minute into TimerDialog, then shows a
 * TimerDialog. Tapping the remove image backs up the same preferences and shows a
 * TimerRemoveDialog. Apply, confirm, cancel and the Back key all restore the backed-up
 * preferences. The static TimerFragment.dialog and the removeDialog field act as guards, so only
 * one of each dialog opens at a time.
 */
package com.talnoria.Smart.timer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.AppStickerService;
import com.talnoria.Smart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerListAdapter extends BaseAdapter {

    /**
     * The row click handlers cast this to Activity to check isFinishing, so a context that is not
     * an Activity would throw there.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes made elsewhere to the same list appear after
     * notifyDataSetChanged.
     */
    ArrayList<TimerEntry> timers;
    int layoutResId;
    /**
     * Apply for the edit dialog: it removes the entry at selectedIndex by its time string, then
     * has TimerFragment replace the selection and redraw the graph before the dialog closes.
     */
    private final View.OnClickListener addApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimerFragment.deleteTimer(timers.get(selectedIndex).time);
            TimerFragment.deleteSelectedTimer();
            TimerFragment.addSelectedTimerToList();
            TimerFragment.updateGraph();
            TimerFragment.dialog.dismiss();
            // TimerFragment.dialog stays non-null for 400 ms after dismiss, and the row click
            // handler returns early while it is set, so a quick second tap cannot reopen the
            // dialog.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimerFragment.dialog = null;
                }
            }, 400);
            // Puts back the three preferences that backupSettings saved when the row was tapped.
            restoreSettings();
            AppStickerService.reloadOverlay();
            TimerFragment.dialogOpen = false;
        }
    };
    private final View.OnClickListener addCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelAddDialog();
        }
    };
    /**
     * Only the release of Back cancels; the press and all other keys return false and keep their
     * default handling.
     */
    private final DialogInterface.OnKeyListener addKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                cancelAddDialog();
                return true;
            }
            return false;
        }
    };
    /**
     * Confirm for the remove dialog: it deletes the entry at selectedIndex by its time string and
     * refreshes the rows and the graph; the same 400 ms delay keeps removeDialog set and blocks a
     * new remove dialog for that time.
     */
    private final View.OnClickListener removeConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimerFragment.deleteTimer(timers.get(selectedIndex).time);
            notifyDataSetChanged();
            TimerFragment.updateGraph();
            restoreSettings();
            removeDialog.dismiss();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeDialog = null;
                }
            }, 400);
        }
    };
    private final View.OnClickListener removeCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelRemoveDialog();
        }
    };
    private final DialogInterface.OnKeyListener removeKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                cancelRemoveDialog();
                return true;
            }
            return false;
        }
    };
    /**
     * The keys on_off, preList and speechRate each have a _backup twin, which backupSettings
     * writes and restoreSettings reads.
     */
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Set by the last row tap or remove tap. The dialog listeners read it, so it must be set
     * before a dialog is shown.
     */
    private int selectedIndex;
    private TimerRemoveDialog removeDialog = null;

    public TimerListAdapter(Context context, int layoutResId, ArrayList<TimerEntry> timerList) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        timers = timerList;
        this.layoutResId = layoutResId;
    }


    /**
     * Unlike apply, this clears TimerFragment.dialog at once, so the next row tap is accepted
     * immediately.
     */
    private void cancelAddDialog() {
        restoreSettings();
        AppStickerService.reloadOverlay();
        TimerFragment.dialogOpen = false;
        TimerFragment.dialog.dismiss();
        TimerFragment.dialog = null;
    }

    /**
     * Backs up the preferences first so that a later cancel can restore them. It then copies the
     * entry's enabled, color and percent into the shared editingTimer, and its time into
     * TimerDialog's hour and minute.
     */
    private void selectTimer(int index) {
        backupSettings();
        TimerFragment.editingTimer.enabled = timers.get(index).enabled;
        TimerFragment.editingTimer.color = timers.get(index).color;
        TimerFragment.editingTimer.percent = timers.get(index).percent;
        applyTimeToDialog(index);
    }

    /**
     * Copies on_off, preList and speechRate into their _backup keys, using the defaults true, "0"
     * and 30 when a key is unset; apply updates the in-memory preferences at once, so a
     * restoreSettings call right after sees the new backups.
     */
    private void backupSettings() {
        editor = preferences.edit();
        editor.putBoolean("on_off_backup", preferences.getBoolean("on_off", true));
        editor.putString("preList_backup", preferences.getString("preList", "0"));
        editor.putInt("speechRate_backup", preferences.getInt("speechRate", 30));
        editor.apply();
    }

    /**
     * Reverse of backupSettings; if no backup was ever written, the live keys get the same
     * defaults, true, "0" and 30.
     */
    private void restoreSettings() {
        editor = preferences.edit();
        editor.putBoolean("on_off", preferences.getBoolean("on_off_backup", true));
        editor.putString("preList", preferences.getString("preList_backup", "0"));
        editor.putInt("speechRate", preferences.getInt("speechRate_backup", 30));
        editor.apply();

    }

    /**
     * Dismisses removeDialog without a null check, so it may only run while a remove dialog is
     * set.
     */
    private void cancelRemoveDialog() {
        restoreSettings();
        removeDialog.dismiss();
        removeDialog = null;
    }

    /**
     * Tries the 24-hour "HH:mm" form first, then the 12-hour "a hh:mm" form. For example, "14:05"
     * gives hour 14 and minute 5.
     */
    private void applyTimeToDialog(int index) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);

        try {
            format.parse(timers.get(index).time);
        } catch (ParseException e) {
            format = new SimpleDateFormat("a hh:mm", new Locale("ENGLISH"));

            try {
                format.parse(timers.get(index).time);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }


        }

        // The last parse leaves its result in the format's calendar.
        Calendar calendar = format.getCalendar();
        calendar.getTime();
        TimerDialog.hour = calendar.get(Calendar.HOUR_OF_DAY);
        TimerDialog.minute = calendar.get(Calendar.MINUTE);

    }

    @Override
    public int getCount() {
        return timers.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        SimpleDateFormat stf24 = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = null;

        // Times stored in 24-hour form parse here; any other form falls back to
        // TimerFragment.parseTime.
        try {
            date = stf24.parse(timers.get(position).time);
        } catch (ParseException e) {
            date = TimerFragment.parseTime(timers.get(position).time);
            e.printStackTrace();
        }

        // Shown in 12-hour form with the AM/PM marker first, so "14:05" is shown as the PM marker
        // followed by "02:05".
        SimpleDateFormat stf12 = new SimpleDateFormat("a hh:mm", new Locale("ENGLISH"));
        String time12 = stf12.format(date);

        TextView tText = convertView.findViewById(R.id.time_text);
        tText.setText(time12);
        ImageView imgView = convertView.findViewById(R.id.color_img);

        // Colors 0 to 6 each pick a drawable. Any other value sets nothing, so a reused row keeps
        // its earlier background.
        switch (timers.get(position).color) {
            case 0: {
                imgView.setBackgroundResource(R.drawable.view0_rectangle);
                break;
            }
            case 1: {
                imgView.setBackgroundResource(R.drawable.yellow_rectangle);
                break;
            }
            case 2: {
                imgView.setBackgroundResource(R.drawable.red_rectangle);
                break;
            }
            case 3: {
                imgView.setBackgroundResource(R.drawable.brown_rectangle);
                break;
            }
            case 4: {
                imgView.setBackgroundResource(R.drawable.black_rectangle);
                break;
            }
            case 5: {
                imgView.setBackgroundResource(R.drawable.orange_rectangle);
                break;
            }
            case 6: {
                imgView.setBackgroundResource(R.drawable.purple_rectangle);
                break;
            }
        }

        String onOff = "";
        // Only 1 counts as ON; for example, percent 30 with enabled 1 shows "(30%)  ON".
        if (timers.get(position).enabled == 1) onOff = "ON";
        else onOff = "OFF";
        TextView percentText = convertView.findViewById(R.id.percent_text);
        percentText.setText("(" + String.valueOf(timers.get(position).percent) + "%)" + "  " + onOff);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This guard works with the apply listener's delayed reset to allow one edit
                // dialog at a time.
                if (TimerFragment.dialog != null) return;

                TimerFragment.dialogOpen = true;
                selectedIndex = position;
                selectTimer(position);

                // If the Activity is finishing, no dialog is shown.
                if (!((Activity) context).isFinishing()) {
                    TimerFragment.dialog = new TimerDialog(context, "", "", addApplyListener, addCancelListener, addKeyListener);
                    TimerFragment.dialog.show();
                }
            }
        });

        ImageView removeImg = convertView.findViewById(R.id.remove_img);
        removeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Allows one remove dialog at a time; cancel clears it at once, while confirm
                // clears it after 400 ms.
                if (removeDialog != null) return;

                selectedIndex = position;
                // Confirm and cancel restore the settings, so they are backed up as they are now.
                backupSettings();

                TimerEntry timer = timers.get(position);
                if (!((Activity) context).isFinishing()) {
                    removeDialog = new TimerRemoveDialog(context, timer, removeConfirmListener, removeCancelListener, removeKeyListener);
                    removeDialog.show();
                }
            }
        });

        return convertView;
    }


    /**
     * Returns the time string, not the TimerEntry, and item ids are the positions themselves.
     */
    @Override
    public String getItem(int position) {
        return timers.get(position).time;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
