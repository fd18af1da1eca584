package org.opencv;

public final class b {
    /**
     * Public array of two int values, read by position.
     */
    public static final int a[] = {
        2130771968,
        2130771969
    };
}
