package com.talnoria.Smart.timer;

/**
 * Helper class to wrap the light timer parameters.
 */
class TimerEntry {

    String time;
    Long timeLong;
    int color;
    int percent;
    /**
     * Rendered as ON only when exactly 1; any other value shows OFF.
     */
    int enabled;

    TimerEntry(String time, Long timeLong, int color, int percent, int enabled) {
        this.time = time;
        this.timeLong = timeLong;
        this.color = color;
        this.percent = percent;
        this.enabled = enabled;
    }
}
