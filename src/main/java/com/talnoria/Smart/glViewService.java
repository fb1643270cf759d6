/*
 * Places a full-screen OverlayGlView as a system overlay window that passes touches through, and
 * keeps it in static fields so other code can show or hide it. onStartCommand stores the service
 * as appContext and checks the draw-over-apps permission. It adds the overlay only when none
 * exists, then on API 26+ posts a foreground notification, sleeps 100 ms and leaves foreground
 * state again. The overlay's starting offset comes from the "p_last_x" and "p_last_y" preferences,
 * and the notification icon from "icon_kind". The static helpers depend on prefs from onCreate and
 * appContext from onStartCommand. onDestroy removes the window and cancels notifications.
 */
package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

public class glViewService extends Service {

    /**
     * ID shared by the foreground notification and updateNotification, so each replaces the other.
     */
    final static int NOTIFICATION_ID = 1011;
    @SuppressLint("StaticFieldLeak")
    public static OverlayGlView overlayView = null;
    /**
     * Set true when the overlay is added or shown, and false when it is hidden or removed.
     */
    public static boolean overlayShown = false;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static SharedPreferences prefs;
    private static NotificationManager notificationManager;
    private static WindowManager windowManager;
    private final IBinder binder = new LocalBinder();

    /**
     * The WindowManager is cached in a static field so removeOverlay can later detach the same
     * view.
     */
    private static void addOverlayView() {
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int OVERLAY_TYPE;
        final WindowManager.LayoutParams params;

        // From API 26 only TYPE_APPLICATION_OVERLAY can be used by apps for windows drawn over
        // others.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {

            OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

        }
        // MATCH_PARENT for width and height covers the whole screen at position 0,0.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                0,
                0,
                OVERLAY_TYPE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Last saved position; a stored 0 on either axis, which is also the default, gives a zero
        // offset on that axis.
        int x = prefs.getInt("p_last_x", 0);
        int y = prefs.getInt("p_last_y", 0);

