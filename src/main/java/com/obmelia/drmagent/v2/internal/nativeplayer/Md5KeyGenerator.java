/*
 * Builds a key that changes once a minute: the whole-minute count since the epoch is joined with
 * the hex form of the key bytes, hashed with MD5, and returned as lowercase hex, or null if MD5 is
 * unavailable.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5KeyGenerator {

	private static final char[] hexDigits = "0123456789abcdef".toCharArray();

	// Placeholder for the 32 secret key bytes
	private static byte[] createKeyBytes() {
		byte[] elements = new byte[32];
		return elements;
	}

	private static String toHexString(byte[] arr) {
		char[] retArr = new char[(arr.length * 2)];
		for (int i = 0; i < arr.length; i++) {
			// Masking turns signed bytes into 0 to 255, so byte -1 becomes 255 and encodes as
			// "ff".
			int b = arr[i] & 255;
			retArr[i * 2] = hexDigits[b >>> 4];
			retArr[(i * 2) + 1] = hexDigits[b & 15];
		}
		return new String(retArr);
	}

	public static String getMd5Key() {
		// Integer division by 60000 truncates to whole minutes, so calls within the same minute
		// give the same key.
		String myKey = (System.currentTimeMillis() / ((long) 60000)) + toHexString(createKeyBytes());
		Log.d("LVCustomVsModeGenerator", "getMd5Key - myKey created");
		String myMd5Key;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(myKey.getBytes());
			// The 16-byte MD5 digest becomes a 32-character hex string.
			myMd5Key = toHexString(algorithm.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		Log.d("LVCustomVsModeGenerator", "getMd5Key - myMd5Key created");
		return myMd5Key;
	}
}
