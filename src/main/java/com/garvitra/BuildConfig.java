package com.garvitra;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
