/*
 * Holds one dialog in memory, with every server field as text. viewAt and displayCount record
 * local showings.
 */
package com.talnoria.Smart.webdialog;

/**
 * One web dialog of the server's list, with when it was last shown and how often.
 */
class DialogItem {

    String key;
    String viewKind;
    String viewDay;
    String viewCount;
    String viewDelay;
    String notApp;
    String okText;
    String cancelText;
    String siteName;
    String viewAt;
    /**
     * Has no column in dialog_list, so DialogDao never stores it.
     */
    boolean enabled;
    /**
     * An int here, while dialog_list keeps d_display_count as text.
     */
    int displayCount;

    DialogItem(String key, String viewKind, String viewDay, String viewCount, String viewDelay, String notApp,
               String okText, String cancelText, String siteName, String viewAt, boolean enabled, int displayCount) {
        this.key = key;
        this.viewKind = viewKind;
        this.viewDay = viewDay;
        this.viewCount = viewCount;
        this.viewDelay = viewDelay;
        this.notApp = notApp;
        this.okText = okText;
        this.cancelText = cancelText;
        this.siteName = siteName;
        this.viewAt = viewAt;
        this.enabled = enabled;
        this.displayCount = displayCount;
    }
}
