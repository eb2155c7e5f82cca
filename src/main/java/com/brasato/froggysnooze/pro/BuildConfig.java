package com.brasato.froggysnooze.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
