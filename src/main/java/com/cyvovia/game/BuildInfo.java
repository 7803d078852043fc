/*
 * Build constants for a release build, with debugging off and an empty flavor, plus the version
 * name, version code and package name.
 */
package com.cyvovia.game;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "3.1.1.24";
    public static final int VERSION_CODE = 9;
    public static final String PACKAGE_NAME = "com.cyvovia.game";
}
