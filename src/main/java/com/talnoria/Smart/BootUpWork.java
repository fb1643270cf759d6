/*
 * Restarts AppStickerService from the application context as a WorkManager worker.
 */
package com.talnoria.Smart;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BootUpWork extends Worker {

    public BootUpWork(@NonNull Context context, @NonNull WorkerParameters params){
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        Context context = getApplicationContext();
        // Start the sticker service again after boot
        Intent service = new Intent(context, AppStickerService.class);

        context.startService(service);
        // Success is reported once the start request is issued; the worker does not wait for the
        // service to run or check whether it started.
        return Result.success();
    }
}
