package org.lanleren;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
