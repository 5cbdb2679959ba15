package org.brametia.africa;

/** What the Android build would generate; the one field the code reads. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
