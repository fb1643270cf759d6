package com.talnoria.Smart;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's example. It does the host's part: it builds MainActivity under Robolectric, with
 * the dialog server set to the stand-in on this machine and the overlay permission granted, runs
 * the services that MainActivity started (the filter's, and the mascot's for "icon_kind" 1 or 2),
 * and prints what the settings screen holds and whether the filter window is up.
 * Run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws ClassNotFoundException {
        prefs.edit().putString("dialog_server", "http://127.0.0.1:8080/dialog2/").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        runStartedServices();
        idleFor(250);
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getKey() + " | " + preference.getTitle() + " | " + preference.getSummary());
        }
        boolean filterUp = false;
        for (View window : overlayWindows()) {
            filterUp |= window instanceof ViewGroup && ((ViewGroup) window).getChildAt(0) instanceof StickerView;
        }
        System.out.println("filter window | " + (filterUp ? "up" : "down"));
    }
}
