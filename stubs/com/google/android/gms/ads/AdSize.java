/*
 * Stand-in for the Google Mobile Ads banner size: only SMART_BANNER (full width, height by screen).
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width (-1) and automatic height (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
