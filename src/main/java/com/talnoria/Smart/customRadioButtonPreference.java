/*
 * CheckBoxPreference drawn with a custom layout whose radio group of seven buttons chooses a list
 * index, stored as the string preference preList. Each bind lets text wrap, hides the inherited
 * checkbox, checks the button stored in preList and attaches one shared click listener. Clicking a
 * different button saves its child index and calls AppStickerService.reloadOverlay on the main
 * looper. That preList write is also the key SettingsFragment's change listener handles.
 */
package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

@SuppressLint("NonConstantResourceId")
public class customRadioButtonPreference extends CheckBoxPreference {

    private RadioGroup radioGroup;
    /**
     * Index of the checked button, -1 until restoreSelection runs; clicks on this index are
     * ignored.
     */
    private int selectedIndex = -1;

    public customRadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.custom_radiobutton_preference);
    }

    private void restoreSavedIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int savedIndex = prefs.getInt("SAVED_RADIO_BUTTON_INDEX", 0);
        ((RadioButton) radioGroup.getChildAt(savedIndex)).setChecked(true);
    }

    private void restoreSelection() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String value = prefs.getString("preList", "0");
        // The child order inside the group defines the index. A non-numeric preList throws
        // NumberFormatException, and an index with no child gives null and then a
        // NullPointerException.
        int index = Integer.parseInt(value);
        RadioButton selectedButton = (RadioButton) radioGroup.getChildAt(index);
        selectedIndex = index;
        selectedButton.setChecked(true);
    }

    private void saveInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private final View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio0:
                case R.id.radio1:
                case R.id.radio2:
                case R.id.radio3:
                case R.id.radio4:
                case R.id.radio5:
                case R.id.radio6: {
                    RadioButton clicked = radioGroup.findViewById(v.getId());
                    // selectedIndex changes only when the posted save runs, so a second click on
                    // the same new button before then posts another save and reload.
                    final int index = radioGroup.indexOfChild(clicked);
                    if (selectedIndex == index) break;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveSelection("preList", index);
                                AppStickerService.reloadOverlay();
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void saveSelection(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // Stored as a string because restoreSelection reads it with getString. Index 4 is saved as
        // "4".
        editor.putString(key, value + "");
        editor.apply();
        selectedIndex = value;
    }

    private void hideCheckBoxes(ViewGroup group) {
        if (group == null) return;
        // In each group the scan stops at the first direct CheckBox child, which it hides; nested
        // groups met before it are searched the same way. RadioButton is not a CheckBox subclass,
        // so the radio buttons stay visible.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                child.setVisibility(View.GONE);
                return;
            } else if (child instanceof ViewGroup) {
                hideCheckBoxes((ViewGroup) child);
            }
        }
    }

    private void fixTextViews(View view) {
        // RadioButton extends TextView, so the radio labels wrap without an ellipsis as well.
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                fixTextViews(vg.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setSingleLine(false);
            tv.setEllipsize(null);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // radioGroup must be found before restoreSelection indexes into it. Every rebind re-reads
        // preList, so the checked button follows the stored value.
        fixTextViews(view);
        radioGroup = view.findViewById(R.id.radiogroup);
        hideCheckBoxes((ViewGroup) view);
        restoreSelection();
        view.findViewById(R.id.radio0).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio1).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio2).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio3).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio4).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio5).setOnClickListener(radioClickListener);
        view.findViewById(R.id.radio6).setOnClickListener(radioClickListener);
    }
}
