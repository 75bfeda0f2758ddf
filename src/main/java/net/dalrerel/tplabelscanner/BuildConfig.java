package net.dalrerel.tplabelscanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "net.dalrerel.tplabelscanner";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "rel";
	public static final int VERSION_CODE = 42000;
	public static final String VERSION_NAME = "2.22.0 (firebase-link)";
	public static final boolean DEV = false;
}
