package com.prilano.zeus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * RCImage represents a library image which is either a banner image or an interstitial image.
 *
 */
public final class RCImage implements Cloneable
{
	/**
	 * mState is copied by clone but is not otherwise read or written in this class.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_PREPARED = 1;
	
	private int mWidth;
	private int mHeight;
	private int mPPI;
	
	private Bitmap mImageEn = null;
	private Bitmap mImageFr = null;
	private String mImageURLEn;
	private String mImageURLFr;
	
	private String mCacheFilenameEn;
	private String mCacheFilenameFr;
	
	private String mTag;
	private int mState = STATE_INIT;
	private Bitmap mDefaultImage = null;
	
	public RCImage()
	{
		mWidth = 0;
		mHeight = 0;
		mPPI = 0;
		mTag = "";
	}
	
	/**
	 * Constructor. 
	 * @param width image width in pixel
	 * @param height image height in pixel
	 * @param PPI image ppi
	 * @param imageEn English image
	 * @param imageFr French image
	 */
	public RCImage(int width, int height, int PPI, Bitmap imageEn, Bitmap imageFr)
	{
		mWidth = width;
		mHeight = height;
		mPPI = PPI;
		mImageEn = imageEn;
		mImageFr = imageFr;
	}
	
	/**
	 * Get image width in pixel.
	 * @return width in pixel.
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * Get image height in pixel.
	 * @return height in pixel.
	 */
	public int getHeight() {
		return mHeight;
	}

	/**
	 * Get PPI.
	 * @return PPI
	 */
	public int getPPI() {
		return mPPI;
	}

	/**
	 * Get the image for a specific language.
	 * @param lang language
	 * @return an image in the requested language. 
	 */
	public Bitmap getImage(RCLanguage lang)
	{
		Bitmap img = null;
		// A null or unknown language matches neither branch and falls through to the default
		// image.
		if (lang == RCLanguage.English)
		{
			img = mImageEn;
		}
		else if (lang == RCLanguage.French)
		{
			img = mImageFr;
			// The fallback applies only to French; an English request never falls back to the
			// French image.
			if (img == null) // if French image is not available, use English
			{
				img = mImageEn;
			}
		}
		if (img == null) // if the image is not available, use default image.
		{
			img = mDefaultImage;
		}
		return img;
	}
	
	/**
	 * Get image URL for a specific language.
	 * @param lang language
	 * @return an image URL for the requested language. 
	 */
	public String getImageURL(RCLanguage lang)
	{
		// Unlike getImage, there is no fallback here, so a French request with no French URL
		// returns null.
		String result = null;
		if (lang == RCLanguage.English)
		{
			result = mImageURLEn;
		}
		else if (lang == RCLanguage.French)
		{
			result = mImageURLFr;
		}
		return result;
	}
	
	/**
	 * Get the image tag name.
	 * @return the tag name
	 */
	public String getTag()
	{
		return mTag;
	}

	/**
	 * Set the image width in pixel. 
	 * If negative, set the value to 0.
	 * @param width width in pixel. 
	 */
	public void setWidth(int width) {
		mWidth = width;
		if (mWidth < 0)
		{
			mWidth = 0;
		}
	}

	/**
	 * Set the image height in pixel. 
	 * If negative, set the value to 0.
	 * @param height height in pixel
	 */
	public void setHeight(int height) {
		mHeight = height;
		if (mHeight < 0)
		{
			mHeight = 0;
		}
	}

	/**
	 * Set the image PPI. 
	 * If negative, set the value to 0.
	 * @param PPI image ppi
	 */
	public void setPPI(int PPI) {
		this.mPPI = PPI;
		if (mPPI < 0)
		{
			mPPI = 0;
		}
	}
	
	/**
	 * Set the image tag.
	 * @param tag image tag name.
	 */
	public void setTag(String tag)
	{
		mTag = tag;
	}

	/**
	 * Set the image in a language for this RCImage object.
	 * @param lang language 
	 * @param image image in the requested language. 
	 * @return true if the given image is not null; false otherwise. 
	 */
	public boolean setImage(RCLanguage lang, Bitmap image)
	{
		if (lang == RCLanguage.English)
		{
			mImageEn = image;
		}
		else if (lang == RCLanguage.French)
		{
			mImageFr = image;
		}
		// The image is stored even when it is null, which clears the previous image for that
		// language.
		return (image != null);
	}
	
