/*
 * Shows a draggable floating icon over other apps as two overlay windows at the same coordinates:
 * a non-touchable window that displays the bitmap and a faint window that receives touches.
 * onStartCommand stores the service in the static context, checks overlay permission, and then
 * either stops the service or calls setupOverlay, which loads the bitmap, measures bounds, builds
 * both LayoutParams from a saved per-orientation position and adds the views. A long press turns
 * on drag mode, moves update the icon window, and release saves the position under portrait or
 * landscape keys; a plain tap starts firstService instead. Views, params, preferences and the
 * window manager are static, so they are shared across service instances, and existing views are
 * reused. Delayed checks on touch activity decide when the service stops itself.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

public class MyViewService extends Service {
    /**
     * Used both for startForeground and for cancel or notify, so the foreground and plain
     * notifications replace each other.
     */
    static final int NOTIFICATION_ID = 1012;
    private static WindowManager windowManager;
    /**
     * Assigned in onCreate; the static notification methods and setupOverlay read it, so they
     * depend on onCreate having run first.
     */
    private static SharedPreferences preferences;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Both params always get the same x and y; clampPosition changes touchParams only when it
     * changes iconParams, so the two stay equal only if they start equal.
     */
    private static WindowManager.LayoutParams iconParams;
    private static WindowManager.LayoutParams touchParams;
    @SuppressLint("StaticFieldLeak")
    private static ImageView touchView = null;
    @SuppressLint("StaticFieldLeak")
    private static ImageView iconView = null;
    private static NotificationManager notificationManager;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     */
    private final Handler handler = new Handler();
    /**
     * Delay in milliseconds between idleCheck runs.
     */
    private final int timeoutMs = 3000;
    private final Runnable idleCheck;
    /**
     * Set by the long-click listener and cleared on ACTION_UP or ACTION_CANCEL; while it is true,
     * moves reposition the icon and neither stop check stops the service.
     */
    private boolean dragging = false;
    /**
     * Set on each ACTION_DOWN and cleared by the stop checks, so it means there was a touch since
     * the last check.
     */
    private boolean touched = false;
    /**
     * Raw screen coordinates at ACTION_DOWN; each move takes its offset from these, not from the
     * previous move event.
     */
    private float touchStartX;
    /**
     * Window position at ACTION_DOWN, to which the move offset is added.
     */
    private int startX;
    private int startY;
    private float touchStartY;
    private Bitmap iconBitmap;
    /**
     * -1 means not yet measured; ACTION_DOWN uses this sentinel to call updateBounds lazily. Once
     * measured, the values are the largest x and y that keep the whole bitmap on screen.
     */
    private int maxX = -1;
    private int maxY = -1;
    /**
     * Chooses between the l_ and p_ preference keys; set only in onConfigurationChanged, so
     * setupOverlay first reads the portrait keys and then corrects them when it calls
     * onConfigurationChanged at its end.
     */
    private boolean landscape;
    private final IBinder binder = new LocalBinder();

    public MyViewService() {
        // If there was no touch or drag since the last run, the service stops and the queue is
        // cleared. Otherwise the check is posted again and touched is cleared, so each touch keeps
        // the service alive for one more 3000 ms period.
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (!dragging && !touched) {
                    stopService(new Intent(MyViewService.context, MyViewService.class));
                    handler.removeCallbacks(idleCheck);
                    handler.removeMessages(0);
                } else {
                    // Reset the timeout
                    handler.removeCallbacks(idleCheck);
                    handler.postDelayed(idleCheck, timeoutMs);
                    touched = false;
                }
            }
        };
        idleCheck = check;
    }

    /**
     * Returns true below Android M, where no runtime overlay check is made. Otherwise it asks
     * AppstickerActivity.hasOverlayPermission; when that fails, the service stops itself, opens
     * AppstickerActivity through a PendingIntent and returns false so that the caller skips the
     * overlay.
     */
    private boolean checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean res = AppstickerActivity.hasOverlayPermission(this);
            if (!res) {
                this.stopSelf();
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // From Android S on, a PendingIntent must declare whether it is mutable; here the
                // flags become FLAG_IMMUTABLE alone, so FLAG_UPDATE_CURRENT is dropped.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AppstickerActivity.class), flags);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the main looper after 4000 ms. While dragging or touched, it starts a new check and
     * clears touched. When idle, it stops the service only if AppStickerService.lastUpdateTime is
     * more than 3 whole seconds old, and nothing is rescheduled, so the chain ends either way.
     * Example: a diff of 3999 ms gives 3, which does not stop the service; 4000 ms gives 4, which
     * does. Every call to addViews starts another such chain.
     */
    private void scheduleStopCheck() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dragging || touched) {
                        scheduleStopCheck();
                        touched = false;
                    } else {
                        long diff = System.currentTimeMillis() - AppStickerService.lastUpdateTime;
                        if (diff / 1000 > 3) {
                            stopService(new Intent(MyViewService.context, MyViewService.class));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 4000);
    }

    /**
     * Below Android O the builder stays null, so no notification is built and startForeground is
     * not called.
     */
    private static void showForegroundNotification() {
        try {
            if (notificationManager != null) {
                // Clears every notification this app has posted before the foreground one is
                // built.
                notificationManager.cancelAll();
            }
        } catch (Exception ignored) {
        }
        // The channel id differs from the one in showNotification, so the two methods post to
        // separate channels.
        String channelById = "my_package_channel3_2";
        String channelName = "my_package_channel";
        String channelDescription = "my_package_first_channel";
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }
        NotificationChannel notificationChannel = null;
        NotificationCompat.Builder notificationCompat = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel(channelById);
            }
            // A channel is created only when it is missing; an existing channel keeps the settings
            // it was created with, so editing these lines does not change it on a device where it
            // already exists.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelById, channelName, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationCompat = new NotificationCompat.Builder(context, channelById);
            String contentTitle = context.getString(R.string.app_name);
            String contentText = context.getString(R.string.app_name);
            Intent intent = new Intent(context, MainActivity.class);
            // The pending intent opens MainActivity when the notification or its action is tapped.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    flags);
            notificationCompat.setTicker(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .addAction(R.mipmap.mind, null, pendingIntent)
                    .setOngoing(true);
        }
        // The default is 3. Only 1, 2 and 3 set an icon: 1 gives mind2, 2 gives cat and 3 gives
        // config1. Any other value leaves the builder without a small icon.
        int res = preferences.getInt("icon_kind", 3);
        Resources resources = context.getResources();
        Bitmap noteBitmap;
        if (res == 1 && notificationCompat != null) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.mind2);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.mind2);
        }
        if (res == 2 && notificationCompat != null) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.cat);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.cat);
        }
        if (res == 3 && notificationCompat != null) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.config1);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.config1);
        }
        if (notificationCompat != null) {
            // startForeground is called on the static context, which onStartCommand set to this
            // service.
            Notification note = notificationCompat.build();
            ((Service) context).startForeground(NOTIFICATION_ID, note);
        }
    }


    /**
     * Builds the same kind of notification as showForegroundNotification, but on its own channel,
     * and posts it with notify under NOTIFICATION_ID instead of making the service a foreground
     * service.
     */
    private static void showNotification() {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception ignored) {
        }
        String channelById = "my_package_channel3_21";
        String channelName = "my_package_channel";
        String channelDescription = "my_package_first_channel";
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }
        NotificationChannel notificationChannel = null;
        NotificationCompat.Builder notificationCompat = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel(channelById);
            }
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelById, channelName, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationCompat = new NotificationCompat.Builder(context, channelById);
            String contentTitle = context.getString(R.string.app_name);
            String contentText = context.getString(R.string.app_name);
            Intent intent = new Intent(context, MainActivity.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    flags);
            notificationCompat.setTicker(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .addAction(R.mipmap.mind, null, pendingIntent)
                    .setOngoing(true);
        }
        int res = preferences.getInt("icon_kind", 3);
        Bitmap noteBitmap;
        Resources resources = context.getResources();
        if (res == 1) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.mind2);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.mind2);
        }
        if (res == 2) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.cat);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.cat);
        }
        if (res == 3) {
            noteBitmap = BitmapFactory.decodeResource(resources, R.mipmap.config1);
            notificationCompat.setLargeIcon(noteBitmap);
            notificationCompat.setSmallIcon(R.mipmap.config1);
        }
        Notification note = notificationCompat.build();
        // cancelAll clears the app's other notifications just before this one is posted.
        notificationManager.cancelAll();
        notificationManager.notify(NOTIFICATION_ID, note);
    }

    private void addViews() {
        // Scales iconBitmap to its own width and height, and both ImageViews then show the result.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                iconBitmap,
                iconBitmap.getWidth(),
                iconBitmap.getHeight(),
                true);
        try {
            // Only missing views are created and added, so a repeated call keeps the windows that
            // already exist. The touch window is added before the icon window.
            if (touchView == null) {
                touchView = new ImageView(context);
                touchView.setImageBitmap(scaledBitmap);
                windowManager.addView(touchView, touchParams);
            }
            if (iconView == null) {
                iconView = new ImageView(context);
                iconView.setImageBitmap(scaledBitmap);
                windowManager.addView(iconView, iconParams);
            }
            // Listeners go only on the touch view, because the icon window is FLAG_NOT_TOUCHABLE
            // and receives no events.
            touchView.setOnTouchListener(touchListener);
            touchView.setOnLongClickListener(longClickListener);
            scheduleStopCheck();
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps x in [0, maxX] and y in [0, maxY], using iconParams as the reference. The upper limits
     * are checked first, so a negative bound ends at 0. Example: with maxX = 936, x = 1100 becomes
     * 936 and x = -30 becomes 0; with maxX = -10, x = 5 becomes -10 and then 0.
     */
    private void clampPosition() {
        if (iconParams.x > maxX) {
            iconParams.x = maxX;
            touchParams.x = maxX;
        }
        if (iconParams.y > maxY) {
            iconParams.y = maxY;
            touchParams.y = maxY;
        }

        if (iconParams.x < 0) {
            iconParams.x = 0;
            touchParams.x = 0;
        }
        if (iconParams.y < 0) {
            iconParams.y = 0;
            touchParams.y = 0;
        }
    }

    // Funzione per riciclare le risorse grafiche
    private static void recycleImage(ImageView imageView) {
        try {
            // A null view or drawable throws inside the try block and is ignored. Both views from
            // addViews show the same scaled bitmap, so recycling it through one view also affects
            // the other.
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
            drawable.setCallback(null);
        } catch (Exception ignored) {
        }
    }

    // Funzione per resettare il timeout e riavviare il timer
    private void resetIdleTimer() {
        // Removing the pending check first keeps at most one idleCheck queued.
        handler.removeCallbacks(idleCheck);
        handler.postDelayed(idleCheck, timeoutMs);
    }


    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press is the only thing that turns drag mode on; later ACTION_MOVE events
            // then move the icon.
            dragging = true;
            // From Android S the default vibrator comes from VibratorManager, and before that from
            // VIBRATOR_SERVICE. Each path gives a 15 ms pulse, as a one-shot effect from Android O
            // on and as the legacy vibrate call before.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                Vibrator vibrator = vibratorManager.getDefaultVibrator();
                if (vibrator != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(15, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(15);
                    }
                }
            } else {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(15, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(15);
                    }
                }
            }
            return false;
        }
    };


    /**
     * The listener always returns false, so the view's own touch handling still runs; that
     * handling detects the long press that starts a drag.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // touched marks activity for the stop checks. Bounds are measured on the first
                // touch, and the start points of a possible drag are recorded.
                case MotionEvent.ACTION_DOWN:
                    touched = true;
                    if (maxX == -1) {
                        updateBounds();
                    }
                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();
                    startX = iconParams.x;
                    startY = iconParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // Example: with startX 500 and a down at raw x 200, a move to raw x 260
                        // gives deltaX 60, so x becomes 560 before it is clamped.
                        int deltaX = (int) (event.getRawX() - touchStartX);
                        int deltaY = (int) (event.getRawY() - touchStartY);
                        iconParams.x = startX + deltaX;
                        iconParams.y = startY + deltaY;
                        touchParams.x = startX + deltaX;
                        touchParams.y = startY + deltaY;
                        clampPosition();
                        // During a drag only the icon window moves; the touch window stays where
                        // it was until ACTION_UP.
                        windowManager.updateViewLayout(iconView, iconParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // At the end of a drag, the touch window jumps to the icon's final spot, and
                    // the position is saved under the key pair of the current orientation; apply
                    // writes it asynchronously.
                    if (dragging) {
                        windowManager.updateViewLayout(touchView, touchParams);
                        touchView.setVisibility(View.VISIBLE);
                        dragging = false;
                        int posX = iconParams.x;
                        int posY = iconParams.y;
                        SharedPreferences.Editor edit = preferences.edit();
                        if (landscape) {
                            edit.putInt("l_on_off_x", posX);
                            edit.putInt("l_on_off_y", posY);
                        } else {
                            edit.putInt("p_on_off_x", posX);
                            edit.putInt("p_on_off_y", posY);
                        }
                        edit.apply();
                    } else {
                        // A release without a drag counts as a tap. It starts firstService with
                        // msg=true, then removes the icon window and adds the same view back on a
                        // later turn of the main loop, and each step ignores its own exceptions.
                        Intent intent = new Intent(context, firstService.class);
                        intent.putExtra("msg", true);
                        context.startService(intent);
                        try {
                            windowManager.removeView(iconView);
                        } catch (Exception ignored) {
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    windowManager.addView(iconView, iconParams);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture the system took over ends the drag, with no tap.
                    dragging = false;
                    break;
            }
            return false;
        }
    };

    /**
     * Example: a 1080-pixel-wide screen and a 144-pixel-wide bitmap give maxX = 936. When
     * iconBitmap is still null, setupOverlay loads it, adds the views, applies the configuration
     * and measures again, and then the measurement is repeated here.
     */
    private void updateBounds() {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            maxX = displayMetrics.widthPixels - iconBitmap.getWidth();
            maxY = displayMetrics.heightPixels - iconBitmap.getHeight();
        } catch (NullPointerException e) {
            // The icon is not loaded yet: set up the overlay, then measure again
            setupOverlay();
            updateBounds();
        }
    }

    /**
     * The order matters: the bitmap is loaded before updateBounds measures it, the bounds are
     * known before they serve as the default position, the params exist before addViews uses them,
     * and onConfigurationChanged runs last to apply the orientation's saved position.
     */
    private void setupOverlay() {
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        int icon_kind = preferences.getInt("icon_kind", 3);
        Resources resources = context.getResources();
        // icon_kind 1 or 3 loads mind2 and any other value loads cat, a different mapping from the
        // notification icon, where 3 gives config1.
        if (icon_kind != 1 && icon_kind != 3) {
            iconBitmap = BitmapFactory.decodeResource(resources, R.mipmap.cat);
        } else {
            iconBitmap = BitmapFactory.decodeResource(resources, R.mipmap.mind2);
        }
        updateBounds();
        // With no saved position, the icon starts at (maxX, maxY); with TOP|START gravity, that
        // puts it flush against the bottom-right corner.
        int posX = maxX;
        int posY = maxY;
        if (landscape) {
            posX = preferences.getInt("l_on_off_x", posX);
            posY = preferences.getInt("l_on_off_y", posY);
        } else {
            posX = preferences.getInt("p_on_off_x", posX);
            posY = preferences.getInt("p_on_off_y", posY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // WRAP_CONTENT makes each window take the bitmap's size. TYPE_APPLICATION_OVERLAY is the
            // overlay type required from Android O on.
            iconParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            touchParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            //noinspection deprecation
            iconParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            //noinspection deprecation
            touchParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        iconParams.gravity = Gravity.TOP | Gravity.START;
        iconParams.x = posX;
        iconParams.y = posY;
        iconParams.alpha = 100.0f;

        touchParams.gravity = Gravity.TOP | Gravity.START;
        touchParams.x = posX;
        touchParams.y = posY;
        // The touch window is drawn at 0.2 alpha at the same coordinates, so the icon window shows
        // the visible picture.
        touchParams.alpha = 0.2f;
        addViews();
        // The system configuration gives the current orientation, and onConfigurationChanged uses
        // it to set landscape and load the matching saved position.
        Configuration configuration = Resources.getSystem().getConfiguration();
        onConfigurationChanged(configuration);
    }

    public void removeViews() {
        // A null window manager means setupOverlay never ran, so there are no windows to remove.
        if (windowManager == null) {
            return;
        }
        // Each view has its own try block, so a failure with one still lets the other be removed.
        // A view is set to null only after it is removed, and a null view lets addViews create a
        // new one.
        try {
            if (iconView != null) {
                windowManager.removeView(iconView);
                iconView.destroyDrawingCache();
                iconView = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (touchView != null) {
                windowManager.removeView(touchView);
                touchView.destroyDrawingCache();
                touchView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateBounds();
        clampPosition();
        try {
            int posX;
            int posY;
            switch (configuration.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    this.landscape = false;
                    if (touchView != null) {
                        posX = preferences.getInt("p_on_off_x", maxX);
                        posY = preferences.getInt("p_on_off_y", maxY);
                        iconParams.x = posX;
                        iconParams.y = posY;
                        touchParams.x = posX;
                        touchParams.y = posY;
                        windowManager.updateViewLayout(touchView, touchParams);
                    }
                    if (iconView != null) {
                        windowManager.updateViewLayout(iconView, iconParams);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    landscape = true;
                    if (touchView != null) {
                        posX = preferences.getInt("l_on_off_x", maxX);
                        posY = preferences.getInt("l_on_off_y", maxY);
                        iconParams.x = posX;
                        iconParams.y = posY;
                        touchParams.x = posX;
                        touchParams.y = posY;
                        windowManager.updateViewLayout(touchView, touchParams);
                    }
                    if (iconView != null) {
                        windowManager.updateViewLayout(iconView, iconParams);
                        break;
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences are loaded here, before any onStartCommand, because the static
        // notification and overlay code reads them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        // The windows are removed before the foreground state and every notification of the app
        // are cleared, and each step ignores its own exceptions.
        removeViews();
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        } catch (Exception ignored) {
        }
        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context must be set first, because the notification and overlay code that follows reads
        // it.
        context = this;
        // Without permission on Android O and later, the foreground notification is still posted,
        // the main thread sleeps 500 ms, and the notification is then removed. START_STICKY lets
        // the system restart the service after it is killed.
        if (!checkOverlayPermission()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                showForegroundNotification();
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopForeground(true);
            }
            return START_STICKY;
        }
        // While SettingsFragment.detached is false, the service asks to stop without creating the
        // overlay; in both cases the foreground notification below is still shown.
        if (!SettingsFragment.detached) {
            stopService(new Intent(context, MyViewService.class));
        } else {
            setupOverlay();
        }
        // On Android O and later, the foreground notification is shown, the main thread is blocked
        // for 100 ms, and the notification is removed, so the overlay keeps running without a
        // lasting notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            showForegroundNotification();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopForeground(true);
        }
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so a holder of the binder can call the service
         * directly.
         */
        MyViewService getService() {
            return MyViewService.this;
        }
    }
}
