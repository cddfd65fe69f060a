/*
 * Pool of regex Matchers over one shared pattern, keeping at most five idle matchers because it
 * uses the ObjectPool constructor with the byte argument.
 */
package com.obmelia.drmagent.v2.internal.pool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pool of Matcher objects
 */
public final class TargetMatcherPool extends ObjectPool<Matcher> {

    // Singleton instance
    private static TargetMatcherPool instance = null;
    
    /**
     * Matches text containing /ts/ followed by five slash-separated digit runs, each of which may
     * be empty and is a capture group.
     */
    public static final Pattern pattern = Pattern.compile(".*/ts/(\\d*)/(\\d*)/(\\d*)/(\\d*)/(\\d*)");
    
    public TargetMatcherPool() {
        super("TargetMatcherObjectPool", (byte) 0);
    }
    
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
    
    /**
     * Get the singleton instance of TargetMatcherPool.
     */
    static synchronized TargetMatcherPool getInstance() {
        if (instance == null) {
            instance = new TargetMatcherPool();
        }
        return instance;
    }
	
	@Override
	protected final Matcher createObject(Object parameter) {
		return pattern.matcher((String)parameter);
	}
	
	@Override
	protected final void resetObject(Matcher instance, Object parameter) {
		// Rebinds a reused matcher to the new input string, discarding its earlier match state.
		instance.reset((String)parameter);
	}
}
