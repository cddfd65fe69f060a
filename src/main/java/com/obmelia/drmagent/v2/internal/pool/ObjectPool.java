package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract object pool implementation that manages objects, keeping track of 'active' and 'inactive' objects. Once
 * {@link #acquire()} is called, objects will be reset, new objects created if necessary, and then added to the active
 * collection. When objects are {@link #release(Object)}, they will be added to the inactive collection if room is
 * available. Otherwise, a call to {@link #destroyObject(Object)} will delete this object.
 */
public abstract class ObjectPool<T> {

    /**
     * One lock guards the active and inactive lists and the shutdown flag.
     */
    private Lock lock = new ReentrantLock();
    
    private final String poolName;
    
    private boolean shutdown = false;
    
    /**
     * Inactive objects beyond this count are destroyed on release instead of kept.
     */
    private int maxInactive = 100;

    private List<T> active;

    private List<T> inactive;

    /**
     * Initializes a new instance of ObjectPool.
     */
    protected ObjectPool(final String poolName) {
        this.poolName = poolName;
        active = new LinkedList<T>();
        inactive = new LinkedList<T>();
    }
    
    /**
     * Initializes a new instance of ObjectPool that keeps at most 5 inactive objects.
     * 
     * @param anything
     *            Unused; only selects this constructor.
     */
    protected ObjectPool(final String poolName, final byte anything) {
    	// The byte argument only selects this constructor, which caps inactive objects at 5.
    	this.poolName = poolName;
        // Smaller limit on inactive objects for this variant
        maxInactive = 5;
        active = new LinkedList<T>();
        inactive = new LinkedList<T>();
    }

    /**
     * Resets the specified object to its inactive / available state.
     * 
     * @param instance
     *            Instance of the object to be reset.
     */
    protected void resetObject(T instance, Object parameter) {
    }

    /**
     * Determines whether or not the specified object is compatible with the parameter.
     * 
     * @param instance
     *            The instance of the object to be compared.
     * @param parameter
     *            The parameter to search for.
     * @return True if this instance is acceptable for the desired parameter. False if this instance is not compatible.
     */
    protected boolean isCompatible(T instance, Object parameter) {
    	return true;
    }
    
    /**
     * Destroys/deletes an object managed by this pool.
     * 
     * @param instance
     *            Instance of the object to be deleted.
     */
    protected void destroyObject(T instance) {
    }

    /**
     * Creates a new object.
     * 
     * @return New instance of the object.
     */
    protected abstract T createObject(Object parameter);

	/**
	 * The parameter is passed to isCompatible, resetObject and createObject, each subclass reading
	 * it its own way.
	 */
	public final T acquire(Object parameter) {
		T obtainObject = obtainObject(parameter);
        return obtainObject;
    }

    private T obtainObject(Object parameter) {
        
        // The lock is taken before the try, so the finally block only ever unlocks a lock this
        // thread holds.
        lock.lock();
        T obj = null;
        
        Iterator<T> iterator = inactive.iterator();
        try {
        	if (shutdown) {
                // Acquiring from a pool that is shut down fails with INVALID_STATE.
                throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE );
        	}
	        
            // Inactive objects are scanned in order; each one looked at is removed, and objects
            // that do not fit the parameter are destroyed rather than returned to the list.
            while (iterator.hasNext()) {
                obj = iterator.next();
                iterator.remove();
                if (isCompatible(obj, parameter)) {
                    resetObject(obj, parameter);
                    break;
                }
                destroyObject(obj);
                obj = null;
            }
            // A new object is created only when no inactive one fits.
            if (obj == null) {
                obj = createObject(parameter);
            }
            // Every handed-out object is tracked in active so release can check it.
            active.add(obj);
        } finally {
            lock.unlock();
        }
        
        return obj;
    }
    
    /**
     * Same as acquire(null): subclasses see a null parameter.
     */
    public final Object acquire() {
        Object obtainObject = obtainObject(null);
        return obtainObject;
    }
    
    /**
     * Releases an active object back to the collection of inactive objects.
     * 
     * @param object
     *            The object to be released.
     */
    public final void release(Object object) {
    	// A null object is rejected before the lock is taken.
    	DRMUtilities.requireNonNull("object", object);
    	
        this.lock.lock();
        try {
        	// Verify that we have not been shutdown.
        	if (shutdown) {
    	        throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE );
        	}
        	
        	boolean found = false;
            // Matching is by identity; the whole list is scanned so a duplicate entry is reported
            // instead of silently removed.
            for (Iterator<T> iterator = active.iterator(); iterator.hasNext(); ) {
                if (iterator.next() == object) {
                    if (found) {
                        throw new DRMAgentException("Object to be released found twice in the active collection", DRMError.INVALID_STATE );
                    }
                    iterator.remove();
                    found = true;
                }
            }
            if (!found) {
                throw new DRMAgentException("Object to be released does not exist in the active collection", DRMError.INVALID_STATE );
            }
            
            found = false;
            // An object already in the inactive list would be handed out twice, so this is
            // rejected.
            for (Iterator<T> iterator = inactive.iterator(); iterator.hasNext(); ) {
                if (iterator.next() == object) {
                    found = true;
                    break;
                }
            }
            if (found) {
                throw new DRMAgentException("Object to be released already exists in the inactive collection", DRMError.INVALID_STATE );
            }
            
            // Once maxInactive is reached, the released object is destroyed instead of kept.
            if (inactive.size() < this.maxInactive) {
                @SuppressWarnings("unchecked")
                T instance = (T) object;
                inactive.add(instance);
            } else {
                @SuppressWarnings("unchecked")
                T instance = (T) object;
                destroyObject(instance);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Destroy all objects, both active and inactive, in this object pool. The objects will need to be recreated using
     * {@link #createObject(Object)}.
     */
    final void shutdown() {
        // This check reads the active list before the lock is taken.
        if (!active.isEmpty()) {
            DRMUtilities.logWarning(poolName, "Cleaning out pool and we have active instances hanging around!");
        }
        
        this.lock.lock();
        try {
        	
        	// A second shutdown while one is in progress only logs and destroys nothing.
        	if (shutdown) {
                DRMUtilities.logWarning(poolName, "Already shutdown, will return");
        	} else {
        	
        	this.shutdown = true;
        	
            // Active objects are destroyed too, so callers still holding them must not use them
            // afterwards.
            for (T instance : active) {
                destroyObject(instance);
            }
            this.active.clear();

            for (T instance : inactive) {
                destroyObject(instance);
            }
            this.inactive.clear();
        	}
        } finally {
            this.lock.unlock();
        }
        
    	// The flag is cleared after unlocking, so the pool accepts acquire and release again once
    	// shutdown returns.
    	this.shutdown = false;
    }
	
    public static BandwidthMonitorPool getBandwidthMonitorPool() {
		return BandwidthMonitorPool.getInstance();
	}
	
    public static BandwidthSegmentAveragePool getBandwidthSegmentAveragePool() {
		return BandwidthSegmentAveragePool.getInstance();
	}
	
	public static ByteBufferPool getByteBufferPool() {
		return ByteBufferPool.getInstance();
	}
	
	public static ByteArrayPool getByteArrayPool() {
		return ByteArrayPool.getInstance();
	}
	
	public static TargetMatcherPool getTargetMatcherPool() {
		return TargetMatcherPool.getInstance();
	}
	
	/**
	 * Statistics are dumped only when detail logging is enabled, before every pool is destroyed.
	 */
	public static void shutdownAll() {
		if (DRMUtilities.isDetailEnabled()) {
			BandwidthMonitorPool.getInstance().dumpStatistics();
			BandwidthMonitorStatisticsPool.getInstance().dumpStatistics();
			BandwidthSegmentAveragePool.getInstance().dumpStatistics();
			ByteBufferPool.getInstance().dumpStatistics();
			ByteArrayPool.getInstance().dumpStatistics();
			TargetMatcherPool.getInstance().dumpStatistics();
		}
		
		BandwidthMonitorPool.destroyInstance();
		BandwidthMonitorStatisticsPool.destroyInstance();
		BandwidthSegmentAveragePool.destroyInstance();
		ByteBufferPool.destroyInstance();
		ByteArrayPool.destroyInstance();
		TargetMatcherPool.destroyInstance();
	}
	
	/**
	 * The builders are created and then discarded, so nothing is written.
	 */
	final void dumpStatistics() {
		new StringBuilder("Dumping object pool statistics for ").append(getClass().getName());
		new StringBuilder("  Active:    ").append(active.size());
		new StringBuilder("  In-Active: ").append(inactive.size());
	}
}
