/*
 * Names the media player back ends and, by switch, tells whether each uses native DRM and whether
 * it is DRM-compatible.
 */
package com.obmelia.drmagent.v2.internal;

public enum PlayerType {
	ANDROID_NATIVE,
	NXP_LIFEVIBES,
	NEXPLAYER,
	EXOPLAYER,
	VISUALON;
	
	public static boolean usesNativeDrm(final PlayerType playerTypeIn) {
		boolean ret;
		
		switch(playerTypeIn) {		
			case EXOPLAYER:
			case VISUALON:
				ret = false;
				break;
			
			default:
				ret = true;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Only NEXPLAYER gives false; a null argument throws NullPointerException from the switch.
	 */
	public static boolean isCompatibleWithDrm(final PlayerType playerTypeIn) {
		boolean ret;
		
		switch(playerTypeIn) {
			case ANDROID_NATIVE:
			case NXP_LIFEVIBES:
			case EXOPLAYER:
			case VISUALON:
				ret = true;
				break;
			
			default:
				ret = false;
				break;
		}
		
		return ret;
	}	
}
