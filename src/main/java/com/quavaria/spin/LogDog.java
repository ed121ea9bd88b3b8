/*
 * Forwards debug, info and error messages to Timber under the caller's tag, and drops every call
 * while isEnabled is false.
 */
package com.quavaria.spin;

import timber.log.Timber;

public class LogDog {

  public static final String globalLogTag = "Calling";

  /**
   * Read at the start of each method, so flipping it silences all four at once; none of them uses
   * globalLogTag.
   */
  public static boolean isEnabled = true;

  /**
   * Logger helper
   */

  public static void d(
      final String tag,
      final String message
  ) {

    if (!isEnabled) {
      return;
    }

    Timber.tag(tag).d(message);
  }

  public static void i(
      final String tag,
      final String message
  ) {

    if (!isEnabled) {
      return;
    }

    Timber.tag(tag).i(message);
  }

  public static void e(
      final String tag,
      final String message
  ) {

    if (!isEnabled) {
      return;
    }

    Timber.tag(tag).e(message);
  }

  public static void e(final Exception exception) {

    if (!isEnabled) {
      return;
    }

    Timber.e(exception);
  }
}