	/**
	 * Set the image URL for a language. 
	 * @param lang language 
	 * @param url image URL in the requested language. 
	 */
	public void setImageURL(RCLanguage lang, String url)
	{
		if (lang == RCLanguage.English)
		{
			mImageURLEn = url;
		}
		else if (lang == RCLanguage.French)
		{
			mImageURLFr = url;
		}
	}
	
	/**
	 * Set the cache filename for a language.
	 * @param lang language
	 * @param cacheFilename cache filename for the image
	 */
	public void setCacheFilename(RCLanguage lang, String cacheFilename)
	{
		if (lang == RCLanguage.English)
		{
			mCacheFilenameEn = cacheFilename;
		}
		else if (lang == RCLanguage.French)
		{
			mCacheFilenameFr = cacheFilename;
		}
	}
	
	/**
	 * Get the cache filename for a specific language.
	 * @param lang language
	 */
	public String getCacheFilename(RCLanguage lang)
	{
		String filename = null;
		if (lang == RCLanguage.English)
		{
			filename = mCacheFilenameEn;
		}
		else if (lang == RCLanguage.French)
		{
			filename = mCacheFilenameFr;
		}
		return filename;
	}

	/**
	 * Load the image for a language from the cache.  
	 * If neither the cache filename nor the image URL is specified, the image is set to null. 
	 * If the cache filename is missing while an image URL is specified, an exception is thrown. 
	 * @param context context
	 * @param lang language 
	 * @throws Exception error occurs while loading the image. 
	 */
	public void loadImageFromCache(Context context, RCLanguage lang) throws Exception
	{
		String filename = null;
		String imageUrl = null;
		if (lang == RCLanguage.English)
		{
			filename = mCacheFilenameEn;
			imageUrl = mImageURLEn;
		}
		else if (lang == RCLanguage.French)
		{
			filename = mCacheFilenameFr;
			imageUrl = mImageURLFr;
		}
		// With no cache filename and no URL, the language has no image, so it is cleared and
		// nothing is thrown.
		if (filename == null || filename.isEmpty())
		{
			if (imageUrl == null || imageUrl.isEmpty())
			{
				if (lang == RCLanguage.English)
				{
					mImageEn = null;
				}
				else if (lang == RCLanguage.French)
				{
					mImageFr = null;
				}
			}
			else
			{
				// A URL without a cache filename means prepareCacheFilenames was not run, so
				// loading stops with an error.
				throw new NullPointerException("null cache filename");
			}
		}
		else
		{
			// Cache filenames carry no extension; this suffix must match the one saveImageToCache
			// appends.
			filename += ".png";
			
			FileInputStream fis = new FileInputStream(new File(context.getCacheDir(), filename));
			// BitmapDrawable decodes the whole stream, which is not closed here; a file that
			// cannot be decoded gives a null bitmap.
			BitmapDrawable bmp = new BitmapDrawable(context.getResources(), fis);
			if (lang == RCLanguage.English)
			{
				mImageEn = bmp.getBitmap();
			}
			else if (lang == RCLanguage.French)
			{
				mImageFr = bmp.getBitmap();
			}
		}
	}
	
	/**
	 * Downloads the image for one language and writes it to the cache under that language's cache
	 * filename.
	 */
	public void loadImageFromURL(Context context, RCLanguage lang) throws Exception
	{
		if (lang == RCLanguage.English)
		{
			RCLog.logPrivate("zeus.log.link", "download English img. URL=" + mImageURLEn);
			if (mImageURLEn != null && !mImageURLEn.isEmpty())
			{
				mImageEn = RCUtility.downloadImage(mImageURLEn);
				if (mImageEn != null)
				{
					// saveImageToCache throws when the cache filename is empty, so
					// prepareCacheFilenames must run before this.
					saveImageToCache(context, mImageEn, mCacheFilenameEn);
				}
			}
		}
		else if (lang == RCLanguage.French)
		{
			RCLog.logPrivate("zeus.log.link", "download French img. URL=" + mImageURLFr);
			if (mImageURLFr != null && !mImageURLFr.isEmpty())
			{
				mImageFr = RCUtility.downloadImage(mImageURLFr);
				if (mImageFr != null)
				{
					saveImageToCache(context, mImageFr, mCacheFilenameFr);
				}
			}
		}
	}
	
