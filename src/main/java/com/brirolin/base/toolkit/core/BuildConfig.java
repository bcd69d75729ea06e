package com.brirolin.base.toolkit.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  public static final String LIBRARY_PACKAGE_NAME = "com.brirolin.base.toolkit.core";

  public static final String BUILD_TYPE = "release";

  public static final String CORE_POM_VERSION_NAME = "2025.0711.0956.21450";

  public static final String CORE_POM_COMMIT_HASH = "2c4ec591e";

  public static final String CORE_POM_BRANCH_NAME = "Unknown";
}
