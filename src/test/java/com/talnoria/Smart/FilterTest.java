/*
 * Robolectric tests of the colour filter: AppStickerService's overlay window, the settings
 * screen's controls, the notification, and the permission and boot paths. Most tests start the
 * service through startFilter. They then drive the app through views, preferences, notification
 * intents or broadcasts, idling the main looper so posted delays run. Tints are checked by drawing
 * the sticker into a bitmap, and strength by the window's layout-param alpha. The app's static
 * fields are shared across tests and reset by AppTestBase before each one.
 */
package com.talnoria.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

/**
 * Native graphics make drawing into a Bitmap give real pixels, which drawnColor depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest extends AppTestBase {

    /**
     * Creates and starts the service with start id 1, then lets 250 ms of main-looper time pass so
     * work posted within it has run.
     */
    private AppStickerService startFilter() {
        AppStickerService service = Robolectric.buildService(AppStickerService.class).create().startCommand(0, 1).get();
        idleFor(250);
        return service;
    }

    private static int drawnColor(View view) {
        // Overlay windows hold the sticker as their first child; a bare StickerView passed in is
        // drawn itself.
        View sticker = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view;
        // An exact 40 by 40 measure and layout lets the view draw without a window; only the
        // centre pixel (20, 20) is compared.
        sticker.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    private static float alpha(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).alpha;
    }

    private MainActivity settingsScreen() {
        // setup runs create, start, resume and the first layout; idle then runs what those steps
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startingTheServiceLaysTheTintOverTheScreen() {
        startFilter();
        assertEquals(1, overlayWindows().size());
        View window = overlayWindows().get(0);
        assertTrue(((ViewGroup) window).getChildAt(0) instanceof StickerView);
        // (98, 98, 0) at alpha 254 reads back as (97, 97, 0); level 30 lowers it to (67, 67, 0).
        assertEquals(Color.rgb(67, 67, 0), drawnColor(window));
        // In mode 0 the alpha is the level over 117; the plus-button test shows the level follows
        // speechRate, which is 30 here.
        assertEquals(30 / 117f, alpha(window), 1e-6);
    }

    @Test
    public void uncheckingOnOffRemovesTheWindowAndLocksTheControlsFor500ms() {
        ShadowService notification = shadowOf(startFilter());
        PreferenceFragment settings = (PreferenceFragment) settingsScreen().getFragmentManager().findFragmentById(R.id.container);
        CheckBoxPreference onOff = (CheckBoxPreference) settings.findPreference("on_off");
        // Unchecking fires the preference's change listener, so the wait title and the disabled
        // controls show at once.
        onOff.setChecked(false);
        assertEquals(app.getString(R.string.wait_str), onOff.getTitle());
        assertFalse(onOff.isEnabled());
        assertFalse(settings.findPreference("preList_radio").isEnabled());
        // 600 ms covers the 500 ms lock with room to spare.
        idleFor(600);
        assertTrue(overlayWindows().isEmpty());
        assertEquals(app.getString(R.string.bluslight_on_of_title), onOff.getTitle());
        assertTrue(onOff.isEnabled());
        // The reposted foreground notification now carries the off ticker; the shadow was captured
        // before the switch.
        assertEquals(app.getString(R.string.filter_off_str), notification.getLastForegroundNotification().tickerText);
    }

    @Test
    public void theNotificationRouteFollowsPreList2AndTheFilterState() {
        AppStickerService service = startFilter();
        // Each row pairs a preList2 value with an on_off state, and smallIcons holds the expected
        // icon per row; only values 0 and 1 with the filter on show mind.
        String[][] routes = {{"0", "true"}, {"3", "true"}, {"1", "true"}, {"2", "true"}, {"1", "false"}};
        int[] smallIcons = {R.mipmap.mind, R.mipmap.nothing, R.mipmap.mind, R.mipmap.nothing, R.mipmap.nothing};
        for (int i = 0; i < routes.length; i++) {
            prefs.edit().putString("preList2", routes[i][0]).putBoolean("on_off", Boolean.parseBoolean(routes[i][1])).commit();
            AppStickerService.updateNotification();
            Notification notification = shadowOf(service).getLastForegroundNotification();
            // The message names the failing row as value/state.
            assertEquals(routes[i][0] + "/" + routes[i][1], smallIcons[i], notification.getSmallIcon().getResId());
        }
    }

    @Test
    public void aLongPressOnPlusRepeatsEvery100msUntilReleased() {
        startFilter();
        MainActivity activity = settingsScreen();
        View plus = activity.findViewById(R.id.right_image);
        // The long press starts the repeat; within 350 ms three 100 ms steps run, taking
        // speechRate from 30 to 33.
        plus.performLongClick();
        idleFor(350);
        assertEquals(33, prefs.getInt("speechRate", 0));
        // ACTION_UP stops the repeat; otherwise 500 ms more would add five steps, so the value
        // must stay at 33.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(500);
        assertEquals(33, prefs.getInt("speechRate", 0));
    }

    @Test
    public void aLevelChangeShiftsTheTintOnlyWithinTheColourRange() {
        startFilter();
        StickerView sticker = new StickerView(app, 30, 0);
        StickerView.start();
        sticker.setLevel(-20);
        assertEquals(Color.rgb(87, 87, 0), drawnColor(sticker));
        // 87 - 100 would leave 0 to 255, so the channels keep their value.
        sticker.setLevel(100);
        assertEquals(Color.rgb(87, 87, 0), drawnColor(sticker));
    }

    @Test
    public void thePermissionScreenStartsTheFilterOnceGranted() {
        // Without the permission the activity asks for it at once, with a package URI that opens
        // this app's entry.
        ShadowSettings.setCanDrawOverlays(false);
        AppstickerActivity activity = Robolectric.buildActivity(AppstickerActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is made to read as granted before the result is delivered.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(AppStickerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // After starting the service, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aColourChoiceRebuildsTheWindowInThatColour() {
        startFilter();
        MainActivity activity = settingsScreen();
        // radio3 stores preList "3". The service replaces the window rather than adding one, and
        // in mode 3 the level is divided by 120.
        activity.findViewById(R.id.radio3).performClick();
        idleFor(250);
        assertEquals("3", prefs.getString("preList", "0"));
        assertEquals(1, overlayWindows().size());
        assertEquals(Color.rgb(97, 70, 16), drawnColor(overlayWindows().get(0)));
        assertEquals(30 / 120f, alpha(overlayWindows().get(0)), 1e-6);
    }

    @Test
    public void thePlusButtonRaisesTheIntensityByOneStep() {
        startFilter();
        MainActivity activity = settingsScreen();
        // One click is one step, 30 to 31. It is shown as a percentage and applied to the window
        // without any idling.
        activity.findViewById(R.id.right_image).performClick();
        assertEquals(31, prefs.getInt("speechRate", 0));
        assertEquals("31%", ((TextView) activity.findViewById(R.id.seekBarPrefValue)).getText().toString());
        assertEquals(31 / 117f, alpha(overlayWindows().get(0)), 1e-6);
        // In mode 0 the tint darkens by the step too.
        assertEquals(Color.rgb(66, 66, 0), drawnColor(overlayWindows().get(0)));
        activity.findViewById(R.id.left_image).performClick();
        assertEquals(30, prefs.getInt("speechRate", 0));
    }

    @Test
    public void theNotificationSwitchesTheFilterThroughFirstService() throws Exception {
        AppStickerService service = startFilter();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The tap starts a service; runStartedServices runs it, and that switches the filter off.
        notification.contentIntent.send();
        runStartedServices();
        idleFor(600);
        assertFalse(prefs.getBoolean("on_off", true));
        assertTrue(overlayWindows().isEmpty());
        // lastUpdateTime is stamped when the filter is switched by this route.
        assertTrue(AppStickerService.lastUpdateTime > 0);
    }

    @Test
    public void aNotificationTapSwitchesTheFilterWhileTheSettingsScreenIsInTheBackground() throws Exception {
        Notification notification = shadowOf(startFilter()).getLastForegroundNotification();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Running the services the settings screen started first means the later runs start from
        // the notification's intent alone.
        runStartedServices();
        main.pause().stop();
        notification.contentIntent.send();
        runStartedServices();
        idleFor(600);
        assertFalse(prefs.getBoolean("on_off", true));
        assertTrue(overlayWindows().isEmpty());
        // A second tap switches the filter back on with a single window.
        notification.contentIntent.send();
        runStartedServices();
        idleFor(600);
        assertTrue(prefs.getBoolean("on_off", false));
        assertEquals(1, overlayWindows().size());
    }

    @Test
    public void aLaterStartWithNoIntentCountsAsATapWhileTheTimerIsOff() {
        AppStickerService service = startFilter();
        // A null intent with a new start id, as after a restart; while the timer is off, the
        // service treats it as a tap and switches off.
        service.onStartCommand(null, 0, 2);
        idleFor(600);
        assertFalse(prefs.getBoolean("on_off", true));
        assertTrue(overlayWindows().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionTheServiceStopsAndAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        // Built without startFilter's idle, since the service stops itself during start.
        AppStickerService service = Robolectric.buildService(AppStickerService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlayWindows().isEmpty());
        // The service asks for the permission by starting AppstickerActivity.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(AppstickerActivity.class.getName(), asked.getComponent().getClassName());
    }

    @Test
    public void rotationResizesTheWindowToTheRealScreen() {
        AppStickerService service = startFilter();
        // The new configuration is handed to the service by a direct onConfigurationChanged call.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = app.getResources().getConfiguration();
        service.onConfigurationChanged(landscape);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayWindows().get(0).getLayoutParams();
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        // The window takes the landscape bounds from the current window metrics, which are wider
        // than tall.
        assertEquals(windowManager.getCurrentWindowMetrics().getBounds().width(), params.width);
        assertEquals(windowManager.getCurrentWindowMetrics().getBounds().height(), params.height);
        assertTrue(params.width > params.height);
    }

    @Test
    public void afterBootTheWorkerStartsTheFilterService() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // WorkManager runs the work on its own threads.
        Intent started = null;
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper between
        // checks so results posted back to it run.
        for (int i = 0; i < 500 && started == null; i++) {
            idle();
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(AppStickerService.class.getName(), started.getComponent().getClassName());
    }
}
