/*
 * Holds the custom JPush message permission string as a constant.
 */
package com.velneza.lib;

public final class Manifest {
	public static final class permission {
	    public static final String JPUSH_MESSAGE = "com.velneza.businesscard.permission.JPUSH_MESSAGE";
	  }
}
