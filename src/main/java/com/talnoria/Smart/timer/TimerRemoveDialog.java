/*
 * Shows one timer, read-only, in a dimmed translucent dialog for confirming its removal: the time
 * in 12-hour form, its colour swatch, its percent and ON/OFF. The constructors only store the
 * entry and the listeners. onCreate runs when the dialog is first shown; it builds the view from
 * that state and wires the left button, the right button and the key listener. TimerListAdapter
 * passes its confirm, cancel and Back listeners through the five-argument constructor.
 */
package com.talnoria.Smart.timer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnoria.Smart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerRemoveDialog extends Dialog {

    /**
     * Handler for the left button; it is the only listener the three-argument constructor sets.
     */
    private final View.OnClickListener leftClickListener;
    /**
     * Stays null with the three-argument constructor, which leaves the right button without a
     * handler.
     */
    private View.OnClickListener rightClickListener;
    private DialogInterface.OnKeyListener keyListener;
    private TimePicker timePicker;


    /**
     * Read only in onCreate, so a constructor must set it before show.
     */
    private TimerEntry timer;

    /**
     * Shows the time text alone, with 0% and OFF.
     */
    public TimerRemoveDialog(Context context, String text, View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Builds an entry from the text alone, with color 0, percent 0 and enabled 0, so the
        // dialog shows the view0 swatch.
        timer = new TimerEntry(text, 0L, 0, 0, 0);
        leftClickListener = listener;
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes and sets only the dimming behind
        // the dialog, at 0.8.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        Window window = getWindow();
        window.setAttributes(lpWindow);
        setContentView(R.layout.timer_item_remove_dialog);

        Button leftBtn = findViewById(R.id.time_remove_btn_left);
        Button rightBtn = findViewById(R.id.time_remove_btn_right);
        TextView timeText = findViewById(R.id.remove_time_text);
        ImageView imgView = findViewById(R.id.remove_color_img);
        TextView percentText = findViewById(R.id.remove_percent_text);
        TextView onOffText = findViewById(R.id.remove_on_off_text);

        SimpleDateFormat stf24 = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = null;

        // Same parse as the list rows: the 24-hour form first, then TimerFragment.parseTime.
        try {
            date = stf24.parse(timer.time);
        } catch (ParseException e) {
            date = TimerFragment.parseTime(timer.time);
            e.printStackTrace();
        }

        SimpleDateFormat stf12 = new SimpleDateFormat("a hh:mm", new Locale("ENGLISH"));
        String time12 = stf12.format(date);

        timeText.setText(time12);

        // Unlike in the list row, ON/OFF goes in its own TextView.
        percentText.setText("(" + String.valueOf(timer.percent) + "%)");

        if (timer.enabled == 1) onOffText.setText("ON");
        else onOffText.setText("OFF");

        // Colors 0 to 6 map as in the list; any other value leaves the layout's default
        // background.
        switch (timer.color) {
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

        // With both listeners, both buttons are wired; with the left listener alone, only the left
        // button is wired; a right listener without a left one is not wired.
        if (leftClickListener != null && rightClickListener != null) {
            leftBtn.setOnClickListener(leftClickListener);
            rightBtn.setOnClickListener(rightClickListener);
        } else if (leftClickListener != null && rightClickListener == null) {
            leftBtn.setOnClickListener(leftClickListener);
        }
        // Set here rather than in the constructor; in the adapter's case, this sends the release
        // of Back to its cancel handling.
        if (keyListener != null) {
            this.setOnKeyListener(keyListener);
        }

    }

    /**
     * TimerListAdapter calls this with the stored entry, so the color, percent and enabled shown
     * come from that timer.
     */
    public TimerRemoveDialog(Context context, TimerEntry timer, View.OnClickListener lListener, View.OnClickListener rListener, DialogInterface.OnKeyListener keyListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.timer = timer;
        leftClickListener = lListener;
        rightClickListener = rListener;
        this.keyListener = keyListener;
    }
}
