/*
 * Registers a proxy NexPlayer.IListener that answers onModifyHttpRequest by appending a header
 * line to its third argument and returns null for every other method. The test then checks that
 * the forwarder passes the listener's modified request back to its caller.
 */
package com.lanlaza.nexplayerengine;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The engine's events as the forwarder hands them on to the registered listeners.
 */
public class NexEventForwarderTest {

	@Test
	public void aListenersModifiedHttpRequestIsWhatTheEngineGetsBack() {
		NexEventForwarder forwarder = new NexEventForwarder();
		forwarder.addListener((NexPlayer.IListener) Proxy.newProxyInstance(NexPlayer.IListener.class.getClassLoader(),
				new Class<?>[] {NexPlayer.IListener.class},
				(proxy, method, args) -> "onModifyHttpRequest".equals(method.getName()) ? args[2] + "X-Token: 1\r\n" : null));

		// The null player and the 0 are passed through unchanged; only the request string is used
		// by the listener.
		assertEquals("GET /a.ts HTTP/1.1\r\nX-Token: 1\r\n", forwarder.onModifyHttpRequest(null, 0, "GET /a.ts HTTP/1.1\r\n"));
	}
}
