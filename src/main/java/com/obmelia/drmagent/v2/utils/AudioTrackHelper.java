package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * Helper class used to easily test the equality of
 * {@link com.obmelia.drmagent.v2.DRMContent.AudioTrack} objects
 *
 */
public class AudioTrackHelper {

	/**
	 * Test if two audio tracks are identical at the high level (i.e. have 
	 * the same language, name and GROUP-ID metadata).
	 * 
	 * @param a The first audio track
	 * @param b The second audio track
	 * @return true if the two tracks have the same language and name.
	 */
	public static boolean isSame(DRMContent.AudioTrack a, DRMContent.AudioTrack b) {
		
		// At this level, we consider that null is not the "same" as any non-null object.
		
		if ((a == null && b != null) || (a != null && b == null) || (a == null && b == null)) {
			// Any null argument gives false, even when both are null.
			return false;
		}
	
		// The reference check comes after the null checks, so two nulls never reach here.
		if (a == b) {
			return true;
		}
		
		boolean sameLanguage, sameName;
		sameLanguage = sameName = false;
		
		// A null name on a never matches, even if b's name is also null.
		if (a.mName != null && a.mName.equals(b.mName)) {
			sameName = true;
		}
		
		if (sameName) {
			// Two null languages count as equal.
			if ((a.mLanguage == null && b.mLanguage == null) || (a.mLanguage != null && b.mLanguage != null && a.mLanguage.equals(b.mLanguage))) {
				sameLanguage = true;
			}
		}
		
		if (sameLanguage && sameName) {
			
			// Compare group metadata here (specific to HLS/Playlist)
		
			String g1 = (String) a.getMetaData().get("GROUP-ID");
			String g2 = (String) b.getMetaData().get("GROUP-ID");
			
			// Tracks differ when exactly one has a GROUP-ID, or when both have one and the values
			// differ. Two missing GROUP-IDs count as a match.
			if ((g1 != null || g2 != null) && (g1 == null || g2 == null || !g1.equals(g2))) {
				
				// If one of group id is defined at least and not the other
				// OR they both but they are not the same => Not the same tracks
				
				return false;
			}
		}
		
		return sameLanguage && sameName;
	}
}
