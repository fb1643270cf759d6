/*
 * Edits one timer in a dimmed, translucent dialog. onCreate first loads the static hour and minute
 * and TimerFragment.editingTimer into the widgets. Only then does it attach listeners, and each of
 * those writes its change back into editingTimer. Colour, percent and ON/OFF changes are also
 * written to the preferences, followed by AppStickerService.reloadOverlay. A time change only
 * updates editingTimer.time and the statics. The save, cancel and key behaviour is supplied
 * entirely by the caller.
 */
package com.talnoria.Smart.timer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.AppStickerService;
import com.talnoria.Smart.R;

import java.util.Locale;

/**
 * Edits one timer: its time, colour, percent and ON/OFF. Every change is kept in
 * TimerFragment.editingTimer and previewed on the filter through "preList", "speechRate" and
 * "on_off"; the callers back those up before and restore them after.
 */
public class TimerDialog extends Dialog {

    /**
     * The time the dialog opens with; callers set both before show().
     */
    public static int hour, minute;
    /**
     * True while the dialog first applies the timer's values.
     */
    public static boolean initializing = false;

    /**
     * Caller-supplied labels and handlers. The dialog only attaches them, so it never saves
     * editingTimer or restores the previewed preferences itself.
     */
    private final String saveText;
    private final String cancelText;
    private final View.OnClickListener saveClickListener;
    private final View.OnClickListener cancelClickListener;
    private final DialogInterface.OnKeyListener keyListener;
    private SharedPreferences prefs;
    private TextView percentText;

    /**
     * An empty text keeps the button's own label.
     */
    public TimerDialog(Context context, String saveText, String cancelText, View.OnClickListener saveListener,
                       View.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener) {
        // This theme gives a translucent window with no title bar. The dimming is added in
        // onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.saveText = saveText;
        this.cancelText = cancelText;
        this.saveClickListener = saveListener;
        this.cancelClickListener = cancelListener;
        this.keyListener = keyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes, keeping only FLAG_DIM_BEHIND with
        // 0.8 dimming behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        Window window = getWindow();
        window.setAttributes(lpWindow);
        setContentView(R.layout.timer_dialog);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        TimePicker timePicker = findViewById(R.id.timePicker);
        final RadioGroup radioGroup = findViewById(R.id.radiogroup);
        SeekBar percentBar = findViewById(R.id.percentBar);
        percentText = findViewById(R.id.percentText);
        ToggleButton onOffToggle = findViewById(R.id.onOffToggle);
        Button saveBtn = findViewById(R.id.saveButton);
        Button cancelBtn = findViewById(R.id.cancelButton);
        // An empty text leaves the layout's label. saveText and cancelText must not be null,
        // because equals is called on them.
        if (!saveText.equals("")) saveBtn.setText(saveText);
        if (!cancelText.equals("")) cancelBtn.setText(cancelText);

        // The initial values are set before any listener is attached, so setting them triggers
        // none. initializing is true only across these settings and the first preview.
        initializing = true;
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // setTime is called directly because the time listener is not attached yet. It formats
        // editingTimer.time: for example, 7 and 5 give "07:05".
        setTime(hour, minute);
        ((RadioButton) radioGroup.getChildAt(TimerFragment.editingTimer.color)).setChecked(true);
        percentBar.setProgress(TimerFragment.editingTimer.percent);
        showPercent();
        onOffToggle.setChecked(TimerFragment.editingTimer.enabled == 1);
        // One preview shows the timer's stored colour, percent and ON/OFF on the filter as soon as
        // the dialog opens.
        preview();
        initializing = false;

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                setTime(hourOfDay, minuteOfHour);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the checked button's child index as the colour. This is the same index
                // onCreate passed to getChildAt to check it.
                TimerFragment.editingTimer.color = group.indexOfChild(group.findViewById(checkedId));
                preview();
            }
        });
        percentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only editingTimer and the label change. The preferences are
                // written once, in onStopTrackingTouch, rather than on every step.
                TimerFragment.editingTimer.percent = progress;
                showPercent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preview();
            }
        });
        onOffToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 1 and unchecked to 0, the encoding that syncPreferences compares
                // with 1 to get on_off.
                TimerFragment.editingTimer.enabled = isChecked ? 1 : 0;
                preview();
            }
        });
        saveBtn.setOnClickListener(saveClickListener);
        cancelBtn.setOnClickListener(cancelClickListener);
        setOnKeyListener(keyListener);
    }

    /**
     * Keeps the static hour and minute in step with the picker, so callers can read the chosen
     * time from them. The same time is stored zero-padded in editingTimer.time.
     */
    private void setTime(int hourOfDay, int minuteOfHour) {
        hour = hourOfDay;
        minute = minuteOfHour;
        TimerFragment.editingTimer.time = String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour);
    }

    @SuppressLint("SetTextI18n")
    private void showPercent() {
        percentText.setText(TimerFragment.editingTimer.percent + "%");
    }

    /**
     * Shows the edited colour, percent and ON/OFF on the filter.
     */
    private void preview() {
        // apply() updates the in-memory preferences at once and writes to disk later. Reads of
        // these keys right after it already see the edited timer.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preList", String.valueOf(TimerFragment.editingTimer.color));
        editor.putInt("speechRate", TimerFragment.editingTimer.percent);
        editor.putBoolean("on_off", TimerFragment.editingTimer.enabled == 1);
        editor.apply();
        AppStickerService.reloadOverlay();
    }
}
