package com.prilano.zeus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static helpers that read and write serialized objects in the app cache directory and in Bundles,
 * logging failures instead of throwing them.
 */
class RCIOUtility
{
	private static final String TAG = RCIOUtility.class.getCanonicalName();
	/**
	 * Load an object from cache directory.
	 * A cached name must be a subset of the possible names for the cache data on server.  
	 * @param context context
	 * @param cacheName valid cache name
	 * @return deserialized object or null
	 */
	public static Object loadObjectFromCache(Context context, String cacheName)
	{
		// Stays null when the file is missing, unreadable or holds a class that cannot be
		// resolved, so callers cannot tell a failure from a stored null.
		Object result = null;
		try
		{
			File file = new File(context.getCacheDir(), cacheName);
			ObjectInputStream ois = new ObjectInputStream(
					new BufferedInputStream(new FileInputStream(file)));
			// The stream is closed only on success; an exception here leaves the file stream open.
			result = ois.readObject();
			ois.close();
		}
		catch (Exception e)
		{
			RCLog.logPrivate("zeus.log.normal", "failed to load obj from cache", e);
		}
		return result;
	}
	
	/**
	 * Save a serialized object to cache directory. 
	 * A cached name must be a subset of the possible names for the cache data on server. 
	 * @param context context
	 * @param cacheName valid cache name
	 * @param obj object to be saved
	 * @return operation is successful or not
	 */
	public static boolean saveObjectToCache(Context context, 
			String cacheName, Object obj)
	{
		boolean result = false;
		// A null object is never written, so the method returns false without touching any
		// existing file.
		if (obj != null)
		{
			File file = new File(context.getCacheDir(), cacheName);
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(
						new BufferedOutputStream(new FileOutputStream(file)));
				oos.writeObject(obj);
				oos.flush();
				oos.close();
				// Reached only after flush and close succeed, so true means the bytes reached the
				// file.
				result = true;
			}
			catch (Exception e)
			{
				RCLog.logPrivate("zeus.log.normal", "failed to save obj to cache", e);
			}
		}
		return result;
	}
	
	/**
	 * Delete a cache file.
	 * A cached name must be a subset of the possible names for the cache data on server. 
	 * @param context context
	 * @param cacheName valid cache name
	 * @return operation is successful or not
	 */
	public static boolean deleteCache(Context context, String cacheName)
	{
		boolean result = false;
		// Only this method checks the name with RCValidation; load and save use the name as given.
		if (!RCValidation.validateCacheDataFilename(cacheName))
		{
			// invalid cache name cannot be deleted.
			result = false;
		}
		else
		{
			File file = new File(context.getCacheDir(), cacheName);
			// False when the file does not exist as well as when deletion fails.
			result = file.delete();
		}
		return result;
	}
	
	public static void saveObjectToBundle(Object obj, Bundle bundle, String key) 
	{
        // The object is written whether or not the key is already present in the bundle; an
        // existing value under the key is replaced.
        if (bundle != null && obj != null) 
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();

            try 
            {
                new ObjectOutputStream(b).writeObject(obj);
            } 
            catch (IOException ignore) { }

            // If serialization throws, the bytes written so far are still stored under the key.
            bundle.putByteArray(key, b.toByteArray());
        }
    }	
	
	public static Object loadObjectFromBundle(Bundle bundle, String key) 
	{
        Object obj = null;

        if (bundle != null) 
        {
            // A missing key or a value that is not a byte array gives null, so the method returns
            // null.
            byte[] bytes = bundle.getByteArray(key);

            if (bytes != null) 
            {
                ByteArrayInputStream b = new ByteArrayInputStream(bytes);
                try 
                {
                    obj = new ObjectInputStream(b).readObject();
                } 
                catch (ClassNotFoundException e) {
					Log.w(TAG, "Unable to load object from bundle.", e);
				} 
                catch (IOException e) {
					Log.w(TAG, "Unable to load object from bundle.", e);
				}
            }
        }
        return obj;
    }
	
}
