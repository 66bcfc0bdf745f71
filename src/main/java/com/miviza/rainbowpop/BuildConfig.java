package com.miviza.rainbowpop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
