package app.chart;

/**
 * Base of the chart data: the space kept free around the drawing. The graph view sizes itself
 * from its layout, so wi and hi are not kept.
 */
public class ChartBase {

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public ChartBase() {
    }

    public ChartBase(int left, int top, int right, int bottom, int wi, int hi) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}
