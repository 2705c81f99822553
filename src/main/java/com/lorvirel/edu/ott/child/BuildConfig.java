package com.lorvirel.edu.ott.child;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
