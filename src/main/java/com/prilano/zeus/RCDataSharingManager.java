/*
 * Holds one process-wide registry of data sharing service names. Names keep the order they were
 * first added, and duplicates are dropped. It also holds the permission and intent action strings
 * that RCDataSharingService checks against. getInstance lazily creates the single instance,
 * addService records a name and reports whether it was new, and getServiceIterator walks the
 * registry. The registry lives only in memory, so it starts empty in every new process, and
 * services must be added before iterating.
 */
package com.prilano.zeus;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashSet;

/*
 * Manages data sharing with other apps using bind service framework.
 *
 * @see RCDataSharingService
 */
final class RCDataSharingManager {

    // application must declare this permission to access data sharing service
    static final String DATASHARE_PERMISSION = "com.prilano.zeus.permission.DATASHARING";

    // intent action of the data sharing service
    static final String DATASHARE_SERVICE_ACTION = "com.prilano.zeus.service.datasharing";

    // connection timeout in milliseconds
    private static final int CONNECTION_TIMEOUT = 5000;

	// cache file
	private static final String DS_FILE = "zeus.ds.dat";
	

    // singleton instance
    private static RCDataSharingManager sInstance = null;

    // a container for a set of multiple data providers
    private LinkedHashSet<String> mServiceProviders = new LinkedHashSet<String>();

    private Context mContext;
    private boolean mbUpdating;
    private String mDataShareUrl;


    /*
     * Returns a singleton instance of this class.
     */
    public static RCDataSharingManager getInstance() {
    	
        // The instance is built on the first call and reused afterwards, so every caller shares
        // one service registry.
        if (sInstance == null)
            sInstance = new RCDataSharingManager();
        
        return sInstance;
    }


    // constructor for singleton class
    private RCDataSharingManager() {
    }


    /*
     * Add a service to the list. Returns false if the service is already in the list.
     */
    public boolean addService(String serviceName) {
        // LinkedHashSet.add returns false and leaves the set unchanged when an equal name is
        // already present, so adding "a", "b", "a" stores two entries in the order a, b.
        return mServiceProviders.add(serviceName);
    }


    /*
     * An iterator to the set of sharing services.
     */
    public Iterator<String> getServiceIterator() {
        // The iterator walks names in first-insertion order and is backed by the live set, so
        // calling addService while iterating makes the next step throw
        // ConcurrentModificationException.
        return mServiceProviders.iterator();
    }

}
