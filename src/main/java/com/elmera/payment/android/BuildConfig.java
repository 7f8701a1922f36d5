package com.elmera.payment.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
