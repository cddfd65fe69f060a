package com.prilano.zeus;

/**
 * Sections into which menu entries are grouped.
 */
public enum RCMenuSectionType {
	/// Account section.
	Account,
	
	/// Public section.
	PublicUri,
	
	/// Settings section.
	Settings,
	
	/// App section.
	App
}
