package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The filter itself: fills its whole area with AppStickerService's tint for the current mode and
 * level. It draws nothing until start() is called for the live sticker.
 */
public class StickerView extends View {

    /**
     * Frames drawn since the last reset.
     */
    public static int frameCount = 0;
    @SuppressLint("StaticFieldLeak")
    private static StickerView liveView;
    private final Paint paint = new Paint();
    private final Rect area = new Rect();
    private Bitmap tint;
    private boolean started = false;

    /**
     * level and mode are the "speechRate" and "preList" values that AppStickerService's tint is
     * built from.
     */
    public StickerView(Context context, int level, int mode) {
        super(context);
        AppStickerService.updateTintBitmap();
        tint = AppStickerService.tintBitmap;
        liveView = this;
    }

    public static void start() {
        if (liveView != null) {
            liveView.started = true;
            liveView.invalidate();
        }
    }

    /**
     * Shifts the tint by a change of level, as AppStickerService.darkenBitmap does.
     */
    public void setLevel(int change) {
        tint = AppStickerService.darkenBitmap(tint, change);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || tint == null) return;
        area.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(tint, null, area, paint);
        frameCount++;
    }
}
