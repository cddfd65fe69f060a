/*
 * Holds the single SharedInstance. It is created through the package-private byte constructor when
 * the interface is first initialized.
 */
package com.ixletor.rogers.raptv.player.vstb;

interface InstanceHolder {
	SharedInstance instance = new SharedInstance((byte) 0);
}
