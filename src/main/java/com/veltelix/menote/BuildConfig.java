package com.veltelix.menote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
