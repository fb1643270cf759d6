/*
 * Hosts an Md2Renderer on a translucent OpenGL surface and turns screen pixel positions into the
 * renderer's target coordinates. A pixel is mapped to about -15..15 around the screen centre, and
 * X is then scaled by the width/height ratio. Touch-down events and updateTouchPoint write the
 * result into the renderer's targets and call updateHeading. setOffset uses the same mapping to
 * give the second constructor a starting offset for the renderer.
 */
package com.talnoria.Smart;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Translucent GLSurfaceView used as an overlay; touches move the renderer's offset.
 */

class OverlayGlView extends GLSurfaceView {

    private final Md2Renderer renderer;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    /**
     * Starting offset filled by setOffset; the second constructor passes it to the renderer.
     */
    int touchX = 0;
    int touchY = 0;

    public OverlayGlView(Context context) {
        super(context);

        this.context = context;
        renderer = new Md2Renderer(context);
        // RGBA with 8 bits per channel and a 16-bit depth buffer; with the translucent holder
        // format below, the alpha channel lets content behind the surface show through.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }


    private int measureWidth(int pWidthMeasureSpec) {
        return MeasureSpec.getSize(pWidthMeasureSpec);
    }

    private int measureHeight(int pHeightMeasureSpec) {
        return MeasureSpec.getSize(pHeightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMeasureSize = measureWidth(widthMeasureSpec);
        int heightMeasureSize = measureHeight(heightMeasureSpec);

        setMeasuredDimension(widthMeasureSize, heightMeasureSize);
        // Screen size is read again from the display metrics on every measure, not from the
        // measure specs, so the mapping follows rotations.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    public void updateTouchPoint(int x, int y) {


        // Pixel to centred units, e.g. width 1080 and x = 1080 give (1080 - 540) * (15 / 540) =
        // 15; the centre pixel gives 0.
        renderer.targetX = (int) ((x - screenWidth / 2.0) * (float) (15.0 / (screenWidth / 2.0)));
        renderer.targetY = (int) ((y - screenHeight / 2.0) * (float) (15.0 / (screenHeight / 2.0)));

        // Applied after the int truncation, so on a 1080x1920 portrait screen X = 15 becomes (int)
        // (15 * 0.5625) = 8.
        renderer.targetX = (int) (renderer.targetX * ((float) screenWidth / screenHeight));

        renderer.updateHeading();
    }


    public void setOffset(int x, int y) {

        // A zero coordinate gives offset 0, not the left-edge value of -15 times the ratio.
        if (x != 0) {
            touchX = (int) ((x - screenWidth / 2.0) * (float) (15.0 / (screenWidth / 2.0)));
            touchX = (int) (touchX * ((float) screenWidth / screenHeight));


        } else touchX = 0;

        if (y != 0) {
            // Y is not scaled by the aspect ratio, the same as in updateTouchPoint.
            touchY = (int) ((y - screenHeight / 2.0) * (float) (15.0 / (screenHeight / 2.0)));

        } else touchY = 0;
    }

    public OverlayGlView(Context context, int x, int y) {
        super(context);

        // Screen size must be known before setOffset, because the mapping divides by it.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;


        // Must run before the renderer is built, since touchX and touchY are passed to its
        // constructor.
        setOffset(x, y);
        this.context = context;
        renderer = new Md2Renderer(context, touchX, touchY);

        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger going down moves the target; ACTION_UP and ACTION_MOVE do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            renderer.targetX = (int) (((int) event.getX() - screenWidth / 2.0) * (float) (15.0 / (screenWidth / 2.0)));
            renderer.targetY = (int) ((event.getY() - screenHeight / 2.0) * (float) (15.0 / (screenHeight / 2.0)));

            renderer.targetX = (int) (renderer.targetX * ((float) screenWidth / screenHeight));
            renderer.updateHeading();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        }
        // The event is always reported as handled, whatever its action.
        return true;
    }

}
