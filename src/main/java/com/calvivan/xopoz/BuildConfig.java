package com.calvivan.xopoz;

/** What the Android build generates for this debug build. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
