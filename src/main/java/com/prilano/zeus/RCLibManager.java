package com.prilano.zeus;

/**
 * Maintains the lib configuration.
 *
 */
class RCLibManager
{
	/**
	 * The lazy initialization is not synchronized, so getInstance is meant to be called from one
	 * thread.
	 */
	private static RCLibManager sInstance;
	private RCSuperMenuListener mSuperMenuListener;
	
	private RCLibManager()
	{
		// prevent creating an object outside of this class
	}
	
	/**
	 * Create or get an instance of the lib manager.
	 * @return an instance of the lib manager
	 */
	public static RCLibManager getInstance()
	{
		// Created on first use and kept for the life of the process.
		if (sInstance == null)
		{
			sInstance = new RCLibManager();
		}
		return sInstance;
	}
	
	/**
	 * Configure the super menu listener.
	 * @param listener listener object
	 */
	public void setSuperMenuListener(RCSuperMenuListener listener)
	{
		mSuperMenuListener = listener;
	}
	
	/**
	 * Retrieve the current super menu listener object.
	 * @return super menu listener object
	 */
	public RCSuperMenuListener getSuperMenuListener()
	{
		return mSuperMenuListener;
	}

}
