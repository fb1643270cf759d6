package com.talnoria.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example. It does the host's part: it builds MainActivity under Robolectric, with
 * the dialog server set to the stand-in on this machine, and prints what the settings screen
 * holds. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dialog_server", "http://127.0.0.1:8080/dialog2/").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getKey() + " | " + preference.getTitle() + " | " + preference.getSummary());
        }
    }
}
