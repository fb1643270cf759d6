package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.timer.TimerFragment;

/**
 * Launcher activity: one container that shows the settings screen or the timer screen, and the
 * start of the filter service and, for icon kinds 1 and 2, the mascot service.
 */
public class MainActivity extends Activity {

    /**
     * On-screen y of the container's bottom edge, 0 until the container has been laid out.
     */
    public static int viewScreenY = 0;
    @SuppressLint("StaticFieldLeak")
    private static MainActivity activity;

    public static void showTimerFragment() {
        showFragment(new TimerFragment());
    }

    public static void showSettingsFragment() {
        showFragment(new SettingsFragment());
    }

    private static void showFragment(Fragment fragment) {
        activity.getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        final View container = findViewById(R.id.container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                viewScreenY = location[1] + container.getHeight();
            }
        });
        if (savedInstanceState == null) {
            showSettingsFragment();
        }
        startService(new Intent(this, AppStickerService.class));
        int iconKind = PreferenceManager.getDefaultSharedPreferences(this).getInt("icon_kind", 3);
        if (iconKind == 1 || iconKind == 2) {
            startService(new Intent(this, glViewService.class));
        }
    }
}
