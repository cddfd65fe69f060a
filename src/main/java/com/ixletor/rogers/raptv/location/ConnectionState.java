/*
 * Memberless type. ConnectionMonitor keeps a field declared with it.
 */
package com.ixletor.rogers.raptv.location;

@SuppressWarnings("unused")
public interface ConnectionState {

}