        // The view computes its renderer offset from x and y before the renderer is created.
        overlayView = new OverlayGlView(appContext, x, y);
        windowManager.addView(overlayView, params);
        overlayShown = true;
    }

    /**
     * Only makes an existing view visible; it never creates one, and any failure is ignored.
     */
    @SuppressLint("NewApi")
    public static void showOverlay() {
        if (overlayView != null)
            try {
                overlayView.setVisibility(View.VISIBLE);
                overlayShown = true;
            } catch (Exception ignored) {
            }
    }


    /**
     * Below API 23 the overlay permission is granted at install time, so the check passes.
     */
    private boolean checkOverlayPermission() {
        // Checks if app already has permission to draw overlays
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (!AppstickerActivity.hasOverlayPermission(this)) {
                // Stop service
                stopSelf();

                return false;
            }
        }
        // Already has permission, return true
        return true;
    }


    /**
     * Puts the service in the foreground using channel "my_package_channel2_2".
     */
    private static void showForegroundNotification() {

        try {
            // Clears all of the app's notifications but keeps the cached manager.
            if (notificationManager != null)
                notificationManager.cancelAll();

        } catch (Exception ignored) {

        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = null;
        String NOTIFICATION_CHANNEL_ID;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Only need to create the channel on API 26+
            //This code will be ignored on older devices

            NOTIFICATION_CHANNEL_ID = "my_package_channel2_2";

            // The channel is created only when it does not exist yet.
            NotificationChannel notificationChannel = null;
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            }

            if (notificationChannel == null) {
                @SuppressLint("WrongConstant") NotificationChannel notificationChannel2 = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_package_channel", NotificationManager.IMPORTANCE_MIN);
                notificationChannel2.setDescription("my_package_first_channel");
                notificationChannel2.enableVibration(false);
                notificationChannel2.enableLights(false);
                notificationChannel2.setShowBadge(false);
                notificationChannel2.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel2);
            }
            builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);
            String title = appContext.getString(R.string.app_name);
            String text = appContext.getString(R.string.app_name);
            Intent mainA = new Intent(appContext, MainActivity.class);
            int flags;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingMainA = PendingIntent.getActivity(appContext, 0, mainA, flags);

            builder.setTicker(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pendingMainA)
                    .addInvisibleAction(R.mipmap.mind, null, pendingMainA)
                    .setOngoing(true);
        }
        // Only values 1 to 3 set an icon. Below API 26 the builder is null, so nothing is built or
        // posted.
        int what_notify_icon = prefs.getInt("icon_kind", 3);

        if (what_notify_icon == 1 && builder != null) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.mind2);
        }
        if (what_notify_icon == 2 && builder != null) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.cat);
        }

        if (what_notify_icon == 3 && builder != null) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.config1);
        }
        if (builder != null) {
            // Posted under NOTIFICATION_ID through the service instance stored in appContext.
            Notification notification = builder.build();
            ((Service) appContext).startForeground(NOTIFICATION_ID, notification);
        }

    }

    /**
     * Posts the same kind of notification through NotificationManager.notify on channel
     * "my_package_channel2_21", without entering foreground state.
     */
    private static void updateNotification() {

        try {
            if (notificationManager != null)
                notificationManager.cancel(NOTIFICATION_ID);

        } catch (Exception ignored) {

        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder = null;
        String NOTIFICATION_CHANNEL_ID;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Only need to create the channel on API 26+
            //This code will be ignored on older devices

            NOTIFICATION_CHANNEL_ID = "my_package_channel2_21";

            NotificationChannel notificationChannel = null;
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            }

            if (notificationChannel == null) {
                @SuppressLint("WrongConstant") NotificationChannel notificationChannel2 = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_package_channel", NotificationManager.IMPORTANCE_MIN);
                notificationChannel2.setDescription("my_package_first_channel");
                notificationChannel2.enableVibration(false);
                notificationChannel2.enableLights(false);
                notificationChannel2.setShowBadge(false);
                notificationChannel2.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel2);
            }
            builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);
            String title = appContext.getString(R.string.app_name);
            String text = appContext.getString(R.string.app_name);
            Intent mainA = new Intent(appContext, MainActivity.class);
            int flags;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingMainA = PendingIntent.getActivity(appContext, 0, mainA, flags);

            builder.setTicker(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pendingMainA)
                    .addInvisibleAction(R.mipmap.mind, null, pendingMainA)
                    .setOngoing(true);
        }
        // Unlike showForegroundNotification, these branches do not check the builder for null.
        int what_notify_icon = prefs.getInt("icon_kind", 3);

        if (what_notify_icon == 1) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.mind2);
        }
        if (what_notify_icon == 2) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.cat);
        }

        if (what_notify_icon == 3) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
            builder.setLargeIcon(iconBitmap);
            builder.setSmallIcon(R.mipmap.config1);
        }
        Notification notification = builder.build();
        // All of the app's notifications are cleared just before this one is posted.
        notificationManager.cancelAll();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private static void removeOverlay() {
        // The flag is cleared even when there is no view or window manager to act on.
        overlayShown = false;
        if (windowManager != null && overlayView != null) {
            try {
                overlayView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
            // Errors while detaching are ignored, and the reference is then dropped so the next
            // onStartCommand creates and adds a fresh view.
            try {
                windowManager.removeView(overlayView);
            } catch (Exception ignored) {
            }
            overlayView.destroyDrawingCache();
            overlayView = null;
        }
    }

    /**
     * GONE keeps the window attached, so showOverlay can bring it back without creating a new
     * view.
     */
    public static void hideOverlay() {
        overlayShown = false;
        if (overlayView != null)
            try {
                overlayView.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before addOverlayView and the notification helpers read positions and icon
        // kind.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


    }

    @Override
    public void onDestroy() {


        // Detaches the overlay window before leaving foreground state and clearing notifications.
        removeOverlay();
        try {
            stopForeground(true);
        } catch (Exception ignored) {
        }
        try {

            if (notificationManager != null)
                notificationManager.cancelAll();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        // appContext is set here rather than in onCreate, so the static helpers only work after
        // the first start command.
        appContext = this;

        // checkOverlayPermission has already called stopSelf. The notification is still shown
        // briefly, and no overlay is added.
        if (!checkOverlayPermission()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
                try {
                    // Blocks the calling thread for 100 ms between startForeground and
                    // stopForeground(true); the latter also removes the notification.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopForeground(true);
            }
            return START_STICKY;
        }

        // Repeated start commands reuse the existing overlay instead of adding a second window.
        if (overlayView == null) {
            addOverlayView();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopForeground(true);
        }
        return START_STICKY;
    }

    private class LocalBinder extends Binder {


        /**
         * Returns the enclosing service instance.
         */
        glViewService getService() {


            return glViewService.this;
        }
    }
}
