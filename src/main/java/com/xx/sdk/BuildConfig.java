package com.xx.sdk;

/**
 * 自动生成的BuildConfig，包含关于项目的属性信息。
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String BUILD_TYPE = "debug";
    public static final String LIBRARY_PACKAGE_NAME = "com.xx.sdk";
    public static final int VERSION_CODE = 387;
    public static final String VERSION_NAME = "3.8.7";
    public static final String FLAVOR = "ui_xinxin";
    public static final String FLAVOR_NAME = "xinxin";
}
