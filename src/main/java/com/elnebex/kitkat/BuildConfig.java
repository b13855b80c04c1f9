package com.elnebex.kitkat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
