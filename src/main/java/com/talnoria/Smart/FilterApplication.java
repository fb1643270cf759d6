package com.talnoria.Smart;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Lets WorkManager initialise itself on first use with the default configuration, which the
 * manifest merger's initializer would otherwise do.
 */
public class FilterApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
