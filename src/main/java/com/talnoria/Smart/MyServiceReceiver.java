/*
 * Handles three system broadcasts. Unlocking the device starts MyViewService, turning the screen
 * off stops it, and a finished boot enqueues a one-time BootUpWork job through WorkManager.
 */
package com.talnoria.Smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Screen events start and stop the floating on/off icon; after boot, BootUpWork restarts the
 * filter service.
 */
public class MyServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may be null. Because each equals is called on the constant, an intent with no
        // action, or any other action, falls through and does nothing.
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            context.startService(new Intent(context, MyViewService.class));
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            context.stopService(new Intent(context, MyViewService.class));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(BootUpWork.class));
        }
    }
}
