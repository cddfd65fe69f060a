package com.ixletor.rogers.raptv.hdmi;

/** Lazy-init Holder for HdmiStatusObserver class. */
interface HdmiObserverHolder {
	/**
	 * Interface fields are static final, so the instance is built on first use of the holder and
	 * the JVM's class initialisation makes that thread-safe.
	 */
	HdmiStatusObserver instance = new HdmiStatusObserver();
}
