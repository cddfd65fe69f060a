package com.obmelia.drmagent.v2.internal.hls.playlist;

/**
 * The parse mode
 * @exclude
 */
public final class ParseMode {
	/**
	 * Type one parse mode
	 */
	public static final int TYPE_ONE = 1;
	
	/**
	 * Type two parse mode
	 */
	public static final int TYPE_TWO = 2;	
	
	/**
	 * The types
	 */
	private static final int[] TYPES = { TYPE_ONE, TYPE_TWO };
	
	/**
	 * Protected so that only this package and subclasses can create instances; the class only
	 * holds constants.
	 */
	protected ParseMode() {
		
	}
}
