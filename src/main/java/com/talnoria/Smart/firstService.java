/*
 * A short-lived service that on API 26+ posts a minimal-importance foreground notification,
 * forwards the "msg" boolean extra to AppStickerService and then stops itself. onCreate stores the
 * service in the static appContext and loads the default preferences. startForegroundNotification
 * needs both, so it only works after onCreate. The notification's custom layout shows the filter
 * state from "on_off" and an icon chosen by "icon_kind". Tapping the body starts
 * AppStickerService, and the icon button opens MainActivity.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

public class firstService extends Service {

    /**
     * Holds this service instance; it is cast back to Service to call startForeground.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static NotificationManager notificationManager;
    static SharedPreferences prefs;
    /**
     * Kept between calls, so an icon_kind outside 1..3 reuses the previous bitmap, or null on the
     * first call.
     */
    private static Bitmap iconBitmap;
    @Override
    public void onCreate() {
        super.onCreate();
        // startForegroundNotification reads this field and prefs, so both must be set before it
        // runs.
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void onDestroy() {
        // Leaves foreground state and removes its notification.
        stopForeground(true);
        super.onDestroy();
    }


    @SuppressLint({"NewApi", "UnspecifiedImmutableFlag"})
    private static void startForegroundNotification() {

        try {
            // Clears every notification this app posted and drops the cached manager, so it is
            // fetched again just below.
            if (notificationManager != null) {
                notificationManager.cancelAll();
                notificationManager = null;
            }
        } catch (Exception ignored) {

        }
        // With no stored values the filter counts as on and icon kind 3 is used.
        boolean on = prefs.getBoolean("on_off", true);
        int what_notify_icon = prefs.getInt("icon_kind", 3);
        if (what_notify_icon == 1) iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
        if (what_notify_icon == 2) iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
        if (what_notify_icon == 3) iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);

        // Stays null below API 26, so no foreground notification is posted there.
        NotificationCompat.Builder builder = null;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_package_channel_2";
            // Minimal importance with no sound, lights, vibration or badge, and hidden on the lock
            // screen.
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_package_channel", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("my_package_first_channel");
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);

            Intent filterIntent = new Intent(appContext, AppStickerService.class);
            int flags;
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there instead of FLAG_UPDATE_CURRENT.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 is shared with the activity intent below; one targets a service and
            // the other an activity, so they stay separate PendingIntents.
            PendingIntent pendingFilterIntent = PendingIntent.getService(appContext, 0, filterIntent, flags);

            Intent mainA = new Intent(appContext, MainActivity.class);
            PendingIntent pendingMainA = PendingIntent.getActivity(appContext, 0, mainA, flags);

            String text;
            // The second line of the custom layout shows whether the filter is on, taken from
            // "on_off".
            if (on) text = appContext.getString(R.string.filter_on_str);
            else text = appContext.getString(R.string.filter_off_str);
            //custom notification layout: icon, app name, filter state and a settings button
            RemoteViews notificationView = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            String title = appContext.getString(R.string.app_name);
            notificationView.setImageViewResource(R.id.image, R.mipmap.mind);
            notificationView.setTextViewText(R.id.title, title);
            notificationView.setTextViewText(R.id.text, text);
            notificationView.setImageViewResource(R.id.button_notify, R.mipmap.config1);
            // Shows the bitmap chosen from icon_kind; only the button opens MainActivity, while
            // the body runs pendingFilterIntent.
            notificationView.setImageViewBitmap(R.id.button_notify, iconBitmap);
            notificationView.setOnClickPendingIntent(R.id.button_notify, pendingMainA);
            notificationView.setTextColor(R.id.title, Color.BLACK);
            notificationView.setTextColor(R.id.text, Color.BLACK);

            // Ongoing, so the user cannot swipe it away; tapping the body starts
            // AppStickerService.
            builder.setTicker(text)
                    .setAutoCancel(true)
                    .setContentIntent(pendingFilterIntent)
                    .setCustomContentView(notificationView)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setSmallIcon(R.mipmap.mind)
                    .addInvisibleAction(R.mipmap.mind, null, pendingFilterIntent)
                    .setOngoing(true);
            builder.setChannelId(notificationChannel.getId());

        }
        if (builder != null) {
            // Posted under ID 1003 through the service instance kept in appContext.
            Notification notification = builder.build();
            ((Service) appContext).startForeground(1003, notification);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {


        // Below API 26 no notification is shown, and the service only forwards the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        Intent screenIntent = new Intent(getApplicationContext(), AppStickerService.class);
        try {
            // When the system restarts the sticky service with a null intent, this call throws and
            // is caught, so no "msg" extra is forwarded.
            screenIntent.putExtra("msg", intent.getBooleanExtra("msg", false));
        } catch (Exception ignored) {
        }
        startService(screenIntent);
        if (intent != null) {
            // Clears the flag on the incoming intent object after it has been copied.
            intent.putExtra("msg", false);
        }

        // The service stops right after handing off to AppStickerService, even though START_STICKY
        // is returned.
        stopSelf();
        return START_STICKY;
    }
}
