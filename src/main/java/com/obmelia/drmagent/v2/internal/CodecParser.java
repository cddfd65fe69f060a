/*
 * Turns stream description strings into typed codec and resolution values. parseResolution splits
 * a WIDTHxHEIGHT string, parseCodecs walks a comma-separated codec list, and parseProfile and
 * parseLevel each read one byte of an H.264 sequence parameter set. parseCodecs and the two SPS
 * readers resolve numeric idc values through the private profileFromIdc and levelFromIdc lookups,
 * which fall back to UNKNOWN. The class keeps no state beyond its public static fields, so its
 * methods can be called in any order.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContent.AudioCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoProfile;
import com.obmelia.drmagent.v2.DRMContent.VideoProfileLevel;

public final class CodecParser {

	/**
	 * Every field starts at NONE, and parseCodecs overwrites all four before returning.
	 */
	public static final class CodecInfo {
		public VideoCodec videoCodec = VideoCodec.NONE;
		public AudioCodec audioCodec = AudioCodec.NONE;
		public VideoProfile videoProfile = VideoProfile.NONE;
		public VideoProfileLevel videoProfileLevel = VideoProfileLevel.NONE;
	}

	public static final class Resolution {
		public int width;
		public int height;
	}

	/**
	 * Audio items are compared with equals after trimming, so only these exact strings are
	 * recognised; any other audio-prefixed item yields UNKNOWN.
	 */
	public static String MP3_CODEC = "mp4a.40.34";
	public static String AAC_LC_CODEC = "mp4a.40.2";
	public static String HE_AAC_CODEC = "mp4a.40.5";
	public static String AC3_CODEC = "ac-3";
	public static String EC3_CODEC = "ec-3";

	public static String LOG_TAG = "VideoQualityLevelHelper";

	/**
	 * Returned as-is for null input, with width and height both 0; changing its fields changes
	 * what every later null call returns.
	 */
	public static Resolution DEFAULT_RESOLUTION = new Resolution(); // default (empty)

	/**
	 * Splits the trimmed input on 'x', so "1280x720" gives width 1280 and height 720. The two
	 * parts are not trimmed themselves, so "1280 x 720" throws NumberFormatException, and input
	 * with no 'x' throws ArrayIndexOutOfBoundsException at res[1].
	 */
	public static Resolution parseResolution(final String inRes) {		
		Resolution ret;

		if (inRes == null) {
			ret = DEFAULT_RESOLUTION;
		} else {
			final String[] res = inRes.trim().split("x");
			
			ret = new Resolution();
			ret.width = Integer.valueOf(res[0]);
			ret.height = Integer.valueOf(res[1]);
		}
		
		return ret;
	}	

	/**
	 * Collects results into locals and copies them into a fresh CodecInfo at the end; a null list
	 * returns all four fields as NONE.
	 */
	public static CodecInfo parseCodecs(final String codecs) {
		
		CodecInfo codecInfo = new CodecInfo();
		
		boolean isAudio = false;
		boolean isVideo = false;
		boolean isVideoInfo = false;
		
		VideoProfile vp = VideoProfile.NONE;
		VideoProfileLevel vpl = VideoProfileLevel.NONE;
		AudioCodec ak = AudioCodec.NONE;
		VideoCodec vk = VideoCodec.NONE;

		if(codecs != null) {
			
			final String[] items = codecs.split(",");			
			// A later item of the same kind overwrites an earlier one, so the last audio item and
			// the last video item decide the result.
			for(String item : items) {
				item = item.trim();
				// Audio prefixes are tested first, so any item beginning with "ac" or "ec" counts
				// as audio.
				if(item.startsWith("mp4a.") || item.startsWith("ac") || item.startsWith("ec")) {
					// Audio codec type
					isAudio = true;
					
					if(MP3_CODEC.equals(item)) {
						ak = AudioCodec.MP3;
					}
					else if(AAC_LC_CODEC.equals(item)) {
						ak = AudioCodec.AAC_LC;
					}
					else if(HE_AAC_CODEC.equals(item)) {
						ak = AudioCodec.HE_AAC;
					}
					else if(AC3_CODEC.equals(item)) {
						ak = AudioCodec.AC3;
					}
					else if(EC3_CODEC.equals(item)) {
						ak = AudioCodec.EC3;
					}
					else {
						ak = AudioCodec.UNKNOWN;
					}
				}
				else if(item.startsWith("mp4v.") || item.startsWith("svc1.") || item.startsWith("avc2.") || item.startsWith("s263.")
						|| item.startsWith("mvc1.") || item.startsWith("mvc2.")) {
					isVideo = true;
					// These prefixes set the codec to UNKNOWN but leave profile and level as
					// earlier items set them.
					vk = VideoCodec.UNKNOWN;
				}
				else if(item.startsWith("hev1.")) {
					isVideo = true;
					vk = VideoCodec.H265;
					// profile and level are not parsed for H.265
					vp = VideoProfile.UNKNOWN;
					vpl = VideoProfileLevel.UNKNOWN;
				}			
				else if(item.startsWith("avc1.")) {
					isVideo = true;
					vk = VideoCodec.H264;
					
					// Two forms are accepted. "avc1.<hex>" is decoded by hexToBytes, with the
					// first byte as profile and the third as level. "avc1.<profile>.<level>" is
					// decimal: "avc1.77.30" gives H264_MAIN_PROFILE and THREE. Non-numeric decimal
					// parts throw NumberFormatException out of this method, and any other part
					// count leaves profile and level unchanged.
					String[] parts = item.split("\\.");					
					if(parts.length == 2) {
						byte[] profileAndLevel = DRMUtilities.hexToBytes(parts[1]);
						// Fewer than three decoded bytes leave profile and level untouched and
						// isVideoInfo false.
						if(profileAndLevel.length >= 3) {
							vp = profileFromIdc(profileAndLevel[0]);
							vpl = levelFromIdc(profileAndLevel[2]);
							isVideoInfo = true;
						}
					} else if(parts.length == 3) {
						vp = profileFromIdc(Integer.valueOf(parts[1]));
						vpl = levelFromIdc(Integer.valueOf(parts[2]));
						isVideoInfo = true;
					}					
				}
			}
		}
		
		// The branches choose a log level and message; the four values collected above are what
		// gets returned.
		if (isAudio && isVideo && isVideoInfo) {
			DRMUtilities.logDebug(LOG_TAG, "Detected valid video and audio codec information in attributes, good");
		}
		else if (isAudio && isVideo && !isVideoInfo) {
			DRMUtilities.logDebug(LOG_TAG, "Detected video and audio codec information in attributes, but video codec details are sketchy");
		}
		else if (isAudio && !isVideo) {
			DRMUtilities.logWarning(LOG_TAG, "Detected audio-only stream (found audio codec information but no video codec)");
			vp = VideoProfile.NONE;
			vpl = VideoProfileLevel.NONE;
		}
		else if (isVideo && !isAudio) {
			DRMUtilities.logWarning(LOG_TAG, "Detected video codec information but no codec information, a little peculiar");
		}
		else {
			DRMUtilities.logWarning(LOG_TAG, "Detected no specific codec information in attributes, this should be considered");
		}
		
		if(DRMUtilities.isDetailLogging()) {
			DRMUtilities.logDebug(LOG_TAG, "Video Codec:            " + vk);
			DRMUtilities.logDebug(LOG_TAG, "Video Profile:          " + vp);
			DRMUtilities.logDebug(LOG_TAG, "Video Profile Level:    " + vpl);
			DRMUtilities.logDebug(LOG_TAG, "Audio Codec:            " + ak);
		}
		
		codecInfo.videoProfile = vp;
		codecInfo.videoProfileLevel = vpl;
		codecInfo.audioCodec = ak;
		codecInfo.videoCodec = vk;
		
		return codecInfo;
	} 
	
	/**
	 * Needs at least 8 bytes to reach index 7; null or shorter input yields UNKNOWN.
	 */
	public static VideoProfileLevel parseLevel(final byte[] sps) {
		VideoProfileLevel vpl = VideoProfileLevel.UNKNOWN;
		
		if ((sps != null) && (sps.length >= 8)) {
			// sequence_parameter_set_rbsp( )
			//		forbidden_zero_bit			u(1)
			//		nal_ref_idc					u(2)
			//		nal_unit_type				u(5)
			//
			//		profile_idc					u(8)
			//		constraint_set0_flag      	u(1)
			//    	constraint_set1_flag      	u(1)
			//		constraint_set2_flag      	u(1)
			//		constraint_set3_flag      	u(1)
			//		constraint_set4_flag      	u(1)
			//		reserved_zero_3bits	u(3)
			//		level_idc					u(8)
			vpl = levelFromIdc(sps[7]);
		}

		return vpl;
	}
	
	/**
	 * The idc is the level number times ten: 31 gives THREE_DOT_ONE and 51 gives FIVE_DOT_ONE. Any
	 * unlisted value gives UNKNOWN.
	 */
	private static VideoProfileLevel levelFromIdc(final int idc) {
		VideoProfileLevel vpl = VideoProfileLevel.UNKNOWN;

		switch (idc) {
			case 10:  vpl = VideoProfileLevel.ONE; break;
			case 11:  vpl = VideoProfileLevel.ONE_DOT_ONE; break;
			case 12:  vpl = VideoProfileLevel.ONE_DOT_TWO; break;
			case 13:  vpl = VideoProfileLevel.ONE_DOT_THREE; break;
			case 20:  vpl = VideoProfileLevel.TWO; break;
			case 21:  vpl = VideoProfileLevel.TWO_DOT_ONE; break;
			case 22:  vpl = VideoProfileLevel.TWO_DOT_TWO; break;
			case 30:  vpl = VideoProfileLevel.THREE; break;
			case 31:  vpl = VideoProfileLevel.THREE_DOT_ONE; break;
			case 32:  vpl = VideoProfileLevel.THREE_DOT_TWO; break;
			case 40:  vpl = VideoProfileLevel.FOUR; break;
			case 41:  vpl = VideoProfileLevel.FOUR_DOT_ONE; break;
			case 42:  vpl = VideoProfileLevel.FOUR_DOT_TWO; break;
			case 50:  vpl = VideoProfileLevel.FIVE; break;
			case 51:  vpl = VideoProfileLevel.FIVE_DOT_ONE; break;
			default:  vpl = VideoProfileLevel.UNKNOWN; break;
		} 

		return vpl;
	}


	/**
	 * Needs at least 6 bytes to reach index 5; otherwise it returns UNKNOWN.
	 */
	public static VideoProfile parseProfile(final byte[] sps) {
		VideoProfile vp = VideoProfile.UNKNOWN;
		
		if ((sps != null) && (sps.length >= 6)) {
			vp = profileFromIdc(sps[5]);
		}

		return vp;
	}
	
	/**
	 * Only four profile numbers are recognised, for example 100 gives H264_HIGH_PROFILE; every
	 * other value is UNKNOWN.
	 */
	private static VideoProfile profileFromIdc(final int idc) {
		VideoProfile vp = VideoProfile.UNKNOWN;

		switch (idc) {
			case 66:   vp = VideoProfile.H264_BASE_PROFILE; break;
			case 77:   vp = VideoProfile.H264_MAIN_PROFILE; break;
			case 88:   vp = VideoProfile.H264_EXTENDED_PROFILE; break;
			case 100:  vp = VideoProfile.H264_HIGH_PROFILE; break;
			default:   vp = VideoProfile.UNKNOWN; break;
		}
		
		return vp;
	}
}
