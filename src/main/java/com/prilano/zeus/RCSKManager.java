/*
 * Holds the list of partner host package names that RCSecUtil.checkPackageName accepts, consulted
 * before that class's own default list. The remaining public int fields and methods carry no data
 * or behaviour of their own.
 */
package com.prilano.zeus;

/* Holds the accepted partner package names.
 * There are 4 spare integers that can be used for other data required for SDK integration.
 */
final class RCSKManager {    

    /* This list contains the accepted package names of partner host applications.
     *  
     * To add more partners, simply add their package name in kAcceptedPackageNames array.
    */
    public static final String[] kAcceptedPackageNames =
    {
       "com.ixletor.rodo",
       "com.ixletor.rogers.raptv",
       "com.Rogers.OnDemand",
    };    


    // Do not modify code below. Extra integers for future use.    

    public int spareCountOne;

    public int spareCountTwo;
    public int spareCountThree;
    /**
     * Each reserved hook has an empty body and returns immediately.
     */
    public void reservedHookOne() {}
    public void reservedHookTwo() {}
    public void reservedHookThree() {}
    public int spareCountFour;
    public void reservedHookFour() {}
}
