package com.talnoria.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Overlay permission granted, the dialog server pointed at a closed local port so that no test
 * reaches out of this machine, and the app's static state as a new process has it.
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
        AppStickerService.initialized = false;
        SettingsFragment.active = false;
        SettingsFragment.detached = false;
        SettingsFragment.iconKind = 3;
        glViewService.overlayView = null;
        MainActivity.viewScreenY = 0;
    }

    /**
     * A window left attached would outlive this test's main looper.
     */
    @After
    public void removeFilterWindow() {
        AppStickerService.hideOverlay();
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Views that the app has added to the window manager, activity windows left out.
     */
    protected List<View> overlayWindows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) overlays.add(view);
        }
        return overlays;
    }

    /**
     * Runs the services that were started, as Android would, and returns the last one run. Each
     * service gets its own copy of the intent, so a pending intent's extras stay as they were sent.
     */
    @SuppressWarnings("unchecked")
    protected Service runStartedServices() throws ClassNotFoundException {
        Service last = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            last = Robolectric.buildService(type, new Intent(intent)).create().startCommand(0, 1).get();
        }
        return last;
    }
}
