/*
 * Default values for a timer: empty label, 30 percent, enabled, no icon.
 */
package com.talnoria.Smart.timer;

import android.graphics.drawable.Drawable;

class TimerDefaults {
    String label = "";
    Drawable icon;
    int percent = 30;
    boolean enabled = true;
}
