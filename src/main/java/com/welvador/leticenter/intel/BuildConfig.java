package com.welvador.leticenter.intel;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
