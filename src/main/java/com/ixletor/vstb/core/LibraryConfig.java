/*
 * Fixed settings for the library: build flags, session and cache timeouts, pool and connection
 * counts, retry delay, buffer size and network timeouts. It also holds three key strings decoded
 * during class initialisation and one runtime switch, enabled, read through isEnabled and changed
 * through setEnabled.
 */
package com.ixletor.vstb.core;

import com.ixletor.vstb.hidden.internal.LibraryLogger;

public final class LibraryConfig {
  public static final String VERSION_MAJOR = "5";
  public static final String VERSION_MINOR = "2";
  public static final String VERSION_PATCH = "1";

  public static final boolean DEBUG_BUILD = false;
  public static final boolean TEST_MODE = false;
  public static final boolean CACHE_ENABLED = true;
  public static final boolean STRICT_MODE = false;

  /**
   * 6 × 60 × 60 × 1000 = 21,600,000 ms; the L suffix makes the final multiplication long.
   */
  public static final long SESSION_TIMEOUT_MS = 6 * 60 * 60 * 1000L; //6 hours
  public static final long CACHE_TIMEOUT_MS = 6 * 60 * 60 * 1000L; //6 hours

  public static final int THREAD_POOL_SIZE = 2;
  public static final int MAX_CONNECTIONS = 3;

  public static final long RETRY_DELAY_MS = 2500;

  /**
   * 64 × 1024 = 65,536 bytes.
   */
  public static final int BUFFER_SIZE = 64 * 1024; // 64kb

  public static final int CONNECT_TIMEOUT_MS = 16 * 1000;
  /**
   * 32,000 ms against the 16,000 ms connect timeout.
   */
  public static final int READ_TIMEOUT_MS = 32 * 1000; // double

  /**
   * The only setting here that can change at runtime; it defaults to false.
   */
  public static boolean enabled = false;
  public static final LibraryLogger.SecurityLevel LOG_LEVEL = LibraryLogger.SecurityLevel.LOW;

  /**
   * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
   */
  public static final long WEEK_IN_MS = 7 * 24 * 60 * 60 * 1000L;
  public static final double QUOTA_THRESHOLD = 95.;
  /**
   * 10 × 60 × 1000 = 600,000 ms.
   */
  public static final long TEN_MINUTES_MS = 600_000L;


  /**
   * Decoded once when the class is initialised, in declaration order with the other static fields.
   */
  public static final String KEY_FIRST = decode("");
  public static final String KEY_SECOND = decode("");
  public static final String KEY_THIRD = decode("");
  public static void setEnabled(boolean enabled) { LibraryConfig.enabled = enabled; }
  public static boolean isEnabled() { return enabled; }

  // Undoes the XOR masking of stored strings, using a key that repeats every five characters
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      // Index 3 gives 3 % 5 = 3, so mask 41; index 9 gives 4, which takes the default mask 68.
      switch (index % 5) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 87;
          break;
        case 2:
          mask = 76;
          break;
        case 3:
          mask = 41;
          break;
        default:
          mask = 68;
          break;
      }
      chars[index] = (char) (mask ^ chars[index]);
    }
    return new String(chars).intern();
  }
}
