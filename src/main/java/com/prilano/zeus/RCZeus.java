package com.prilano.zeus;

/**
 * The class represents an instance of the Zeus library.
 * <p/>
 *
 */
public class RCZeus {

	/**
	 * An enum for Zeus builds differentiation
	 */
	public enum RCZeusBuildType {
		
		Staging,
		Production,
		QA
	};
	
	/**
	 * Returns the current lib version.
	 */
	public static String getLibVersion() {
		
		return "v1.2.0.2";
	}
	
	/**
	 * Returns the build type a Zeus build.
	 */
	public static RCZeusBuildType getBuildType() {
	
		// TODO: set the build type according to the build config
		
		return RCZeusBuildType.Production;
	}
	
	/**
	 * Set the IAL Lab Server URL a Zeus build.
	 */
	public static void setIALLabServerURL(String url) {
	}
}
