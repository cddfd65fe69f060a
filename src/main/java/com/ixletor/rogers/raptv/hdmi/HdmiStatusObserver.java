package com.ixletor.rogers.raptv.hdmi;

/**
 * HDMI status checker. It monitors the status of HDMI on the device.
 * The status is updated every 5 seconds.
 */
public final class HdmiStatusObserver {
	public static HdmiStatusObserver getInstance() {
		return HdmiObserverHolder.instance;
	}

	/** {@code true} if the connection thread should stop. */
	volatile boolean stopRequested;
	/** {@code true} if the hdmi is connected. */
	volatile boolean connected;

	/**
	 * The polling thread starts once, when the holder creates the single instance.
	 */
	HdmiStatusObserver() {
		if (this.observerThread == null) {
			this.observerThread = new Thread(new ObserverRunnable(this), TAG);
			this.observerThread.start();
		}
	}

	public final boolean isConnected() {
		return this.connected;
	}

	private static final String TAG = "HDMI-STATUS-OBSERVER";
	/**
	 * Nothing set here clears this field or stops the thread.
	 */
	private Thread observerThread;
}
