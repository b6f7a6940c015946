package net.sourceforge.gallarel;

public final class Manifest {
	public static final class permission {
	    /**
	     * Holds the same permission string as com.velneza.lib.Manifest; keep both equal.
	     */
	    public static final String JPUSH_MESSAGE = "com.velneza.businesscard.permission.JPUSH_MESSAGE";
	  }
}
