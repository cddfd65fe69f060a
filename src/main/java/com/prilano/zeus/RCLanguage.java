package com.prilano.zeus;

/**
 * RCLanguage represents an app's language.
 *
 */
public enum RCLanguage
{
	/**
	 * Supported languages; many getters return null for a language they do not handle.
	 */
	English,
	French;
}
