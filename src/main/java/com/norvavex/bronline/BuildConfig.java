/**
 * The build's constants, as an Android build generates them.
 */
package com.norvavex.bronline;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
}
