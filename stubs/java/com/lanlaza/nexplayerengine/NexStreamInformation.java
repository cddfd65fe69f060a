// Stand-in for the player engine's stream information record: the fields the callers read.
package com.lanlaza.nexplayerengine;

public class NexStreamInformation {
	public int mID;
	public NexID3TagText mName;
	public NexID3TagText mLanguage;
	public int mTrackCount;
	public int mCurrTrackID;
	public NexTrackInformation[] mArrTrackInformation;
}
