package com.prilano.zeus;

import java.util.ArrayList;

/// Group of links
public class RCLinkBundle implements Cloneable {
	// Last update time
	private long mLastUpdateTime;
	public long getLastUpdateTime() { return mLastUpdateTime; }
	public void setLastUpdateTime(long t) { mLastUpdateTime = t; }
	
	// Name of the bundle.
	private String mName;
	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
	
	// Array of the link belong to this bundle
	private ArrayList<RCLink> mLinks;
	public ArrayList<RCLink> getLinks() { return mLinks; }
	public void setLinks(ArrayList<RCLink> links) { mLinks = links; }
	
	//---- Constructor ----/
	public RCLinkBundle() {
		mLinks = new ArrayList<RCLink>();
		
		// clear() dereferences mLinks, so the list must be created first.
		clear();
	}
	
	/// Clear data.
	public void clear() {
		mLastUpdateTime = 0;
		mName = "";
		mLinks.clear();
	}
	
	/// Save this structure. Does nothing.
	/// @param filename File name.
	public void save(String filename) {
		
	}
	
	/// Load this structure. Does nothing.
	/// @param filename File name.
	public void load(String filename) {
		
	}
	
    @Override
    public RCLinkBundle clone() {
    	RCLinkBundle newBundle = new RCLinkBundle();
    	newBundle.mLastUpdateTime = mLastUpdateTime;
    	newBundle.mName = mName;
    	// Shallow copy: the new list is separate, but the RCLink objects are shared with the
    	// original.
    	newBundle.mLinks = (ArrayList<RCLink>) mLinks.clone();    	
    	
    	return newBundle;
    }
}
