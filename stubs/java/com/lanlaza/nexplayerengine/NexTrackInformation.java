// Stand-in for the player engine's track information record: the fields the callers read.
package com.lanlaza.nexplayerengine;

public class NexTrackInformation {
	public int mTrackID;
	public int mCustomAttribID;
	public int mBandWidth;
	public int mType;
	public int mValid;
	public int mReason;
}
