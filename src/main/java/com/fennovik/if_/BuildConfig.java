package com.fennovik.if_;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
