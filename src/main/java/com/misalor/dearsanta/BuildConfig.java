package com.misalor.dearsanta;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
