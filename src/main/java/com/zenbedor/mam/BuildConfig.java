package com.zenbedor.mam;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
