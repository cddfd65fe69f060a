/*
 * Answers whether grids lay out horizontally by asking AppContext.isTablet, so it needs AppHolder
 * initialised first.
 */
package com.ixletor.rogers.raptv.common;

/**
 * Tells which layout set the device uses: tablets (the sw600dp layouts) lay their content grids
 * out horizontally, phones vertically.
 */
public final class DeviceProfile
{
	private DeviceProfile()
	{
	}

	public static boolean isHorizontalLayout()
	{
		return AppContext.isTablet();
	}
}