	/**
	 * Creates cache filenames from image URLs. 
	 * These filenames don't have an extension. The caller must append a right extension. 
	 */
	public void prepareCacheFilenames()
	{
		if (mCacheFilenameEn == null || mCacheFilenameEn.isEmpty()) // if no user-specified name, generate from URL
		{
			if (mImageURLEn != null && !mImageURLEn.isEmpty())
			{
				// The prefix keeps generated names apart from other cache files; a caller-set name
				// is never replaced.
				mCacheFilenameEn = "zeuscache_img_" + RCUtility.createCacheNameFromURL(mImageURLEn);
			}
			else
			{
				// Clearing the name makes loadImageFromCache treat this language as having no
				// image.
				mCacheFilenameEn = null;
			}
		}
		
		if (mCacheFilenameFr == null || mCacheFilenameFr.isEmpty()) // if no user-specified name, generate from URL
		{
			if (mImageURLFr != null && !mImageURLFr.isEmpty())
			{
				mCacheFilenameFr = "zeuscache_img_" + RCUtility.createCacheNameFromURL(mImageURLFr);
			}
			else
			{
				mCacheFilenameFr = null;
			}
		}
	}
	
	/**
	 * Save an image to a specific local cached file. 
	 * @param context context
	 * @param img image to be cached
	 * @param cacheName filename prefix of a permitted name syntax; ".png" is appended
	 * @throws IOException image is not saved.
	 */
	public static void saveImageToCache(Context context, Bitmap img, String cacheName) throws IOException
	{
		if (cacheName == null || cacheName.isEmpty())
		{
			throw new IllegalArgumentException("cacheName cannot be empty");
		}
		cacheName += ".png";
		RCLog.logPrivate("zeus.log.link", "cache image: " + cacheName);
		File file = new File(context.getCacheDir(), cacheName);
		FileOutputStream fos = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 90 has no effect; the output stream is not
		// closed here.
		img.compress(Bitmap.CompressFormat.PNG, 90, fos);
	}
	
	/**
	 * Load an image from the local cache. 
	 * @param context context
	 * @param cacheName filename prefix of a permitted name syntax
	 * @return cached image
	 * @throws Exception error occurs while loading the image
	 */
	public static Bitmap loadImageFromCache(Context context, String cacheName) throws Exception
	{
		if (cacheName == null || cacheName.isEmpty())
		{
			throw new NullPointerException("null cache name");
		}
		cacheName += ".png";
		FileInputStream fis = new FileInputStream(new File(context.getCacheDir(), cacheName));
		BitmapDrawable bmp = new BitmapDrawable(context.getResources(), fis);
		return bmp.getBitmap();
	}

	/**
	 * Create a clone of this object. 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public RCImage clone() {
		// Shallow copy: the bitmaps are shared with the original, and only the fields are copied.
		RCImage newImage = new RCImage();
		newImage.mWidth = mWidth;
		newImage.mHeight = mHeight;
		newImage.mPPI = mPPI;
		newImage.mImageEn = mImageEn;
		newImage.mImageFr = mImageFr;
		newImage.mImageURLEn = mImageURLEn;
		newImage.mImageURLFr = mImageURLFr;
		newImage.mCacheFilenameEn = mCacheFilenameEn;
		newImage.mCacheFilenameFr = mCacheFilenameFr;
		newImage.mTag = mTag;
		newImage.mState = mState;
		newImage.mDefaultImage = mDefaultImage;
		return newImage;
	}
	
	/**
	 * Set an image to be used if the requested image is not available.
	 * @param img default image
	 */
	public void setDefaultImage(Bitmap img)
	{
		mDefaultImage = img;
	}
	
	/**
	 * Sort an array list of RCImage by the image width in a descending order.
	 * @param images an array list of RCImage objects
	 */
	public static void sortImagesByWidth(List<RCImage> images)
	{
		// Sorts the list in place, from widest to narrowest.
		Collections.sort(images, new RCImageComparator());
	}
}
