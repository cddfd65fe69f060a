// Stand-in for the player engine's exception type.
package com.lanlaza.nexplayerengine;

public class NexPlayerException extends RuntimeException {
	public NexPlayerException(String message) {
		super(message);
	}
}
