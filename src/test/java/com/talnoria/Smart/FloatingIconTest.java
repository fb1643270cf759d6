/*
 * Robolectric tests of MyViewService's floating on/off icon: when it shows, what a tap and a drag
 * do, where its position is saved and when it goes away. Most tests first bring the app to its
 * state after the settings screen is left. They then send ACTION_USER_PRESENT and start
 * MyViewService themselves from the intent that broadcast produced. The icon is two ImageView
 * overlay windows; touches go to the first, and stops are read from the shadow application.
 */
package com.talnoria.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

public class FloatingIconTest extends AppTestBase {

    /**
     * Icon window size in pixels; the default position is the screen size minus this on each axis.
     */
    private static final int ICON = 48;

    /**
     * The app as it runs once the settings screen has been left: the filter service is up and has
     * registered its screen receiver.
     */
    private void leaveTheSettingsScreen() throws Exception {
        // The activity is taken all the way to destroy before the services it started are run and
        // given 250 ms.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        runStartedServices();
        idleFor(250);
    }

    private ServiceController<MyViewService> unlockTheScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyViewService.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a real service instance so its windows get added.
        return Robolectric.buildService(MyViewService.class, started).create().startCommand(0, 1);
    }

    private List<View> iconWindows() {
        List<View> windows = overlayWindows();
        // Leaves out the filter's window, which is a ViewGroup.
        windows.removeIf(view -> !(view instanceof ImageView));
        return windows;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A long press on the touch window, a move by dx and a release.
     */
    private void drag(View touchWindow, int dx) {
        touch(touchWindow, MotionEvent.ACTION_DOWN, 500, 500);
        // Waiting 100 ms past the long-press timeout lets the long press fire before the move.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        touch(touchWindow, MotionEvent.ACTION_MOVE, 500 + dx, 500);
        touch(touchWindow, MotionEvent.ACTION_UP, 500 + dx, 500);
    }

    @Test
    public void theIconShowsOnUnlockSwitchesOnTapMovesOnDragAndGoesOnScreenOff() throws Exception {
        leaveTheSettingsScreen();
        ServiceController<MyViewService> icon = unlockTheScreen();
        List<View> windows = iconWindows();
        assertEquals(2, windows.size());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int cornerX = metrics.widthPixels - ICON;
        for (View window : windows) {
            assertEquals(cornerX, params(window).x);
            assertEquals(metrics.heightPixels - ICON, params(window).y);
        }
        View touchWindow = windows.get(0);

        touch(touchWindow, MotionEvent.ACTION_DOWN, 500, 500);
        touch(touchWindow, MotionEvent.ACTION_UP, 500, 500);
        // A plain tap sends the switch to firstService with msg true instead of switching in
        // place.
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(firstService.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("msg", false));
        idle();

        drag(touchWindow, -120);
        // A left drag of 120 from the corner is saved under the portrait key.
        assertEquals(cornerX - 120, prefs.getInt("p_on_off_x", -1));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The stop is only recorded; destroy runs the teardown, and after it no icon window is
        // left.
        assertEquals(MyViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        icon.destroy();
        assertTrue(iconWindows().isEmpty());
    }

    @Test
    public void whileTheSettingsScreenIsAttachedTheIconStaysAway() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the settings screen resumed, the service asks to stop at once and adds no window.
        ServiceController<MyViewService> icon = Robolectric.buildService(MyViewService.class).create().startCommand(0, 1);
        assertTrue(iconWindows().isEmpty());
        assertNotNull(shadowOf(app).getNextStoppedService());
        icon.destroy();
    }

    @Test
    public void aDragIsKeptOnScreenAndSavedForTheOrientation() throws Exception {
        leaveTheSettingsScreen();
        // A saved portrait position places the icon on start.
        prefs.edit().putInt("p_on_off_x", 10).putInt("p_on_off_y", 20).commit();
        ServiceController<MyViewService> icon = unlockTheScreen();
        View touchWindow = iconWindows().get(0);
        assertEquals(10, params(touchWindow).x);
        assertEquals(20, params(touchWindow).y);
        drag(touchWindow, -10000);
        // A drag far past the left edge clamps to 0.
        assertEquals(0, prefs.getInt("p_on_off_x", -1));
        icon.destroy();

        RuntimeEnvironment.setQualifiers("+land");
        // In landscape the l_ keys are read. With none saved, the icon starts at the corner, and a
        // far right drag clamps at width minus ICON without touching the portrait value.
        icon = Robolectric.buildService(MyViewService.class).create().startCommand(0, 1);
        touchWindow = iconWindows().get(0);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels - ICON, params(touchWindow).x);
        drag(touchWindow, 10000);
        assertEquals(metrics.widthPixels - ICON, prefs.getInt("l_on_off_x", -1));
        assertEquals(0, prefs.getInt("p_on_off_x", -1));
        icon.destroy();
    }

    @Test
    public void theIconGoesAwayAfterFourSecondsUnlessTouchedOrJustSwitched() throws Exception {
        leaveTheSettingsScreen();
        // Zero means no recent switch, so the four-second check applies.
        AppStickerService.lastUpdateTime = 0;
        ServiceController<MyViewService> icon = unlockTheScreen();
        // Just short of the four seconds.
        idleFor(3900);
        assertNull(shadowOf(app).getNextStoppedService());
        touch(iconWindows().get(0), MotionEvent.ACTION_DOWN, 500, 500);
        touch(iconWindows().get(0), MotionEvent.ACTION_UP, 500, 500);
        idleFor(200);
        // Touched since it was shown: it stays and checks again four seconds later.
        assertNull(shadowOf(app).getNextStoppedService());
        idleFor(4000);
        // After a further four seconds untouched, the service stops.
        assertEquals(MyViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        icon.destroy();

        // A switch time in the future counts as just switched, so the icon outlasts 4100 ms.
        AppStickerService.lastUpdateTime = System.currentTimeMillis() + 60_000;
        icon = Robolectric.buildService(MyViewService.class).create().startCommand(0, 1);
        idleFor(4100);
        assertNull(shadowOf(app).getNextStoppedService());
        icon.destroy();
    }
}
