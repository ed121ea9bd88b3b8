/*
 * Build constants of the app. The Android Gradle plugin generates this class; the Maven build has
 * no such step, so it is kept here as source with the values of the development build.
 */
package com.selrofen.enterprise;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.selrofen.enterprise";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // One server here, so invite codes and company IDs pick no region.
  public static final boolean MULTI_REGION_ENABLED = false;

  private BuildConfig() {
  }
}
