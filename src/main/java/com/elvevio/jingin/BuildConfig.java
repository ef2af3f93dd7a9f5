package com.elvevio.jingin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
