package com.talnoria.Smart.timer;

/**
 * Helper class to wrap the string value as integer pairs.
 */
public class NamedValue {

    String label;
    Integer value;

    /**
     * Stores both references as given; neither is checked for null.
     */
    public NamedValue(String l, Integer v) {
        label = l;
        value = v;
    }

    public Integer getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
