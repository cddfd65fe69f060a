/*
 * Holds a single lazily created instance whose class load loads the zeus-jni native library.
 * getAPIKey is implemented in that library.
 */
package com.prilano.zeus;

final class RCZeusJNI {

    static {
        System.loadLibrary("zeus-jni");

    }

    private static RCZeusJNI sInstance = null;

    public static RCZeusJNI getInstance(){
        if (sInstance == null){
            sInstance = new RCZeusJNI();
        }
        return sInstance;
    }

    private RCZeusJNI(){
    }

    public native String getAPIKey();

}
