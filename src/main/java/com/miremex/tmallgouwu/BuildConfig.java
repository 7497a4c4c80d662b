package com.miremex.tmallgouwu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
