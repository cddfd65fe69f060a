package com.obmelia.drmagent.v2;

/**
 * This class represents a packaging format.
 *
 */

public enum DRMContentFormat {
   /**
    * MS SmoothStreaming Format
    */
   SMOOTH_STREAMING,
   /**
    * Apple HTTP Live Streaming format
    */
   HTTP_LIVE_STREAMING,
   /**
    * Windows Media format
    */
   WINDOWS_MEDIA,
   /**
    * PlayReady ASF
    */
   PLAYREADY_ASF,
   /**
    * PlayReady Envelope
    */
   PLAYREADY_ENVELOPE,
   /**
    * OMA 2.0 Download Content Format
    */
   OMA20_DCF,
   /**
    * Protected Interoperable File Format
    */
   PIFF,
   /**
    * MPEG DASH
    */
   MPEG_DASH,
   /**
    * Common File Format
    */
   CFF,
   /**
     * Plain MP4 files
     */
   MP4
}
