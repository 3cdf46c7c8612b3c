package com.zenrira.warrior.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenrira.warrior.core";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2.1";
}
