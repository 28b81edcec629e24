package com.allaria.doss2014.emoi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
