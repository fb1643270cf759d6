/*
 * Stand-in for the circle graph view of the hzgrapherlib chart library, which no package registry
 * serves. Written from this app's calls: one pie slice per TimeMarker over a 24-hour circle.
 */
package com.handstudio.android.hzgrapherlib.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import app.selection.Selection;
import app.timeline.TimeMarker;
import app.timeline.TimelineChart;
import style.LabelStyle;

public class CircleGraphView extends View {

    private static final float MINUTES_PER_DAY = 1440f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private TimelineChart chart;
    private int startAngle;
    private long shownAt;

    /**
     * startAngle is in degrees, clockwise from the right; -90 is the top.
     */
    public CircleGraphView(Context context, TimelineChart chart, int startAngle) {
        super(context);
        this.startAngle = startAngle;
        setCircleGraphVO(chart);
    }

    public void setCircleGraphVO(TimelineChart chart) {
        this.chart = chart;
        shownAt = SystemClock.uptimeMillis();
    }

    public void set_startangle(int startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selection kind 1 draws the slices in over its duration.
        float progress = 1f;
        Selection selection = chart.getSelection();
        if (selection != null && selection.getKind() == 1 && selection.getDuration() > 0) {
            progress = Math.min(1f, (SystemClock.uptimeMillis() - shownAt) / (float) selection.getDuration());
        }
        float cx = getWidth() / 2f + chart.getLeftPadding();
        float cy = getHeight() / 2f + chart.getTopPadding();
        float radius = Math.min(getWidth() - chart.getPaddingLeft() - chart.getPaddingRight(),
                getHeight() - chart.getPaddingTop() - chart.getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        LabelStyle labelStyle = chart.getLabelStyle();
        float angle = startAngle;
        for (TimeMarker marker : chart.getItems()) {
            float sweep = marker.getStartX() * 360f / MINUTES_PER_DAY * progress;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(marker.getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(chart.getAxisColor());
            canvas.drawArc(oval, angle, sweep, true, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(chart.getLabelColor());
            double middle = Math.toRadians(angle + sweep / 2);
            paint.setTextSize(chart.getTextSize());
            canvas.drawText(marker.getLabel(), cx + (float) (radius * 0.5 * Math.cos(middle)),
                    cy + (float) (radius * 0.5 * Math.sin(middle)), paint);
            if (labelStyle != null) {
                // The start time at the slice's edge on the rim.
                double start = Math.toRadians(angle);
                paint.setTextSize(labelStyle.getTextSize());
                canvas.drawText(marker.formatTime(),
                        cx + (float) (radius * Math.cos(start)) + labelStyle.getMarginRight(),
                        cy + (float) (radius * Math.sin(start)) + labelStyle.getMarginTop(), paint);
            }
            angle += sweep;
        }
        if (progress < 1f) postInvalidateOnAnimation();
    }
}
