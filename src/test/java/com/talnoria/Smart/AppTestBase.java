package com.talnoria.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * Overlay permission granted and the dialog server pointed at a closed local port, so no test
 * reaches out of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void prepareApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("dialog_server", "http://127.0.0.1:9/dialog2/").commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
