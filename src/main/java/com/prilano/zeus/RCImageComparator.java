package com.prilano.zeus;

import java.util.Comparator;

/**
 * Orders images by width, widest first.
 */
public class RCImageComparator implements Comparator<RCImage> {

	@Override
	public int compare(RCImage lhs, RCImage rhs) 
	{
		// This comparison effectively sorts an array list in a descending order
		return rhs.getWidth() - lhs.getWidth();
	}
}
