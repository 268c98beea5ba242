package com.test.fastplayer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
