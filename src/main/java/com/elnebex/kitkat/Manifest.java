/*
 * Exposes this app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.elnebex.kitkat;

public final class Manifest {
    public static final class permission {
    	public static final String C2D_MESSAGE = "com.elnebex.kitkat.permission.C2D_MESSAGE";
    }
}
