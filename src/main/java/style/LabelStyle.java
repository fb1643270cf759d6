/*
 * A mutable holder for label text size and the top and right margins. Each value is 0 until its
 * setter runs, and no setter checks its range.
 */
package style;

/**
 * Text size and margins of a chart's time labels.
 */
public class LabelStyle {

    private int marginTop;
    private int marginRight;
    private int textSize;

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getTextSize() {
        return textSize;
    }
}
