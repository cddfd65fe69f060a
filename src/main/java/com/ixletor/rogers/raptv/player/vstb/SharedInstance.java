package com.ixletor.rogers.raptv.player.vstb;

/**
 * Single instance created lazily through InstanceHolder on first use.
 */
public final class SharedInstance {

	// lets the holder in this package create the single instance
	SharedInstance(final byte unused) {
		this();
	}

	public static SharedInstance getInstance() {
		return InstanceHolder.instance;
	}

	private SharedInstance() {
		super();
	}
}
