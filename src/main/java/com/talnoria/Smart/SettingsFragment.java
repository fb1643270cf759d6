/*
 * Preference screen that also lets the user drag the floating overlay character by touching the
 * preference list. Touches send raw screen coordinates to glViewService.overlayView, kept 40 dp
 * above MainActivity.viewScreenY, and the release point is saved as p_last_x/p_last_y. onResume
 * registers the change listener and, after 55 ms, either hides the overlay while a web dialog is
 * shown or re-shows it with a 2 px nudge. onPause unregisters, drops the overlay to y 0 and hides
 * it 50 ms later. Overlay handling runs only when iconKind is 1 or 2.
 */
package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.timer.TimerDialog;
import com.talnoria.Smart.webdialog.WebDialogManager;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {

    /**
     * detached stops the "on_off" branch of onSharedPreferenceChanged from running once the
     * fragment has left its activity. active is true while the screen is resumed and its change
     * listener registered; otherwise AppStickerService applies "on_off" to the window itself.
     */
    public static boolean active = false, detached = false;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Overlay position in raw screen pixels: loaded from p_last_x/p_last_y, then updated by
     * touches and by nudgeOverlay.
     */
    private static int lastX, lastY;
    public static int iconKind = 3;
    private static float density;
    private static int screenHeight;

    // ==============================================================
    // Переместить котёнка
    // flag 1 — в сохранённую позицию, иначе y = 0
    public static void applyPosition(int x, int y, int flag) {
        // The target comes from the static lastX and lastY: flag 1 keeps lastY, and any other flag
        // uses 0. Nothing happens without an overlay view, and exceptions are swallowed.
        try {
            if (glViewService.overlayView != null) {
                if (flag == 1) {
                    glViewService.overlayView.updateTouchPoint(lastX, lastY);
                } else {
                    glViewService.overlayView.updateTouchPoint(lastX, 0);
                }
            }
        } catch (Exception e) {}
    }

    // Пнуть котёнка (скрыть, показать и сдвинуть на 2px)
    public static void nudgeOverlay() {
        // Hides the overlay now and posts the rest to the main looper, so showing and moving
        // happen in a later message than the hide.
        try {
            if (glViewService.overlayView != null) {
                glViewService.hideOverlay();
            }
        } catch (Exception e) {}
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (iconKind == 1 || iconKind == 2) {
                        if (glViewService.overlayView != null) {
                            glViewService.showOverlay();
                        }
                    }
                } catch (Exception e) {}
                try {
                    // Shifts lastY by 2 px, downward unless that would pass screenHeight. Example:
                    // with screenHeight 1920, lastY 100 becomes 102, while lastY 1919 would give
                    // 1921 > 1920 and so becomes 1917. The shifted value is kept in memory only
                    // and is not saved.
                    if (screenHeight < lastY + 2) {
                        lastY = lastY - 2;
                    } else {
                        lastY = lastY + 2;
                    }
                    if (iconKind == 1 || iconKind == 2) {
                        // A viewScreenY of 0 skips the clamp; otherwise lastY is capped at
                        // viewScreenY minus 40 dp in pixels.
                        if (MainActivity.viewScreenY != 0 && MainActivity.viewScreenY - 40 * density < lastY) {
                            lastY = (int) (MainActivity.viewScreenY - 40 * density);
                        }
                        if (glViewService.overlayView != null) {
                            glViewService.overlayView.updateTouchPoint(lastX, lastY);
                        }
                    }
                } catch (Exception e) {}
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the preference XML and restores the static state before inflating. detached and
        // active are reset because static fields keep their values across fragment instances.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.act_pef2);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        detached = false;
        active = true;
        lastX = prefs.getInt("p_last_x", 0);
        lastY = prefs.getInt("p_last_y", 0);
        iconKind = prefs.getInt("icon_kind", 3);
        View view = inflater.inflate(R.layout.setting, container, false);
        final ListView listView = view.findViewById(android.R.id.list);
        // The listener returns false for down, move and up, so the list still scrolls and handles
        // clicks itself.
        listView.setOnTouchListener(this);
        screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
        try {
            // density turns the 40 dp clamp into pixels; 2 is used if the display metrics cannot
            // be read.
            density = getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            density = 2;
        }
        new WebDialogManager(getActivity(), view.getContext(), "bluelight");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
        active = false;
    }

    @Override
    public void onPause() {
        try {
            // If the preference screen is unavailable this throws; the exception is swallowed so
            // the rest of the pause still runs.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
        active = false;
        try {
            if (iconKind == 1 || iconKind == 2) {
                // The overlay goes to y 0 at lastX, but lastY itself is kept, so the next
                // nudgeOverlay brings it back near the saved height.
                applyPosition(0, 0, 0);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (glViewService.overlayView != null) {
                            glViewService.hideOverlay();
                        }
                    }
                }, 50);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
        active = true;
        super.onResume();
        try {
            if (iconKind == 1 || iconKind == 2) {
                // Runs 55 ms after resume: if a web dialog is showing, the overlay is hidden;
                // otherwise nudgeOverlay re-shows it near lastY.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WebDialogManager.dialogShown) {
                            if (iconKind != 3) {
                                if (glViewService.overlayView != null) {
                                    glViewService.hideOverlay();
                                }
                            }
                        } else {
                            nudgeOverlay();
                        }
                    }
                }, 55);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes made while TimerDialog is initializing are ignored entirely.
        if (TimerDialog.initializing) {
            return;
        }
        try {
            if (key.equals("on_off") && !detached) {
                // For on_off, the notification update is delayed 200 ms, the overlay is toggled to
                // the stored value (default true) and the checkbox is synced to that value.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppStickerService.updateNotification();
                    }
                }, 200);
                boolean value = sharedPreferences.getBoolean(key, true);
                AppStickerService.toggleOverlay(value);
                ((CheckBoxPreference) findPreference("on_off")).setChecked(value);
                // Both controls are disabled and the wait title is shown, so neither can be tapped
                // again for 500 ms. A null from findPreference, or getString after detaching,
                // throws and is swallowed.
                try {
                    findPreference("on_off").setEnabled(false);
                    findPreference("on_off").setSelectable(false);
                    findPreference("on_off").setTitle(getString(R.string.wait_str));
                    findPreference("preList_radio").setEnabled(false);
                    findPreference("preList_radio").setSelectable(false);
                } catch (Exception e) {
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            findPreference("on_off").setTitle(getString(R.string.bluslight_on_of_title));
                            findPreference("preList_radio").setEnabled(true);
                            findPreference("on_off").setEnabled(true);
                            findPreference("on_off").setSelectable(true);
                            findPreference("preList_radio").setSelectable(true);
                        } catch (Exception e) {
                        }
                    }
                }, 500);
            }
            // A preList change, as written by customRadioButtonPreference, gets the same 500 ms
            // lock without toggling anything; the checkbox is only re-synced to on_off.
            if (key.equals("preList")) {
                boolean value = sharedPreferences.getBoolean("on_off", true);
                ((CheckBoxPreference) findPreference("on_off")).setChecked(value);
                try {
                    findPreference("on_off").setEnabled(false);
                    findPreference("on_off").setSelectable(false);
                    findPreference("on_off").setTitle(getString(R.string.wait_str));
                    findPreference("preList_radio").setEnabled(false);
                    findPreference("preList_radio").setSelectable(false);
                } catch (Exception e) {
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            findPreference("on_off").setTitle(getString(R.string.bluslight_on_of_title));
                            findPreference("on_off").setEnabled(true);
                            findPreference("on_off").setSelectable(true);
                            findPreference("preList_radio").setEnabled(true);
                            findPreference("preList_radio").setSelectable(true);
                        } catch (Exception e) {
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Down moves the overlay without storing the point. Move stores the raw point in
            // lastX/lastY but clamps only the y sent to the overlay. Up stores and saves the
            // clamped point.
            case MotionEvent.ACTION_DOWN: {
                float rawY = motionEvent.getRawY();
                float rawX = motionEvent.getRawX();
                try {
                    if (iconKind == 1 || iconKind == 2) {
                        // Example: viewScreenY 1800 at density 3 gives a 1680 px limit, so a touch
                        // at y 1750 is shown at 1680.
                        if (MainActivity.viewScreenY != 0 && MainActivity.viewScreenY - 40 * density < rawY) {
                            rawY = MainActivity.viewScreenY - 40 * density;
                        }
                        if (glViewService.overlayView != null) {
                            glViewService.overlayView.updateTouchPoint((int) rawX, (int) rawY);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                try {
                    if (iconKind == 1 || iconKind == 2) {
                        float rawX = motionEvent.getRawX();
                        float rawY = motionEvent.getRawY();
                        lastX = (int) rawX;
                        lastY = (int) rawY;
                        if (MainActivity.viewScreenY != 0 && MainActivity.viewScreenY - 40 * density < rawY) {
                            rawY = MainActivity.viewScreenY - 40 * density;
                        }
                        if (glViewService.overlayView != null) {
                            glViewService.overlayView.updateTouchPoint(lastX, (int) rawY);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                try {
                    view.performClick();
                    if (iconKind == 1 || iconKind == 2) {
                        float rawX = motionEvent.getRawX();
                        float rawY = motionEvent.getRawY();
                        if (MainActivity.viewScreenY != 0 && MainActivity.viewScreenY - 40 * density < rawY) {
                            rawY = MainActivity.viewScreenY - 40 * density;
                        }
                        lastX = (int) rawX;
                        lastY = (int) rawY;
                        if (glViewService.overlayView != null) {
                            glViewService.overlayView.updateTouchPoint(lastX, lastY);
                        }
                        // apply writes asynchronously; the saved point is what onCreateView reads
                        // back the next time.
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("p_last_x", lastX);
                        prefsEditor.putInt("p_last_y", lastY);
                        prefsEditor.apply();
                    }
                } catch (Exception e) {
                }
                break;
            }
            default:
                // Other actions, such as cancel, return true and are consumed here.
                return true;
        }
        return false;
    }
}
