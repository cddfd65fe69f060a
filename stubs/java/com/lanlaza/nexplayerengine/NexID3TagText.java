// Stand-in for the player engine's tagged text: bytes and their encoding.
package com.lanlaza.nexplayerengine;

public class NexID3TagText {
	private final int encodingType;
	private final byte[] textData;

	public NexID3TagText(int encodingType, byte[] textData) {
		this.encodingType = encodingType;
		this.textData = textData;
	}

	public int getEncodingType() {
		return encodingType;
	}

	public byte[] getTextData() {
		return textData;
	}
}
