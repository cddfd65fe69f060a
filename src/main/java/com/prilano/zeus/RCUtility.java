/*
 * Collects stateless helpers that need no shared set-up. The image download uses the network
 * timeout from RCNetwork for both connecting and reading, and turns every failure into a null
 * result. Cache names are the lowercase hex MD5 of the URL's UTF-8 bytes, with a hash-code form
 * used if the digest cannot be made.
 */
package com.prilano.zeus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * General helpers: screen sizes, the current language, image download and cache names.
 */
final class RCUtility {

	/**
	 * Converts density independent pixels to pixels.
	 */
	public static int dpToPixel(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5; negative values are only cut toward zero.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Returns the height of the system status bar in pixels, 0 if unknown.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// The platform's own dimension is looked up in the "android" package, since it is not part
		// of this app. An id of 0 means not found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Returns the language code of the current locale, such as "en" or "fr".
	 */
	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Downloads an image. Returns null if the image cannot be downloaded or decoded.
	 */
	public static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(RCNetwork.getConnectionTimeOutMillis());
			conn.setReadTimeout(RCNetwork.getConnectionTimeOutMillis());
			// Any status other than 200 leaves the bitmap null without reading the body.
			// decodeStream itself returns null when the data is not an image.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			// Every exception, including a malformed URL or a timeout, is logged and turned into a
			// null result.
			RCLog.logPrivate(RCLog.TAG_LINK, "failed to download image " + url, e);
		} finally {
			if (conn != null) {
				// Runs on every path, including failures, so the connection is always released.
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Creates a file name from a URL: the hex MD5 digest of the URL, so it holds no path separator.
	 */
	public static String createCacheNameFromURL(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask turns a negative byte into its unsigned value, so -1 prints as "ff" and
				// not as a sign-extended value. An MD5 digest of 16 bytes therefore gives 32
				// characters.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback when the digest or encoding is unavailable. The minus sign of a negative
			// hash becomes 'n', so -123 gives "n123"; a null url throws here as it does above.
			return String.valueOf(url.hashCode()).replace('-', 'n');
		}
	}

	private RCUtility() {
	}
}
