/*
 * Callbacks for the native stream server's lifecycle: started with its path, stopped, or failed
 * with a code and a message.
 */
package com.ixletor.streaming;

/**
 * Hears the native stream server that QpNativeSecurityInterface.startDrmStream starts.
 */
public interface StreamListener {

    void onStreamStarted(String path);

    void onStreamStopped();

    void onStreamError(StreamErrorCode error, String message);
}
