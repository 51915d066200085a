package com.landalin.dingdongfm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
