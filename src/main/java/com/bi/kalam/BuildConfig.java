package com.bi.kalam;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
