/*
 * Holds the settings of a timeline chart built on ChartBase: the TimeMarker list, grid, label and
 * axis colours, text size, paddings, a maximum value, an optional Selection and a LabelStyle. No
 * drawing or calculation happens here; every member is a plain getter, setter or constructor. All
 * four constructors set black labels and axis, text size 20, zero padding, not clickable and not
 * animated. They differ in which ChartBase constructor they call, in whether the maximum value is
 * passed, and in the grid colour, which is white unless given.
 */
package app.timeline;

import android.graphics.Color;

import app.chart.ChartBase;
import app.selection.Selection;
import style.LabelStyle;

import java.util.List;

public class TimelineChart extends ChartBase {

    private int gridColor;
    /**
     * Stored as passed in, not copied, so later changes the caller makes to the list show through
     * getItems.
     */
    private List<TimeMarker> items = null;
    private int labelColor;
    private int textSize;
    private boolean animated;
    /**
     * Stays null until setSelection is called.
     */
    private Selection selection = null;

    private int leftPadding;
    private int topPadding;
    private boolean isClickable;
    private int axisColor;
    /**
     * Left at 0 by the two constructors without maxV until setMaxValue is called.
     */
    private int maxValue;
    /**
     * No constructor sets it, so getLabelStyle returns null until setLabelStyle runs.
     */
    private LabelStyle labelStyle;

    public TimelineChart(List<TimeMarker> items) {
        // This constructor calls the no-argument ChartBase constructor implicitly, just as the
        // next one does explicitly.
        this.gridColor = Color.WHITE;
        this.items = items;
        this.labelColor = Color.BLACK;
        this.textSize = 20;
        this.isClickable = false;
        this.animated = false;
        leftPadding=0;
        topPadding=0;
        axisColor=Color.BLACK;
    }

    public TimelineChart(List<TimeMarker> items, int gridColor){
        super();
        this.items = items;
        this.setGridColor(gridColor);
        leftPadding=0;
        topPadding=0;
        this.labelColor = Color.BLACK;
        this.textSize = 20;
        this.animated = false;
        this.isClickable = false;
        axisColor=Color.BLACK;
    }

    public TimelineChart(int left, int top, int right, int bottom, int wi, int hi,int maxV ,List<TimeMarker> items){
        // The six position and size arguments go straight to ChartBase; this class neither checks
        // nor stores them.
        super(left, top, right, bottom, wi, hi);
        this.maxValue=maxV;
        this.items = items;
        this.labelColor = Color.BLACK;
        this.textSize = 20;
        this.isClickable = false;
        this.animated = false;
        this.gridColor = Color.WHITE;
        leftPadding=0;
        topPadding=0;
        axisColor=Color.BLACK;
    }

    public TimelineChart(int left, int top, int right, int bottom, int wi, int hi,int maxV ,List<TimeMarker> items,int gridColor){
        super(left, top, right, bottom, wi, hi);
        this.maxValue=maxV;
        this.items = items;
        this.labelColor = Color.BLACK;
        this.textSize = 20;
        this.isClickable = false;
        this.animated = false;
        this.setGridColor(gridColor);
        leftPadding=0;
        topPadding=0;
        this.axisColor=Color.BLACK;
    }

    public void setItems(List<TimeMarker> items) {
        this.items = items;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Selection getSelection() {
        return selection;
    }

    public List<TimeMarker> getItems() {
        return items;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setLabelStyle(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }


}
