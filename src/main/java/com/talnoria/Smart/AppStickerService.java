/*
 * Runs a foreground service that shows a full-screen overlay window holding a StickerView, which
 * takes no touches or focus, and keeps a status notification posted. onCreate stores the service
 * in static fields (context, WindowManager, preferences) that every static helper reads, so those
 * helpers only work once the service has been created. onStartCommand reads the "on_off" and
 * "timer_on_off" preferences and the "msg" extra, builds or takes down the overlay through
 * createOverlay and toggleOverlay, and then calls postNotification. postNotification picks a
 * notification builder by SDK level, the "preList2" mode and the on/off state. Overlay size and
 * offset come from measureRealScreen and computeNavBarHeight, and one LayoutParams object created
 * by createOverlay is reused by the later show, update and configuration-change calls.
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
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.talnoria.Smart.timer.TimerFragment;

import java.lang.reflect.InvocationTargetException;

public class AppStickerService extends Service {
    private static WindowManager windowManager = null;
    /**
     * Container that is added to the window manager. A non-null value is the test that
     * toggleOverlay, refreshOverlay and createOverlay use to choose between building and taking
     * down the overlay.
     */
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout overlayLayout;
    /**
     * Only child of overlayLayout, recreated each time the overlay is built.
     */
    private static StickerView stickerView;
    /**
     * Created only in createOverlay. showOverlay, updateOverlay, updateOverlayLayout and
     * onConfigurationChanged change and reuse this object, so they rely on createOverlay having
     * run at least once.
     */
    private static WindowManager.LayoutParams layoutParams;

    public static boolean isEnabled = false;
    public static boolean isActive = false;
    public static boolean isLocked = false;
    public static boolean isRunning = false;
    public static boolean initialized = false;
    public static boolean restartRequested = false;
    public static long lastUpdateTime = 0;
    final int baseOffset = 0;
    static boolean notifyPending = false;
    static boolean tintApplied = false;
    /**
     * Distance the overlay reaches past the left edge. onStartCommand and onConfigurationChanged
     * recompute it through computeNavBarHeight.
     */
    static int navBarHeight = 0;
    /**
     * Last size written by measureRealScreen. The layout code reads it right after calling that
     * method.
     */
    private static Point screenSize;
    /**
     * Holds the running service itself, stored in onCreate. The notification helpers cast it to
     * Service to call startForeground and stopForeground.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * 2x2 single-colour sample rebuilt by updateTintBitmap.
     */
    static Bitmap tintBitmap = null;
    /**
     * Parsed from the "preList" string preference. Mode 0 selects the 117 alpha divisor and is the
     * only mode in which updateOverlay passes brightness on to the view.
     */
    private static int preListMode;
    private static SharedPreferences prefs;
    /**
     * Set in createOverlay when getOverlayExtraSize reports any non-zero extra space. While it is
     * true, the start and teardown delays drop to zero.
     */
    public static boolean hasNavBar = false;
    /**
     * Decoded from the "icon_kind" preference by the notification builders and shown on the
     * notification's button.
     */
    private static Bitmap iconBitmap = null;
    /**
     * The channel builders cancel all notifications through it, clear it and then fetch it again.
     */
    private static NotificationManager notificationManager;
    Intent launchIntent;
    private Context serviceContext = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyServiceReceiver screenReceiver;
    private final IBinder binder = new LocalBinder();

    public AppStickerService() {
    }

    /**
     * Stores the given context in serviceContext. The platform creates services through the
     * no-argument constructor, so this field stays null in that case.
     */
    public AppStickerService(Context context) {
        serviceContext = context;
    }

    /**
     * Public entry point that rebuilds the notification through the pre-channel builder, whatever
     * the SDK level.
     */
    public static void refreshForeground() {
        showForegroundNotification();
    }

    /* ================= notification ================= */

    private static void showForegroundNotification() {
        ((Service) appContext).stopForeground(true);
        // The call above removes the current foreground notification before a new one is started.
        // appContext must already be the running service, or the cast fails.
        int sdkInt = Build.VERSION.SDK_INT;

        String title = appContext.getString(R.string.app_name);
        String text = appContext.getString(R.string.message8);

        // From JELLY_BEAN_MR2 on, a full notification with a custom layout is built. Older
        // versions start foreground with an empty Notification under the same id, 1234.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent launchIntent = new Intent(appContext, firstService.class);
            launchIntent.putExtra("msg", true);
            // Below Android S the PendingIntents use FLAG_UPDATE_CURRENT, and from S on they use
            // FLAG_IMMUTABLE. Every builder below repeats the same rule.
            int flags = sdkInt < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            // Tapping the notification body starts firstService with the extra "msg" set to true.
            PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);

            Resources resources = appContext.getResources();
            Notification.Builder builder = new Notification.Builder(appContext);
            // The ticker follows the "on_off" preference, which counts as on when it is unset.
            String ticker = prefs.getBoolean("on_off", true)
                    ? appContext.getString(R.string.filter_on_str) : appContext.getString(R.string.filter_off_str);

            builder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.mind)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.mind)).setTicker(ticker)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title)
                    .setContentText(text).setPriority(Notification.PRIORITY_MIN);

            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, text);
            // Black text is forced only on versions above KITKAT_WATCH.
            if (sdkInt > Build.VERSION_CODES.KITKAT_WATCH) {
                remoteViews.setTextColor(R.id.title, Color.BLACK);
                remoteViews.setTextColor(R.id.text, Color.BLACK);
            }

            // The button in the custom layout opens MainActivity instead of starting the service.
            Intent configIntent = new Intent(appContext, MainActivity.class);
            PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);
            remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);

            builder.setContent(remoteViews);
            Notification notification = builder.build();
            remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);
            ((Service) appContext).startForeground(1234, notification);
        } else {
            ((Service) appContext).startForeground(1234, new Notification());
        }
    }

    /* ================= overlay ================= */

    private static void removeOverlayViews() {
        // Nothing is removed unless windowManager is set. A failing removeView is swallowed and
        // the reference is still cleared, so when windowManager is non-null, overlayLayout and
        // stickerView are both null afterwards.
        if (windowManager != null) {
            if (overlayLayout != null) {
                try {
                    windowManager.removeView(overlayLayout);
                    overlayLayout.destroyDrawingCache();
                    overlayLayout = null;
                } catch (Exception e) {
                    overlayLayout = null;
                }
            }
            if (stickerView != null) {
                try {
                    stickerView.destroyDrawingCache();
                    stickerView = null;
                } catch (Exception e) {
                    stickerView = null;
                }
            }
        }
    }

    /**
     * Public alias of removeOverlayViews.
     */
    public static void hideOverlay() {
        removeOverlayViews();
    }

    /**
     * Re-measures the screen and resizes the existing window in place. Any exception, including
     * one from a window that is not attached, is ignored.
     */
    public static void updateOverlayLayout() {
        try {
            if (windowManager != null && overlayLayout != null) {
                // Example: a real width of 1080 with navBarHeight 120 gives x = -120 and width
                // 1200, so the window starts left of the screen edge and still spans the whole
                // width.
                measureRealScreen(appContext);
                layoutParams.x = -navBarHeight;
                layoutParams.width = navBarHeight + screenSize.x;
                layoutParams.height = screenSize.y;
                windowManager.updateViewLayout(overlayLayout, layoutParams);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When "on_off" is on, an existing overlay is rebuilt through showOverlay and a missing one is
     * built through toggleOverlay(true). When it is off, an existing overlay goes to
     * createOverlay, which takes it down.
     */
    public static void refreshOverlay() {
        boolean enabled = prefs.getBoolean("on_off", true);
        if (enabled) {
            if (overlayLayout != null) {
                showOverlay();
            } else {
                toggleOverlay(enabled);
            }
        } else {
            if (overlayLayout != null) createOverlay();
        }
    }

    /**
     * Rebuilds the overlay from the current preferences. It needs the layoutParams left by an
     * earlier createOverlay call.
     */
    public static void showOverlay() {
        if (windowManager == null) {
            windowManager = (WindowManager) appContext.getSystemService(WINDOW_SERVICE);
        }
        // The old views are detached from the window only when both the layout and the sticker
        // view exist. Otherwise only the sticker view reference is dropped.
        if (overlayLayout != null) {
            if (stickerView != null) {
                try {
                    overlayLayout.removeView(stickerView);
                    stickerView.destroyDrawingCache();
                    stickerView = null;
                } catch (Exception e) {
                    stickerView = null;
                }
                try {
                    windowManager.removeView(overlayLayout);
                    overlayLayout.destroyDrawingCache();
                    overlayLayout = null;
                } catch (Exception e) {
                    overlayLayout = null;
                }
            }
        } else {
            if (stickerView != null) {
                try {
                    stickerView.destroyDrawingCache();
                    stickerView = null;
                } catch (Exception e) {
                    stickerView = null;
                }
            }
        }

        // "speechRate" (default 30) and "preList" (default "0") are read again on every rebuild. A
        // "preList" value that is not numeric makes parseInt throw.
        int level = prefs.getInt("speechRate", 30);
        preListMode = Integer.parseInt(prefs.getString("preList", "0"));
        stickerView = new StickerView(appContext, level, preListMode) {
            @Override
            protected void onAttachedToWindow() {
                if (getParent() != null) {
                    super.onAttachedToWindow();
                }
            }
        };
        overlayLayout = new LinearLayout(appContext);
        overlayLayout.addView(stickerView);
        // Alpha is level divided by 117 in mode 0 and by 120 in the other modes. The default level
        // 30 gives about 0.256 or 0.25.
        if (preListMode == 0) {
            layoutParams.alpha = level / 117.0f;
        } else {
            layoutParams.alpha = level / 120.0f;
        }
        // measureRealScreen must run before the next lines, because it refreshes the static
        // screenSize they read.
        measureRealScreen(appContext);
        layoutParams.x = -navBarHeight;
        layoutParams.width = navBarHeight + screenSize.x;
        layoutParams.height = screenSize.y;
        windowManager.addView(overlayLayout, layoutParams);
        // StickerView is started after 200 ms, or with no delay when a navigation bar was detected
        // or TimerFragment's dialog is open.
        int startDelay = (!hasNavBar && !TimerFragment.dialogOpen) ? 200 : 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // frameCount is reset only on this rebuild path, not when createOverlay starts the
                // view.
                StickerView.frameCount = 0;
                StickerView.start();
            }
        }, startDelay);
    }

    /**
     * Applies a new level as window alpha and, in mode 0 only, passes brightness to the view. It
     * does nothing when no overlay exists.
     */
    public static void updateOverlay(int level, int brightness) {
        if (overlayLayout != null) {
            if (preListMode == 0) {
                layoutParams.alpha = level / 117.0f;
            } else {
                layoutParams.alpha = level / 120.0f;
            }
            if (preListMode == 0) stickerView.setLevel(brightness);
            measureRealScreen(appContext);
            layoutParams.x = -navBarHeight;
            layoutParams.width = navBarHeight + screenSize.x;
            layoutParams.height = screenSize.y;
            windowManager.updateViewLayout(overlayLayout, layoutParams);
        }
    }

    /**
     * createOverlay both builds and takes down: it builds when no overlay exists and takes down
     * when one does. So true builds only when the overlay is absent, false takes it down only when
     * it is present, and the other two cases do nothing.
     */
    public static void toggleOverlay(boolean enabled) {
        if (enabled) {
            if (overlayLayout == null) {
                createOverlay();
            }
        }
        if (!enabled) {
            if (overlayLayout != null) {
                createOverlay();
            }
        }
    }

    /**
     * Follows the same steps as refreshOverlay.
     */
    public static void reloadOverlay() {
        boolean enabled = prefs.getBoolean("on_off", true);
        if (enabled) {
            if (overlayLayout != null) {
                showOverlay();
            } else {
                toggleOverlay(enabled);
            }
        } else {
            if (overlayLayout != null) createOverlay();
        }
    }

    /**
     * Package-level alias called by the delayed teardown in createOverlay.
     */
    static void clearOverlayViews() {
        removeOverlayViews();
    }

    /**
     * Builds the overlay when none exists and otherwise starts the delayed teardown. The screen
     * width is read first because the teardown delay is derived from it.
     */
    private static void createOverlay() {
        int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        if (overlayLayout == null) {
            int level = prefs.getInt("speechRate", 30);
            preListMode = Integer.parseInt(prefs.getString("preList", "0"));
            // The extra size decides hasNavBar, which in turn sets the start delays below.
            Point extra = getOverlayExtraSize(appContext);
            hasNavBar = extra.x != 0 | extra.y != 0;
            stickerView = new StickerView(appContext, level, preListMode) {
                @Override
                protected void onAttachedToWindow() {
                    if (getParent() != null) {
                        super.onAttachedToWindow();
                    }
                }
            };
            overlayLayout = new LinearLayout(appContext);
            overlayLayout.addView(stickerView);
            int layoutType;
            // From Android O, app overlay windows must use TYPE_APPLICATION_OVERLAY. Earlier
            // versions use TYPE_SYSTEM_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            // These flags let the window reach past the screen limits and keep it from taking
            // touches or focus, so input passes to the apps below. TRANSLUCENT allows the alpha
            // that is set further down.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, 0, 0, layoutType,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            // Uses navBarHeight as it stood before this call, which is why onStartCommand computes
            // it before building.
            layoutParams.x = -navBarHeight;
            layoutParams.verticalWeight = 1.0f;
            layoutParams.horizontalWeight = 1.0f;
            layoutParams.verticalMargin = 0.0f;
            layoutParams.horizontalMargin = 0.0f;
            measureRealScreen(appContext);
            layoutParams.width = navBarHeight + screenSize.x;
            layoutParams.height = screenSize.y;
            if (preListMode == 0) {
                layoutParams.alpha = level / 117.0f;
            } else {
                layoutParams.alpha = level / 120.0f;
            }
            // addView needs the overlay permission, which onStartCommand checks before it reaches
            // this point.
            windowManager.addView(overlayLayout, layoutParams);
            if (initialized) {
                // Gives 0 ms with a navigation bar or an open timer dialog, else 200 ms, the same
                // in both branches.
                int startDelay = (hasNavBar || TimerFragment.dialogOpen) ? 0 : 200;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StickerView.start();
                    }
                }, startDelay);
            } else {
                int startDelay = (hasNavBar || TimerFragment.dialogOpen) ? 0 : 200;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StickerView.start();
                    }
                }, startDelay);
            }
            // Marks that an overlay has been built. onStartCommand sets the same flag on its first
            // run.
            initialized = true;
        } else {
            // Here an overlay already exists, so this call takes it down. StickerView.start() is
            // posted first, and clearOverlayViews() runs only after clearDelay milliseconds, unless
            // the filter has been switched back on by then.
            int startDelay = (hasNavBar || TimerFragment.dialogOpen) ? 0 : 200;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerView.start();
                }
            }, startDelay);
            // The teardown delay is the screen width divided by 2.5, clamped to 300..500 ms. Width
            // 720 gives 288, raised to 300; 1080 gives 432; 1440 gives 576, cut to 500. It becomes
            // 0 with a navigation bar or an open dialog.
            int clearDelay = (int) (screenWidth / 2.5);
            if (clearDelay < 300) clearDelay = 300;
            if (clearDelay > 500) clearDelay = 500;
            if (hasNavBar || TimerFragment.dialogOpen) clearDelay = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!prefs.getBoolean("on_off", true)) clearOverlayViews();
                }
            }, clearDelay);
        }
    }

    /* ================= effects ================= */

    private static void recycleIconBitmap() {
        // Clears iconBitmap only when it was not already recycled. Exceptions are ignored.
        try {
            if (iconBitmap != null) {
                if (!iconBitmap.isRecycled()) {
                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Without the overlay permission the service stops and opens the permission screen.
    private boolean checkOverlayPermission() {
        // Below M no check is made and true is returned. On failure the caller keeps going:
        // onStartCommand still posts the notification after this returns false.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M && !AppstickerActivity.hasOverlayPermission(this)) {
            stopSelf();
            int flags = sdkInt < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            PendingIntent permissionIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, AppstickerActivity.class), flags);
            try {
                // send() launches AppstickerActivity right away. A cancelled intent is only
                // logged.
                permissionIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the given size filled with one colour. updateTintBitmap
     * always asks for 2x2.
     */
    private static Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bmp;
    }

    /**
     * Picks a solid colour for "preList" modes 0 to 6. Any other mode leaves tintBitmap unchanged.
     */
    static void updateTintBitmap() {
        preListMode = Integer.parseInt(prefs.getString("preList", "0"));
        switch (preListMode) {
            case 0:
                // In mode 0 the solid bitmap must be stored first, because tintBitmap(int) reads
                // the static field and the result then replaces it with a darker copy.
                tintBitmap = createSolidBitmap(2, 2, Color.argb(254, 98, 98, 0));
                tintBitmap = tintBitmap(prefs.getInt("speechRate", 30));
                break;
            case 1:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 181, 181, 25));
                break;
            case 2:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 64, 0, 0));
                break;
            case 3:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 97, 70, 16));
                break;
            case 4:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 8, 8, 0));
                break;
            case 5:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 255, 120, 1));
                break;
            case 6:
                tintBitmap = createSolidBitmap(2, 2, Color.argb(255, 216, 96, 147));
                break;
        }
    }

    /**
     * Reads only the first pixel, subtracts rate from its red and green, keeps its blue, and
     * writes that single colour into the first length entries. Color.rgb makes every result fully
     * opaque. Example: argb(254, 98, 98, 0) with rate 30 becomes rgb(68, 68, 0).
     */
    private static int[] tintPixels(int[] pixels, long length, int rate) {
        int red = Color.red(pixels[0]);
        int green = Color.green(pixels[0]);
        int blue = Color.blue(pixels[0]);
        int newRed = red - rate;
        int newGreen = green - rate;
        for (int i = 0; i < length; i++) {
            pixels[i] = Color.rgb(newRed, newGreen, blue);
        }
        return pixels;
    }

    /**
     * Copies the pixels of the static tintBitmap, runs tintPixels with level as the rate, and
     * returns a new bitmap of the same size. The source bitmap is left as it was.
     */
    private static Bitmap tintBitmap(int level) {
        int[] pixels = new int[tintBitmap.getWidth() * tintBitmap.getHeight()];
        tintBitmap.getPixels(pixels, 0, tintBitmap.getWidth(), 0, 0,
                tintBitmap.getWidth(), tintBitmap.getHeight());
        int[] tintedPixels = tintPixels(pixels, (long) tintBitmap.getWidth() * tintBitmap.getHeight(), level);
        Bitmap tintedBitmap = Bitmap.createBitmap(tintBitmap.getWidth(), tintBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        tintedBitmap.setPixels(tintedPixels, 0, tintBitmap.getWidth(), 0, 0,
                tintBitmap.getWidth(), tintBitmap.getHeight());
        return tintedBitmap;
    }

    /**
     * Works like tintPixels, but builds its result as a new opaque one-colour bitmap of the same
     * size.
     */
    static Bitmap darkenBitmap(Bitmap bitmap, int brightness) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        int red = Color.red(pixels[0]);
        int green = Color.green(pixels[0]);
        int blue = Color.blue(pixels[0]);
        int newRed = red - brightness;
        int newGreen = green - brightness;
        // A channel changes only if the result stays within 0..255. Red 98 with brightness 30
        // becomes 68, while brightness 120 would give -22, so red stays 98.
        if (newRed >= 0 && newRed <= 255) red = newRed;
        if (newGreen >= 0 && newGreen <= 255) green = newGreen;
        int total = bitmap.getWidth() * bitmap.getHeight();
        for (int i = 0; i < total; i++) {
            pixels[i] = Color.rgb(red, green, blue);
        }
        Bitmap darkenedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        darkenedBitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        return darkenedBitmap;
    }

    /* ================= screen info ================= */

    private static Point getScreenSize(Context context) {
        // Size reported by the resources' DisplayMetrics. getOverlayExtraSize compares it with the
        // real size to find space taken by system bars.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Point(width, height);
    }

    /**
     * Looks up the platform's navigation bar dimension by name. In landscape, tablets use the
     * landscape height and phones use the bar width. Returns 0 when the resource is not found.
     */
    private static int getNavigationBarSize(Context context) {
        Resources resources = context.getResources();
        int orientation = context.getResources().getConfiguration().orientation;
        int resourceId = 0;
        if (isTablet()) {
            resourceId = resources.getIdentifier(
                    orientation == Configuration.ORIENTATION_PORTRAIT
                            ? "navigation_bar_height" : "navigation_bar_height_landscape",
                    "dimen", "android");
        } else {
            resourceId = resources.getIdentifier(
                    orientation == Configuration.ORIENTATION_PORTRAIT
                            ? "navigation_bar_height" : "navigation_bar_width",
                    "dimen", "android");
        }
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The gap is returned paired with the other full dimension: screen 1080x2220 against real
     * 1080x2340 gives (1080, 120). Width is checked before height. Below ICE_CREAM_SANDWICH with
     * equal sizes the resource lookup is used; otherwise the result is (0, 0).
     */
    private static Point getOverlayExtraSize(Context context) {
        Point screen = getScreenSize(context);
        Point real = measureRealScreen(context);

        if (screen.x < real.x) return new Point(real.x - screen.x, screen.y);
        if (screen.y < real.y) return new Point(screen.x, real.y - screen.y);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int navBarSize = getNavigationBarSize(appContext);
            if (navBarSize != 0) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return new Point(screen.x, navBarSize);
                }
                return new Point(navBarSize, screen.y);
            }
        }
        return new Point();
    }

    /**
     * Measures the full display with the newest API available: window metrics from R, getRealSize
     * from JELLY_BEAN_MR1, and reflection from ICE_CREAM_SANDWICH. On older versions the size
     * stays (0, 0). It dereferences windowManager, so it needs onCreate to have run.
     */
    private static Point measureRealScreen(Context context) {
        Point screenSize = new Point();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            screenSize.x = metrics.getBounds().width();
            screenSize.y = metrics.getBounds().height();
        } else {
            Display display = windowManager.getDefaultDisplay();
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenSize);
            } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // getRawWidth and getRawHeight are reached by reflection. Failures are ignored
                    // and leave 0 in place.
                    screenSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    screenSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
                }
            }
        }
        // Overwrites the shared static size as a side effect, which is what the layout code reads.
        AppStickerService.screenSize = screenSize;
        return screenSize;
    }

    private static void recycleTintBitmap() {
        try {
            if (tintBitmap != null) {
                if (!tintBitmap.isRecycled()) {
                    tintBitmap.recycle();
                    tintBitmap = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the smaller of the two components when they differ: (1080, 120) gives 120. Equal
     * components, including (0, 0), give 0.
     */
    private static int computeNavBarHeight() {
        Point extra = getOverlayExtraSize(appContext);
        int height = 0;
        if (extra.x != extra.y) {
            height = Math.min(extra.x, extra.y);
        }
        return height;
    }

    /**
     * Reads the app's isTablet boolean resource.
     */
    private static boolean isTablet() {
        return appContext.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Dispatches on SDK level, the "preList2" mode (default "0") and "on_off". Mode 3, mode 1
     * while off, or mode 2 while on go to showAlternateNotification from S on. Before S they go to
     * showChannelNotification followed, from O_MR1, by notifyChannelNotification. In the other
     * cases O_MR1 and later use showChannelNotification, and O alone uses
     * showPersistentNotification.
     */
    private static void postNotification() {
        int sdk = Build.VERSION.SDK_INT;
        int hideMode = Integer.parseInt(prefs.getString("preList2", "0"));
        boolean enabled = prefs.getBoolean("on_off", true);

        if (sdk >= Build.VERSION_CODES.O) {
            if (hideMode == 3) {
                if (sdk >= Build.VERSION_CODES.S) {
                    showAlternateNotification();
                } else {
                    showChannelNotification();
                    if (sdk >= Build.VERSION_CODES.O_MR1) notifyChannelNotification();
                }
            } else {
                if ((hideMode == 1 && !enabled) || (hideMode == 2 && enabled)) {
                    if (sdk >= Build.VERSION_CODES.S) {
                        showAlternateNotification();
                    } else {
                        showChannelNotification();
                        if (sdk >= Build.VERSION_CODES.O_MR1) notifyChannelNotification();
                    }
                } else {
                    if (sdk >= Build.VERSION_CODES.O_MR1) showChannelNotification();
                    else showPersistentNotification();
                }
            }
        } else {
            // Before O the same mode test selects showForegroundNotification. Otherwise the
            // notification is built here with the chosen icon.
            if (hideMode == 3) {
                showForegroundNotification();
            } else {
                if ((hideMode == 1 && !enabled) || (hideMode == 2 && enabled)) {
                    showForegroundNotification();
                } else {
                    // "icon_kind" 1, 2 or 3 (default 3) selects the button image. Any other value
                    // keeps the previous iconBitmap.
                    int iconIndex = prefs.getInt("icon_kind", 3);
                    if (iconIndex == 1)
                        iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
                    if (iconIndex == 2)
                        iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
                    if (iconIndex == 3)
                        iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);

                    String title = appContext.getString(R.string.app_name);
                    String text = appContext.getString(R.string.message8);

                    // JELLY_BEAN and later use Notification.Builder. Older versions use
                    // NotificationCompat with the app icon as the large image. Both start
                    // foreground with id 1234.
                    if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent launchIntent = new Intent(appContext, firstService.class);
                        launchIntent.putExtra("msg", true);
                        int flags = sdk < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
                        PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);
                        String ticker = enabled
                                ? appContext.getString(R.string.filter_on_str)
                                : appContext.getString(R.string.filter_off_str);
                        Resources resources = appContext.getResources();
                        Notification.Builder builder = new Notification.Builder(appContext);
                        builder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.mind)
                                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.mind))
                                .setTicker(ticker).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                .setContentTitle(title).setContentText(text);

                        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
                        remoteViews.setTextViewText(R.id.title, title);
                        remoteViews.setTextViewText(R.id.text, text);
                        if (sdk > Build.VERSION_CODES.KITKAT_WATCH) {
                            remoteViews.setTextColor(R.id.title, Color.BLACK);
                            remoteViews.setTextColor(R.id.text, Color.BLACK);
                        }

                        Intent configIntent = new Intent(appContext, MainActivity.class);
                        PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);
                        remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);

                        builder.setContent(remoteViews);
                        Notification notification = builder.build();
                        remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);

                        ((Service) appContext).startForeground(1234, notification);
                    } else {
                        Intent launchIntent = new Intent(appContext, firstService.class);
                        launchIntent.putExtra("msg", true);
                        int flags = sdk < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
                        PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);
                        String ticker = enabled
                                ? appContext.getString(R.string.filter_on_str)
                                : appContext.getString(R.string.filter_off_str);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                                .setTicker(ticker).setContentTitle(title).setContentText(text).setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), appContext.getApplicationInfo().icon))
                                .setSmallIcon(R.mipmap.mind);

                        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
                        remoteViews.setTextViewText(R.id.title, title);
                        remoteViews.setTextViewText(R.id.text, text);

                        Intent configIntent = new Intent(appContext, MainActivity.class);
                        PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);
                        remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);

                        builder.setContent(remoteViews);
                        Notification notification = builder.build();
                        remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);

                        ((Service) appContext).startForeground(1234, notification);
                    }
                }
            }
        }
    }

    /**
     * Re-posts the channel notification on O and later and does nothing earlier.
     */
    private static void refreshOreoNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) showChannelNotification();
    }

    /**
     * Public entry point that reruns the whole dispatch in postNotification.
     */
    public static void updateNotification() {
        postNotification();
    }

    /**
     * Posts the channel notification and, from O_MR1, the notified copy, without looking at the
     * mode. Before O, showChannelNotification posts nothing.
     */
    public static void restartNotification() {
        showChannelNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            notifyChannelNotification();
        }
    }

    /**
     * Creates channel "my_package_channel_1" at IMPORTANCE_LOW only when it does not exist yet, so
     * an existing channel keeps its old settings. It then starts foreground with id 1002 as an
     * ongoing notification.
     */
    private static void showPersistentNotification() {
        boolean enabled = prefs.getBoolean("on_off", true);

        int iconIndex = prefs.getInt("icon_kind", 3);
        if (iconIndex == 1) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
        }
        if (iconIndex == 2) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
        }
        if (iconIndex == 3) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
        }

        NotificationChannel channel;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int sdkInt = Build.VERSION.SDK_INT;

        NotificationCompat.Builder builder = null;

        // postNotification calls this method only on Android O, where this branch always runs and
        // sets the builder.
        if (sdkInt >= Build.VERSION_CODES.O) {
            if ((notificationManager != null
                    ? notificationManager.getNotificationChannel("my_package_channel_1") : null) == null) {
                channel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("my_package_first_channel");
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(appContext, "my_package_channel_1");

            Intent launchIntent = new Intent(appContext, firstService.class);
            launchIntent.putExtra("msg", true);
            int flags = (sdkInt < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);

            Intent configIntent = new Intent(appContext, MainActivity.class);
            PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);

            String body;
            if (enabled) {
                body = appContext.getString(R.string.filter_on_str);
            } else {
                body = appContext.getString(R.string.filter_off_str);
            }

            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            String title = appContext.getString(R.string.app_name);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.mind);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, body);
            remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);
            remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);
            remoteViews.setTextColor(R.id.title, Color.BLACK);
            remoteViews.setTextColor(R.id.text, Color.BLACK);

            // addInvisibleAction attaches the service intent as an action that is not shown in the
            // UI. setOngoing keeps the user from swiping the notification away.
            builder.setContentTitle(body).setSmallIcon(R.mipmap.mind).setAutoCancel(true).setContentIntent(contentIntent)
                    .setTicker(body).setCustomContentView(remoteViews)
                    .addInvisibleAction(R.mipmap.mind, null, contentIntent).setOngoing(true);
        }
        Notification notification = builder.build();
        ((Service) appContext).startForeground(1002, notification);
    }

    /**
     * Cancels every notification posted by this app and then fetches the manager again.
     */
    private static void showChannelNotification() {
        NotificationCompat.Builder builder = null;

        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
                notificationManager = null;
            }
        } catch (Exception ignored) {
        }

        boolean enabled = prefs.getBoolean("on_off", true);

        int iconIndex = prefs.getInt("icon_kind", 3);
        if (iconIndex == 1) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
        }
        if (iconIndex == 2) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
        }
        if (iconIndex == 3) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
        }

        NotificationChannel channel;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.O) {
            // On O and later, channel "my_package_channel_2" is created again with minimum
            // importance and secret lock-screen visibility, and foreground starts with id 1003.
            // Before O the builder stays null and nothing is posted.
            channel = new NotificationChannel("my_package_channel_2", "my_package_channel", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("my_package_first_channel");
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(appContext, "my_package_channel_2");

            Intent launchIntent = new Intent(appContext, firstService.class);
            launchIntent.putExtra("msg", true);
            int flags = (sdkInt < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);

            Intent configIntent = new Intent(appContext, MainActivity.class);
            PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);

            String body;
            if (enabled) {
                body = appContext.getString(R.string.filter_on_str);
            } else {
                body = appContext.getString(R.string.filter_off_str);
            }

            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            String title = appContext.getString(R.string.app_name);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.mind);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, body);
            remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);
            remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);
            remoteViews.setTextColor(R.id.title, Color.BLACK);
            remoteViews.setTextColor(R.id.text, Color.BLACK);

            builder.setTicker(body).setAutoCancel(true).setContentIntent(contentIntent).setCustomContentView(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MIN).setVisibility(NotificationCompat.VISIBILITY_SECRET).setSmallIcon(R.mipmap.mind)
                    .addInvisibleAction(R.mipmap.mind, null, contentIntent).setOngoing(true);

            builder.setChannelId(channel.getId());
        }
        if (builder != null) {
            Notification notification = builder.build();
            ((Service) appContext).startForeground(1003, notification);
        }
    }

    /**
     * Builds the same notification on channel "my_package_channel_21" but posts it through notify
     * with id 1003 instead of startForeground.
     */
    private static void notifyChannelNotification() {
        NotificationCompat.Builder builder = null;

        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
                notificationManager = null;
            }
        } catch (Exception ignored) {
        }

        boolean enabled = prefs.getBoolean("on_off", true);

        int iconIndex = prefs.getInt("icon_kind", 3);
        if (iconIndex == 1) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
        }
        if (iconIndex == 2) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
        }
        if (iconIndex == 3) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
        }

        NotificationChannel channel;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("my_package_channel_21", "my_package_channel", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("my_package_first_channel");
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(appContext, "my_package_channel_21");

            Intent launchIntent = new Intent(appContext, firstService.class);
            launchIntent.putExtra("msg", true);
            int flags = (sdkInt < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);

            Intent configIntent = new Intent(appContext, MainActivity.class);
            PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);

            String body;
            if (enabled) {
                body = appContext.getString(R.string.filter_on_str);
            } else {
                body = appContext.getString(R.string.filter_off_str);
            }

            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            String title = appContext.getString(R.string.app_name);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.mind);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, body);
            remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);
            remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);
            remoteViews.setTextColor(R.id.title, Color.BLACK);
            remoteViews.setTextColor(R.id.text, Color.BLACK);

            builder.setTicker(body).setAutoCancel(true).setContentIntent(contentIntent).setCustomContentView(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_MIN).setVisibility(NotificationCompat.VISIBILITY_SECRET).setSmallIcon(R.mipmap.mind)
                    .addInvisibleAction(R.mipmap.mind, null, contentIntent).setOngoing(true);

            builder.setChannelId(channel.getId());
        }
        if (builder != null) {
            Notification notification = builder.build();
            // cancelAll runs again right before posting, and the calling thread then sleeps for
            // 100 ms. On the main thread this blocks it for that time.
            notificationManager.cancelAll();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            notificationManager.notify(1003, notification);
        }
    }

    /**
     * Uses channel "my_package_channel_2" and foreground id 1003, the same as
     * showChannelNotification.
     */
    private static void showAlternateNotification() {
        NotificationCompat.Builder builder = null;

        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
                notificationManager = null;
            }
        } catch (Exception ignored) {
        }

        boolean enabled = prefs.getBoolean("on_off", true);

        int iconIndex = prefs.getInt("icon_kind", 3);
        if (iconIndex == 1) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.mind2);
        }
        if (iconIndex == 2) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.cat);
        }
        if (iconIndex == 3) {
            iconBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.config1);
        }

        NotificationChannel channel;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("my_package_channel_2", "my_package_channel", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("my_package_first_channel");
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(appContext, "my_package_channel_2");

            Intent launchIntent = new Intent(appContext, firstService.class);
            launchIntent.putExtra("msg", true);
            int flags = (sdkInt < Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentIntent = PendingIntent.getService(appContext, 0, launchIntent, flags);

            Intent configIntent = new Intent(appContext, MainActivity.class);
            PendingIntent configPIntent = PendingIntent.getActivity(appContext, 0, configIntent, flags);

            String body;
            if (enabled) {
                body = appContext.getString(R.string.filter_on_str);
            } else {
                body = appContext.getString(R.string.filter_off_str);
            }

            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_notify);
            String title = appContext.getString(R.string.app_name);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.mind);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, body);
            remoteViews.setImageViewBitmap(R.id.button_notify, iconBitmap);
            remoteViews.setOnClickPendingIntent(R.id.button_notify, configPIntent);
            remoteViews.setTextColor(R.id.title, Color.BLACK);
            remoteViews.setTextColor(R.id.text, Color.BLACK);

            // Unlike showChannelNotification, the layout is set as the big content view rather
            // than the normal content view.
            builder.setTicker(body).setAutoCancel(true).setContentIntent(contentIntent)
                    .setCustomBigContentView(remoteViews).setPriority(NotificationCompat.PRIORITY_MIN).setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .addInvisibleAction(R.mipmap.mind, null, contentIntent).setOngoing(true);
            // From S on, the small icon is R.mipmap.nothing; earlier versions use R.mipmap.mind.
            if (sdkInt >= Build.VERSION_CODES.S) {
                builder.setSmallIcon(R.mipmap.nothing);
            } else {
                builder.setSmallIcon(R.mipmap.mind);
            }

            builder.setChannelId(channel.getId());
        }
        if (builder != null) {
            Notification notification = builder.build();
            ((Service) appContext).startForeground(1003, notification);
        }
    }

    /**
     * Returns true below M and otherwise defers to AppstickerActivity.
     */
    private boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppstickerActivity.hasOverlayPermission(context);
        }
        return true;
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable and clears the drawable's callback. A null
     * drawable throws inside the try, and that exception is ignored.
     */
    private static void recycleImageDrawable(ImageView imageView) {
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
            drawable.setCallback(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null, so bindService clients get no binder.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Skipped while "on_off" is off. The window is then resized in place with the new sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!prefs.getBoolean("on_off", true)) return;
        // navBarHeight is recomputed before measuring, because a new configuration can change the
        // extra space it is derived from.
        navBarHeight = computeNavBarHeight();
        if (overlayLayout != null && windowManager != null) {
            measureRealScreen(appContext);
            layoutParams.x = -navBarHeight;
            layoutParams.width = navBarHeight + screenSize.x;
            layoutParams.height = screenSize.y;
            windowManager.updateViewLayout(overlayLayout, layoutParams);
        }
    }

    /**
     * Fills the static fields that every helper depends on: appContext is this service, and
     * windowManager and prefs come from it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenReceiver = new MyServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver hears USER_PRESENT and SCREEN_OFF broadcasts until onDestroy unregisters
        // it.
        registerReceiver(screenReceiver, filter);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Unregisters the receiver once and removes the overlay views. The other static fields keep
     * their values.
     */
    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        removeOverlayViews();
        super.onDestroy();
    }

    /* ================= service lifecycle ================= */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the overlay permission the service has already called stopSelf and opened
        // AppstickerActivity. The notification is still posted and START_STICKY is returned.
        if (!checkOverlayPermission()) {
            postNotification();
            return START_STICKY;
        }

        // Computed before any overlay is built, since createOverlay reads it for x and width.
        navBarHeight = computeNavBarHeight();
        boolean timerOn = prefs.getBoolean("timer_on_off", false);
        boolean enabled = prefs.getBoolean("on_off", true);
        restartRequested = false;
        boolean manual = true;

        // A null intent, as on a sticky restart, makes getBooleanExtra throw. The catch then
        // treats the start as manual only when the timer is off.
        try {
            manual = intent.getBooleanExtra("msg", false);
        } catch (Exception e) {
            manual = !timerOn;
        }

        // On the first start with "on_off" on, the overlay is built directly, or through
        // refreshOverlay when the timer is on and SeekBarPreference.refreshTimerState returns
        // true. A false result turns "timer_on_off" off before building. When "on_off" is off
        // nothing is built, but initialized is still set.
        if (!initialized) {
            if (enabled) {
                if (timerOn) {
                    if (SeekBarPreference.refreshTimerState(appContext)) {
                        refreshOverlay();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("timer_on_off", false);
                        editor.apply();
                        createOverlay();
                    }
                } else {
                    createOverlay();
                }
            }
            initialized = true;
        } else {
            // Later non-manual starts with the timer on only update the timer flag. They call
            // SettingsFragment.nudgeOverlay when "on_off" is true, read here with a default of
            // false.
            if (timerOn && !manual) {
                if (!SeekBarPreference.refreshTimerState(appContext)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("timer_on_off", false);
                    editor.apply();
                }
                if (prefs.getBoolean("on_off", false)) {
                    SettingsFragment.nudgeOverlay();
                }
            } else {
                // A manual start flips "on_off" and applies the new state to the overlay. The
                // overlay is left alone while SettingsFragment is both not detached and active.
                // The extra is cleared on this Intent object only, when there is one.
                if (manual) {
                    if (intent != null) intent.putExtra("msg", false);
                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Example: "on_off" true is stored as false, and toggleOverlay(false) then
                        // takes down an existing overlay.
                        editor.putBoolean("on_off", !enabled);
                        editor.apply();
                        lastUpdateTime = System.currentTimeMillis();
                        if (SettingsFragment.detached || !SettingsFragment.active) {
                            toggleOverlay(!enabled);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // A non-manual start with the timer off reapplies the current state: true
                    // builds a missing overlay, and false removes an existing one.
                    if (SettingsFragment.detached || !SettingsFragment.active) {
                        toggleOverlay(enabled);
                    }
                }
            }
        }
        // Runs on every path after the overlay work, so the notification text reflects the updated
        // "on_off".
        postNotification();
        // Only asks the runtime for a collection, which it may ignore.
        System.gc();
        return START_STICKY;
    }

    /* ================= inner binder class ================= */

    private class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance.
         */
        AppStickerService getService() {
            return AppStickerService.this;
        }
    }
}
