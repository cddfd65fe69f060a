package com.obmelia.drmagent.v2;

/**
 * A DRMContentListener is an interface that gets called when particular events take place for protected content.
 *<p>
 *You should create an Observer class that implements the methods defined here based on the events that you wish to monitor within your application.
 */
public interface DRMContentListener {

   /**
    * This method will get called when the bit rate changes during playback.
    */
   public void bitrateSwitch(int offset, int bitrate);
   
   /**
    * Whenever an error occurs the handler gets notified, and can handle it as it pleases.
    * @param errorCode the error code enumeration.
    */
   public void error(DRMError errorCode);
}
