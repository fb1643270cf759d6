/*
 * Moves a point toward a target in whole-pixel steps, using integer error arithmetic so the minor
 * axis advances at the right rate along a straight line. Except for setTarget, the methods act on
 * the walker passed in rather than on this. The caller sets the start and the target, then calls
 * begin to compute the deltas, reset the error and mark the walker active. Each advance call then
 * runs stepLine for steps pixels along the major axis, until the point is close enough to snap
 * onto the target. prepare does the same setup as begin but does not change active.
 */
package com.talnoria.Smart;

public class LineWalker {
    /**
     * The offset from start to target, fixed by begin or prepare. Its signs pick the branch in
     * stepLine and its larger magnitude picks the major axis.
     */
    public int deltaX;
    public int deltaY;
    /**
     * Running error term, reset to zero by begin and prepare and carried across advance calls, so
     * the minor-axis moves stay evenly spaced over the whole line.
     */
    public int error;
    /**
     * The number of major-axis pixels moved per advance call, and also the snap radius in advance.
     * Both begin and prepare set it to 1.
     */
    public int steps;
    /**
     * The current point, which advance and stepLine move toward targetX and targetY.
     */
    public int x = 0;
    public int y = 0;
    public int targetX;
    public int targetY;
    public Boolean active;

    public LineWalker() { }
    public LineWalker(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Acts on the argument, not on this. active is a boxed Boolean that stays null until begin, and
     * null counts as not active. Within steps of the target on both axes, the point snaps to the
     * target and stops.
     */
    void advance(LineWalker line) {
        if (Boolean.TRUE.equals(line.active)) {
            if (line.targetX - line.steps <= line.x
                    && line.x <= line.targetX + line.steps
                    && line.targetY - line.steps <= line.y
                    && line.y <= line.targetY + line.steps) {
                line.x = line.targetX;
                line.y = line.targetY;
                line.active = false;
            } else {
                stepLine(line);
            }
            return;
        }
    }

    int abs(int x) {
        return x < 0 ? -x : x;
    }

    /**
     * Moves steps pixels along the major axis. After each major-axis move, the error grows by the
     * minor delta, and once it passes half the major delta the minor axis moves one pixel and the
     * major delta is taken off the error. For example, with deltaX 4 and deltaY 2 from (0,0), the
     * error runs 2, then 4 (y moves, error back to 0), 2, 4 (y moves), ending at (4,2).
     */
    void stepLine(LineWalker line) {
        int i = 0;
        // Signs are tested in order, so a zero delta falls into the first branch whose test it
        // passes. For example, deltaX 0 with deltaY -3 goes to the left-and-up branch.
        if (line.deltaX >= 0 && line.deltaY >= 0) {
            // right and down
            while (i++ < line.steps) {
                // The comparison is strict, so equal magnitudes take the vertical branch. There
                // the error reaches deltaY and passes deltaY/2 on every step, so the point moves
                // diagonally.
                if (abs(line.deltaX) > abs(line.deltaY)) {
                    // horizontal
                    line.x++;
                    line.error += line.deltaY;
                    if (line.error > line.deltaX/2) {
                        line.y++;
                        line.error -= line.deltaX;
                    }
                } else {
                    // vertical
                    line.y++;
                    line.error += line.deltaX;
                    if (line.error > line.deltaY/2) {
                        line.x++;
                        line.error -= line.deltaY;
                    }
                }
            }
        } else if (line.deltaX <= 0 && line.deltaY <= 0) {
            // left and up
            while (i++ < line.steps) {
                if (abs(line.deltaX) > abs(line.deltaY)) {
                    // horizontal
                    line.x--;
                    line.error -= line.deltaY;
                    if (line.error > -line.deltaX /2) {
                        line.y--;
                        line.error += line.deltaX;
                    }
                } else {
                    // vertical
                    line.y--;
                    line.error -= line.deltaX;
                    if (line.error > -line.deltaY/2) {
                        line.x--;
                        line.error += line.deltaY;
                    }
                }
            }
        } else if (line.deltaX >= 0 && line.deltaY <= 0) {
            // right and up
            while (i++ < line.steps) {
                if (abs(line.deltaX) > abs(line.deltaY)) {
                    // horizontal
                    line.x++;
                    line.error -= line.deltaY;
                    if (line.error > line.deltaX/2) {
                        line.y--;
                        line.error -= line.deltaX;
                    }
                } else {
                    // vertical
                    line.y--;
                    line.error += line.deltaX;
                    if (line.error > -line.deltaY/2) {
                        line.x++;
                        line.error += line.deltaY;
                    }
                }
            }
        } else if (line.deltaX <= 0 && line.deltaY >= 0) {
            // left and down
            while (i++ < line.steps) {
                if (abs(line.deltaX) > abs(line.deltaY)) {
                    // horizontal
                    line.x--;
                    line.error += line.deltaY;
                    if (line.error > -line.deltaX/2) {
                        line.y++;
                        line.error += line.deltaX;
                    }
                } else {
                    // vertical
                    line.y++;
                    line.error -= line.deltaX;
                    if (line.error > line.deltaY/2) {
                        line.x--;
                        line.error -= line.deltaY;
                    }
                }
            }
        }
    }

    /**
     * Must run after the start and target are set. If the target changes later without another
     * begin, the deltas and error still describe the old line.
     */
    public void begin(LineWalker line) {
        line.deltaX = line.targetX - line.x;
        line.deltaY = line.targetY - line.y;
        line.error = 0;
        line.steps = 1;
        line.active = true;
    }

    /**
     * Does the same setup as begin but leaves active as it is, so a walker that was never begun
     * stays idle in advance.
     */
    public void prepare(LineWalker line) {
        line.deltaX = line.targetX - line.x;
        line.deltaY = line.targetY - line.y;
        line.error = 0;
        line.steps = 1;
    }

    /**
     * Unlike the other methods, this one writes to this walker's own target.
     */
    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }
}
