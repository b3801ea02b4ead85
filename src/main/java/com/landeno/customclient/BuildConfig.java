package com.landeno.customclient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
