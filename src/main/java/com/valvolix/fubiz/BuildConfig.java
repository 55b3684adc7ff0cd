package com.valvolix.fubiz;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
