package com.garteno.huatuo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
