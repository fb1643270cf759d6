package com.talnoria.Smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for the permission to draw over other apps. Once it is granted, the filter service is
 * started and the activity closes.
 */
public class AppstickerActivity extends Activity {

    private static final int REQUEST_OVERLAY = 1;

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasOverlayPermission(this)) {
            startFilter();
        } else {
            // The system screen that grants this package the overlay permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hasOverlayPermission(this)) {
            startFilter();
        } else {
            finish();
        }
    }

    private void startFilter() {
        startService(new Intent(this, AppStickerService.class));
        finish();
    }
}
