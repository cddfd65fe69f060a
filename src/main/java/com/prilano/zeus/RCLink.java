package com.prilano.zeus;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * RCLink representing a remote link.
 *
 */
public final class RCLink implements Cloneable
{
	/**
	 * Starts as Uri.EMPTY rather than null, and the setters never store null.
	 */
	private Uri mURL = Uri.EMPTY;
	private int mIndex;
	private String mAppNameEn;
	private String mAppNameFr;
	private String mTitleEn;
	private String mTitleFr;
	private String mDescriptionEn;
	private String mDescriptionFr;
	private RCImage mIcon;
	private ArrayList<RCImage> mBannerImages;
	private ArrayList<RCImage> mInterstitialImages;
	private String mSearchCriteria;

    private String mIOSDownloadLink;
	
	public RCLink()
	{
		mIcon = new RCImage();
		mBannerImages = new ArrayList<RCImage>();
		mInterstitialImages = new ArrayList<RCImage>();
		init();
	}
	
	public RCLink(String packageName)
	{
		mIcon = new RCImage();
		mBannerImages = new ArrayList<RCImage>();
		mInterstitialImages = new ArrayList<RCImage>();
		init();
		if (packageName != null && !packageName.isEmpty())
		{
			try
			{
				// Builds a link that identifies an installed app by package name, with the package
				// as the URI host.
				String urlStr = "rogerslink://unknown:android@" + packageName;
				// Uri.parse does not check the syntax, so a malformed package name is still
				// stored.
				mURL = Uri.parse(urlStr);
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
	}

	/**
	 * Return the url for this link
	 * @return the url for this link
	 */
	public Uri getURL() {
		return mURL;
	}
	
	/**
	 * Return the index for this link
	 * @return the index for this link
	 */
	public int getIndex() {
		return mIndex;
	}
	
	/**
	 * Get the app name of a specific language. 
	 * @param lang language
	 * @return the app name in the requested language.
	 */
	public String getAppName(RCLanguage lang) {
		String appName = null;
		if (lang == RCLanguage.English)
		{
			appName = mAppNameEn;
		}
		else if (lang == RCLanguage.French)
		{
			appName = mAppNameFr;
		}
		return appName;
	}

	/**
	 * Get the title of a specific language. 
	 * @param lang language
	 * @return the title in the requested language.
	 */
	public String getTitle(RCLanguage lang) {
		String title = null;
		if (lang == RCLanguage.English)
		{
			title = mTitleEn;
		}
		else if (lang == RCLanguage.French)
		{
			title = mTitleFr;
		}
		return title;
	}

	/**
	 * Get the description of a specific language. 
	 * @param lang language
	 * @return the description in the requested language.
	 */
	public String getDescription(RCLanguage lang) {
		String desc = null;
		if (lang == RCLanguage.English)
		{
			desc = mDescriptionEn;
		}
		else if (lang == RCLanguage.French)
		{
			desc = mDescriptionFr;
		}
		return desc;
	}

	/**
	 * Get the icon. 
	 * @return the icon
	 */
	public RCImage getIcon() {
		return mIcon;
	}

	/**
	 * Return banner images.
	 * @return the banner images
	 */
	public List<RCImage> getBannerImages() {
		return mBannerImages;
	}

	/**
	 * Return interstitial images.
	 * @return the interstitial images
	 */
	public List<RCImage> getInterstitialImages() {
		return mInterstitialImages;
	}
	
	/**
	 * Return search criteria.
	 * @return search criteria
	 */
	public String getSearchCriteria()
	{
		return mSearchCriteria;
	}

    public String getIOSDownloadLink() {
        return mIOSDownloadLink;
    }
	
	/**
	 * Set the URL.
	 * @param urlStr url string
	 */
	public void setURLString(String urlStr) {
		// A null string leaves the current URL unchanged.
		if (urlStr != null)
		{
			try
			{
				mURL = Uri.parse(urlStr);
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
		
	}

	/**
	 * Set the URL.
	 * @param url url
	 */
	public void setURL(Uri url) {
		if (url != null)
		{
			mURL = url;
		}
	}
	
	/**
	 * Set the index. 
	 * If negative, set the value to 0.
	 * @param index index
	 */
	public void setIndex(int index) {
		// A negative index is stored as 0.
		if (index < 0) index = 0;
		mIndex = index;
	}

	/**
	 * Set an app name of a language. 
	 * If the name is null, this method assigns an empty string. 
	 * @param lang language
	 * @param name app name
	 */
	public void setAppName(RCLanguage lang, String name) {
		if (name == null) name = "";
		if (lang == RCLanguage.English)
		{
			mAppNameEn = name;
		}
		else if (lang == RCLanguage.French)
		{
			mAppNameFr = name;
		}
	}

	/**
	 * Set a title of a language. 
	 * If the title is null, this method assigns an empty string. 
	 * @param lang language
	 * @param title title
	 */
	public void setTitle(RCLanguage lang, String title) {
		if (title == null) title = "";
		if (lang == RCLanguage.English)
		{
			mTitleEn = title;
		}
		else if (lang == RCLanguage.French)
		{
			mTitleFr = title;
		}
	}

	/**
	 * Set a description of a language. 
	 * If the description is null, this method assigns an empty string. 
	 * @param lang language
	 * @param description description
	 */
	public void setDescription(RCLanguage lang, String description) {
		if (description == null) description = "";
		if (lang == RCLanguage.English)
		{
			mDescriptionEn = description;
		}
		else if (lang == RCLanguage.French)
		{
			mDescriptionFr = description;
		}
	}

	/**
	 * Set an icon of a language. 
	 * @param lang language
	 * @param image icon image to be added
	 */
	public boolean setIcon(RCLanguage lang, Bitmap image) {
		return mIcon.setImage(lang, image);
	}

	/**
	 * Add a banner image. 
	 * If the image is null, the image is ignored.
	 * @param image image to be added
	 */
	public void addBannerImage(RCImage image) {
		if (image != null)
		{
			mBannerImages.add(image);
		}
	}

	/**
	 * Add an interstitial image. 
	 * If the image is null, the image is ignored.
	 * @param image image to be added
	 */
	public void addInterstitialImage(RCImage image) {
		if (image != null)
		{
			mInterstitialImages.add(image);
		}
	}
	
	/**
	 * Set search criteria.
	 * @param criteria search criteria
	 */
	public void setSearchCriteria(String criteria)
	{
		mSearchCriteria = (criteria == null) ? "" : criteria;
	}

    public void setIOSDownloadLink(String downloadLink)
    {
        mIOSDownloadLink = (downloadLink == null) ? "" : downloadLink;
    }

	
	/**
	 * Create a clone of this object. 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public RCLink clone() {
		// The lists and the icon are cloned, but the bitmaps inside the images stay shared.
		RCLink newLink = new RCLink();
		newLink.mIndex = mIndex;
		newLink.mURL = mURL;
		newLink.mAppNameEn = mAppNameEn;
		newLink.mAppNameFr = mAppNameFr;
		newLink.mTitleEn = mTitleEn;
		newLink.mTitleFr = mTitleFr;
		newLink.mDescriptionEn = mDescriptionEn;
		newLink.mDescriptionFr = mDescriptionFr;
		newLink.mIcon = mIcon.clone();
		newLink.mBannerImages = cloneImageList(mBannerImages);
		newLink.mInterstitialImages = cloneImageList(mInterstitialImages);
		newLink.mSearchCriteria = mSearchCriteria;
        newLink.mIOSDownloadLink = mIOSDownloadLink;
		return newLink;
	}

	/**
	 * Initialize this object. 
	 */
	private void init()
	{
		// Text fields start as empty strings, so the getters never return null for a supported
		// language.
		mIndex = 0;
		mAppNameEn = "";
		mAppNameFr = "";
		mTitleEn = "";
		mTitleFr = "";
		mDescriptionEn = "";
		mDescriptionFr = "";
		mSearchCriteria = "";
        mIOSDownloadLink = "";
	}
	
	/**
	 * Create and return a clone of the given image list.
	 * @param srclist source image list
	 * @return new list
	 */
	private ArrayList<RCImage> cloneImageList(ArrayList<RCImage> srclist)
	{
		ArrayList<RCImage> newlist = null;
		if (srclist == null)
		{
			newlist = null;
		}
		else
		{
			newlist = new ArrayList<RCImage>();
			for (RCImage img : srclist)
			{
				// Each image is cloned so that the new list can be changed without affecting the
				// source.
				RCImage newimg = img.clone();
				newlist.add(newimg);
			}
		}
		return newlist;
	}
	
	
}
