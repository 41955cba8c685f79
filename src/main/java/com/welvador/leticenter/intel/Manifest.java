/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.welvador.leticenter.intel;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.welvador.leticenter.intel.permission.C2D_MESSAGE";
	}
}
