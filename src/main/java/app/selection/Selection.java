package app.selection;

/**
 * How a chart comes on screen: kind 1 draws its slices in over duration milliseconds.
 */
public class Selection {

    private final int kind;
    private final int duration;

    public Selection(int kind, int duration) {
        this.kind = kind;
        this.duration = duration;
    }

    public int getKind() {
        return kind;
    }

    public int getDuration() {
        return duration;
    }
}
