package com.norvilix.ppoyo.pororoPhone.en;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
