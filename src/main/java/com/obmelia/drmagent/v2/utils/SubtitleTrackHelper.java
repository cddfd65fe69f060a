package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * Helper class used to easily test the equality of
 * {@link com.obmelia.drmagent.v2.DRMContent.SubtitleTrack} objects
 * 
 */
public class SubtitleTrackHelper {

	/**
	 * Test if two subtitles tracks are identical at the high level (i.e. are
	 * the same object or have the same name).
	 * 
	 * @param a The first subtitle track
	 * @param b The second subtitle track
	 * @return true if the two tracks have the same name.
	 */
	public static boolean isSame(DRMContent.SubtitleTrack a, DRMContent.SubtitleTrack b) {
		// Two nulls count as the same here. A single null argument is not guarded, and a null a
		// dereferences mName.
		if (a == b) {
			return true;
		}

		// A null name on a never matches.
		return a.mName != null && a.mName.equals(b.mName);
	}

	/**
	 * Test if the provided subtitle track is of type {@link DRMContent.SubtitleTrackType#CLOSED_CAPTIONS}
	 * 
	 * @param subtitleTrack a subtitle track
	 * @return true if the type is {@link DRMContent.SubtitleTrackType#CLOSED_CAPTIONS} or false
	 * 			in the other case.
	 */
	public static boolean isClosedCaption(DRMContent.SubtitleTrack subtitleTrack) {
		// The argument is dereferenced without a null check.
		return subtitleTrack.mType == DRMContent.SubtitleTrackType.CLOSED_CAPTIONS;
	}
}
