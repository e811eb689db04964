package com.pelratec.mpsl;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
