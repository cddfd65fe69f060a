/*
 * Encrypts and decrypts strings with AES for callers that share a key string and an IV string.
 * Both public methods build a fresh Cipher through createCipher, so no cipher state is shared
 * between calls or threads. Text is UTF-8 on both sides, and cipher text travels as Base64 without
 * line breaks.
 */
package com.prilano.zeus;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) encryption of strings. The 128-bit key and the IV are derived from the
 * given key and IV strings (their SHA-256 and MD5 digests), so those may be of any length.
 * Cipher texts are Base64.
 */
final class RCAESCryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * @return the Base64 cipher text, or null if plainText is null.
	 */
	public static String encrypt(String plainText, String key, String iv) throws Exception {
		if (plainText == null) {
			return null;
		}
		Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		// NO_WRAP keeps the output on one line; decrypt decodes with the same flag, so the two
		// must stay in step.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * @return the plain text, or null if cipherText is null.
	 */
	public static String decrypt(String cipherText, String key, String iv) throws Exception {
		if (cipherText == null) {
			return null;
		}
		Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key, iv);
		// A wrong key or IV, or altered cipher text, usually fails here with a padding exception,
		// which goes to the caller.
		byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher createCipher(int mode, String key, String iv) throws Exception {
		byte[] keyBytes = new byte[16];
		// SHA-256 gives 32 bytes; only the first 16 are kept, which makes the cipher AES-128.
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, keyBytes, 0, 16);
		// An MD5 digest is exactly 16 bytes, the AES block size that a CBC IV must have.
		byte[] ivBytes = MessageDigest.getInstance("MD5").digest(iv.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
		return cipher;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private RCAESCryptoUtils() {
	}
}
