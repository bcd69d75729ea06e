package com.brirolin.ai.iot.client.sample;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.brirolin.ai.iot.client.sample";

  public static final String BUILD_TYPE = "debug";
}
