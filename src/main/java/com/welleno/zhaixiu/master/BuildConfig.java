package com.welleno.zhaixiu.master;

public final class BuildConfig {
    public final static boolean DEBUG = true;

}
