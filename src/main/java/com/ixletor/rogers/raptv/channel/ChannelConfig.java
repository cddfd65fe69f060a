package com.ixletor.rogers.raptv.channel;

/** 
 * Hard-coded information about some channels.
 */
public final class ChannelConfig {
	private static ChannelConfig instance = null;
	/**
	 * The names, versions and imageUrls arrays are parallel by index and must keep the same
	 * length.
	 */
	private static String[] names = new String[] { "HBO Canada", "TMN" };
	private static String[] versions = new String[] { "0.6.121", "0.6.49" };
	private static String[] imageUrls = new String[] {
			"http://resizer.example/resizer/resizer?service=videoservice&surl=http://metadata.example/metadata/images/0/6/98c8447a-8824-4321-ada1-9ded0073339c_listImage.png&h=626D78B277447D138BCF7C108931655BDD575F537C5ACDE96F2B681666B05B84",
			"http://resizer.example/resizer/resizer?service=videoservice&surl=http://metadata.example/metadata/images/0/6/edf2a3de-f1fe-46e0-bdbb-9ded007444d3_listImage.png&h=5E16A56836871292B8356A7F6DED6B243462AFBEC3C250707C9F7B582CFADAF5" 
			};
	
	
	
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static ChannelConfig getInstance() {
		// Lazy and unsynchronized; every getter is static, so the instance holds no state.
		if (instance == null)
			instance = new ChannelConfig();
		return instance;
	}
	
	/**
	 * get the channel name with index
	 */
	public static String getName(int index) {
		// Out-of-range indices give null instead of throwing.
		if (!isValidIndex(index))
			return null;
		return names[index];
	}
	/**
	 * get the channel version with index
	 */
	public static String getVersion(int index) {
		if (!isValidIndex(index))
			return null;
		return versions[index];
	}
	/**
	 * get the channel image url with index
	 */
	public static String getImageUrl(int index) {
		if (!isValidIndex(index))
			return null;
		return imageUrls[index];
	}
	private static boolean isValidIndex(int index) {
		int l = names.length;
		// Only the names length is checked, which relies on the arrays being the same length.
		return 0 <= index && index < l;
	}
}
