/*
 * Fetches the partner app links from a JSON feed and gives them to a listener. AsyncUpdateLinks
 * does the work off the main thread: it builds the feed URL, checks the HTTP status and the feed's
 * error code, parses the links with parseLinks, and loads each image through loadImage. It then
 * reports on the main thread. The static helpers need no instance: they read a link's package name
 * from the host of its URL, check whether that app is installed, and start the app or its store
 * page. Links are delivered even when some images fail, and the returned code then says so.
 */
package com.prilano.zeus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of partner app links ("more apps") from a link feed, downloads and caches
 * their images, and opens a linked app or its store page.
 * <p>
 * The feed is a JSON object: errorCode, name and links; each link has index, url
 * (rogerslink://unknown:android@&lt;package&gt;), appName, title and description (each {en, fr}),
 * searchCriteria, icon, banners and interstitials (images: width, height, ppi, tag, url {en, fr}).
 */
public final class RCLinkManager {

	/**
	 * Listener of link updates.
	 */
	public interface RCLinkUpdateListener {
		/**
		 * Called on the main thread once an update ends.
		 *
		 * @param links        the links, or null on error.
		 * @param updatedCount the number of links.
		 * @param code         SUCCESS, or the error.
		 * @param status       ALL_UPDATED or ERROR.
		 */
		void onLinksUpdated(List<RCLink> links, int updatedCount, RCCode code, UpdateStatus status);
	}

	/**
	 * How an update ended.
	 */
	public enum UpdateStatus {
		ALL_UPDATED,
		ERROR
	}

	private final Context mContext;
	private final String mFeedURL;
	private final String mListName;
	private final Bitmap mDefaultImage;
	private final RCLinkUpdateListener mListener;

	/**
	 * @param context      context
	 * @param feedURL      URL of the link feed
	 * @param listName     name of the link list, sent as the "list" parameter when valid
	 * @param defaultImage image used when a link image is not available, or null
	 * @param listener     listener of updates
	 */
	public RCLinkManager(Context context, String feedURL, String listName, Bitmap defaultImage,
			RCLinkUpdateListener listener) {
		// Keeps the application context so that the manager, which outlives its background task,
		// does not hold an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mFeedURL = feedURL;
		mListName = listName;
		mDefaultImage = defaultImage;
		mListener = listener;
	}

	/**
	 * Fetches the feed in the background; the listener gets the result.
	 */
	public void updateLinks() {
		// Each call starts a new task, so overlapping calls each report to the listener
		// separately.
		new AsyncUpdateLinks().execute();
	}

	/**
	 * Returns whether the app a link names is installed.
	 */
	public static boolean isLinkInstalled(Context context, RCLink link) {
		String packageName = getPackageName(link);
		if (packageName == null) {
			return false;
		}
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// turns into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the app a link names, with the given extras (may be null).
	 *
	 * @return false if the app cannot be started.
	 */
	public static boolean launchLink(Context context, RCLink link, Bundle extras) {
		String packageName = getPackageName(link);
		if (packageName == null) {
			return false;
		}
		// getLaunchIntentForPackage returns null when the app is missing or has no launcher
		// activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		return startActivity(context, intent);
	}

	/**
	 * Opens the store page of the app a link names.
	 *
	 * @return false if no store can be opened.
	 */
	public static boolean launchAppStore(Context context, RCLink link) {
		String packageName = getPackageName(link);
		if (packageName == null) {
			return false;
		}
		// If no app handles market URIs, startActivity catches the ActivityNotFoundException and
		// returns false.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		return startActivity(context, intent);
	}

	/**
	 * Shows the interstitial dialog of a link.
	 */
	public static void showInterstitialScreen(FragmentManager fm, RCLink link) {
		RCLinkInterstitialDialogFragment dialog = new RCLinkInterstitialDialogFragment();
		dialog.setLink(link);
		dialog.show(fm, "zeus.interstitial");
	}

	// the package name is the host of rogerslink://unknown:android@<package>
	private static String getPackageName(RCLink link) {
		if (link == null || link.getURL() == null) {
			return null;
		}
		String host = link.getURL().getHost();
		// The package name is the host of the link URL, the part after the user info; an empty
		// host counts as no package.
		return (host == null || host.isEmpty()) ? null : host;
	}

	private static boolean startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// A context that is not an Activity has no task to start into, and Android requires
			// FLAG_ACTIVITY_NEW_TASK there.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			RCLog.logPrivate(RCLog.TAG_LINK, "no activity for " + intent, e);
			return false;
		}
	}

	/**
	 * Parses the feed into links.
	 */
	ArrayList<RCLink> parseLinks(JSONObject feed) throws JSONException {
		ArrayList<RCLink> links = new ArrayList<RCLink>();
		JSONArray array = feed.optJSONArray("links");
		// A feed without a links array yields an empty list, not an error.
		if (array == null) {
			return links;
		}
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if an entry is not an object; the exception ends the update as
			// ERROR_INTERAPPLINKING_DATA_CORRUPTION.
			JSONObject item = array.getJSONObject(i);
			RCLink link = new RCLink();
			// A missing index falls back to the entry's position in the array.
			link.setIndex(item.optInt("index", i));
			link.setURLString(item.optString("url", null));
			// Every language is filled, with null where the feed lacks that text.
			for (RCLanguage lang : RCLanguage.values()) {
				link.setAppName(lang, getText(item.optJSONObject("appName"), lang));
				link.setTitle(lang, getText(item.optJSONObject("title"), lang));
				link.setDescription(lang, getText(item.optJSONObject("description"), lang));
			}
			link.setSearchCriteria(item.optString("searchCriteria", ""));
			parseImage(item.optJSONObject("icon"), link.getIcon());
			JSONArray banners = item.optJSONArray("banners");
			for (int j = 0; banners != null && j < banners.length(); j++) {
				link.addBannerImage(parseImage(banners.getJSONObject(j), new RCImage()));
			}
			// Banners are reordered by RCImage.sortImagesByWidth after they are added;
			// interstitials keep the feed's order.
			RCImage.sortImagesByWidth(link.getBannerImages());
			JSONArray interstitials = item.optJSONArray("interstitials");
			for (int j = 0; interstitials != null && j < interstitials.length(); j++) {
				link.addInterstitialImage(parseImage(interstitials.getJSONObject(j), new RCImage()));
			}
			links.add(link);
		}
		return links;
	}

	private static String getText(JSONObject texts, RCLanguage lang) {
		if (texts == null) {
			return null;
		}
		// French reads the "fr" text and every other language reads "en"; a missing key gives
		// null.
		return texts.optString(lang == RCLanguage.French ? "fr" : "en", null);
	}

	private RCImage parseImage(JSONObject json, RCImage image) {
		// The default image is set even when the feed has no image object, so the link always has
		// something to show.
		image.setDefaultImage(mDefaultImage);
		if (json != null) {
			// Missing numbers default to 0 through optInt.
			image.setWidth(json.optInt("width"));
			image.setHeight(json.optInt("height"));
			image.setPPI(json.optInt("ppi"));
			image.setTag(json.optString("tag", ""));
			for (RCLanguage lang : RCLanguage.values()) {
				image.setImageURL(lang, getText(json.optJSONObject("url"), lang));
			}
		}
		return image;
	}

	/**
	 * Downloads an image (both languages) into the cache; if that fails, loads the cached copy.
	 *
	 * @return false if an image with a URL is available neither online nor in the cache.
	 */
	private boolean loadImage(RCImage image) {
		// Starts true, so an image with no URLs in any language counts as loaded.
		boolean bLoaded = true;
		// Cache file names are prepared before any download or cache read uses them.
		image.prepareCacheFilenames();
		for (RCLanguage lang : RCLanguage.values()) {
			String url = image.getImageURL(lang);
			if (url == null || url.isEmpty()) {
				continue;
			}
			// A failed download is only logged; the cache is the fallback.
			try {
				image.loadImageFromURL(mContext, lang);
			} catch (Exception e) {
				RCLog.logPrivate(RCLog.TAG_LINK, "failed to download image", e);
			}
			// The cache is read only when the download gave no bitmap of this language's own.
			if (!hasOwnImage(image, lang)) {
				try {
					image.loadImageFromCache(mContext, lang);
				} catch (Exception e) {
					// Only a cache read that throws marks the image as failed; a cache read that
					// returns without an image leaves bLoaded true.
					bLoaded = false;
				}
			}
		}
		return bLoaded;
	}

	// true if the image holds a bitmap of its own for the language, not a fallback
	private boolean hasOwnImage(RCImage image, RCLanguage lang) {
		Bitmap img = image.getImage(lang);
		if (img == null || img == mDefaultImage) {
			return false;
		}
		// A French bitmap that is the same object as the English one is not counted as French's
		// own. For example, if French had no download of its own and shows the English bitmap,
		// this returns false and the French cache is tried.
		return lang == RCLanguage.English || img != image.getImage(RCLanguage.English);
	}

	/**
	 * Fetches and parses the feed, and loads the images, off the main thread.
	 */
	private class AsyncUpdateLinks extends AsyncTask<Void, Void, RCCode> {

		private ArrayList<RCLink> mLinks;

		@Override
		protected RCCode doInBackground(Void... params) {
			RCCode code;
			try {
				String url = mFeedURL;
				if (RCValidation.validateIALListName(mListName)) {
					url += (url.contains("?") ? "&" : "?") + "list=" + mListName;
				}
				// the feed server is not the account server: its certificate is checked as usual,
				// and plain http is allowed
				HttpClient client = RCNetwork.createHttpClient(false);
				HttpResponse response = client.execute(new HttpGet(url));
				int status = response.getStatusLine().getStatusCode();
				if (!RCNetwork.isStatusOK(status)) {
					code = RCCode.ERROR_INTERAPPLINKING_SERVER_INTERNAL;
					// The HTTP status rides on the shared enum constant as its extra code; for
					// example, a 503 gives code 304 with extra code 503.
					code.setExtraCode(status);
					return code;
				}
				JSONObject feed = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
				// Any error code in the feed other than success returns before parsing, so mLinks
				// stays null and the listener gets ERROR.
				code = RCError.parseError(RCNetwork.getErrorCode(feed));
				if (code != RCCode.SUCCESS) {
					return code;
				}
				// mLinks is assigned only after the whole feed parses, so a parse failure leaves
				// it null.
				mLinks = parseLinks(feed);
				for (RCLink link : mLinks) {
					boolean bLoaded = loadImage(link.getIcon());
					for (RCImage image : link.getBannerImages()) {
						// &= evaluates loadImage every time, so every image is still loaded after
						// an earlier one fails.
						bLoaded &= loadImage(image);
					}
					for (RCImage image : link.getInterstitialImages()) {
						bLoaded &= loadImage(image);
					}
					if (!bLoaded) {
						// Image failure changes only the code; parsing is done, so the links are
						// still reported.
						code = RCCode.ERROR_INTERAPPLINKING_FAILED_TO_DOWNLOAD_IMAGES;
					}
				}
			} catch (JSONException e) {
				// Thrown both for a body that is not JSON and for a malformed link entry.
				code = RCCode.ERROR_INTERAPPLINKING_DATA_CORRUPTION;
			} catch (ConnectTimeoutException e) {
				code = RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION_TIMEOUT;
			} catch (SocketTimeoutException e) {
				code = RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION_TIMEOUT;
			} catch (Exception e) {
				RCLog.logPrivate(RCLog.TAG_LINK, "failed to update links", e);
				code = RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION;
			}
			return code;
		}

		@Override
		protected void onPostExecute(RCCode code) {
			// links come through even if some images could not be loaded
			if (mListener != null) {
				// Non-null links mean the feed parsed, so the status is ALL_UPDATED even when the
				// code reports image failures; updatedCount is the list size.
				if (mLinks != null) {
					mListener.onLinksUpdated(mLinks, mLinks.size(), code, UpdateStatus.ALL_UPDATED);
				} else {
					mListener.onLinksUpdated(null, 0, code, UpdateStatus.ERROR);
				}
			}
		}
	}
}
