package com.soldevia.scms.config;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
