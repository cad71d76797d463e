package com.dorvivia.main;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
