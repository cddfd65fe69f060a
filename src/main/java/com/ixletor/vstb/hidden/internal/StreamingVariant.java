package com.ixletor.vstb.hidden.internal;

public class StreamingVariant implements Comparable<StreamingVariant> {
	
	/**
	 * Url for the streaming variant.
	 */
	private String url;
	
	/**
	 * Bit rate of this variant.
	 */
	private int bitRate;
	
	public StreamingVariant(String url, int bitRate) {
		this.url = url;
		this.bitRate = bitRate;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Get the bit rate of this variant
	 * @return the bit rate
	 */
	public int getBitRate() {
		return bitRate;
	}
	
	/**
	 * Comparison that sorts by ascending bit rate
	 */
	@Override
	public int compareTo(StreamingVariant another) {
		return this.bitRate - another.bitRate;
	}
	
	/**
	 * Return string representation of this StreamingVariant, which is just the bit rate.
	 */
	@Override
	public String toString() {
		return Integer.toString(this.bitRate);
	}
	

}
