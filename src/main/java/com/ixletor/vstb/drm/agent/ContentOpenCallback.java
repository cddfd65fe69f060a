/*
 * Receives the outcome of a content lookup for one URL and reports it to a Handler as an empty
 * message: what code 0 on success, 1 on failure. On success it first stores the content on the
 * shared manager, so that the manager's closeContent can later queue its release, then opens the
 * content and starts consumption before logging and signalling. The handler only sees message 0
 * after open and startConsumption have both returned.
 */
package com.ixletor.vstb.drm.agent;

import android.os.Handler;

import com.obmelia.drmagent.v2.DRMContent;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

class ContentOpenCallback implements LicenseCallback {

    final DrmAgentManager outer;
    final String url;
    final Handler handler;
    
    ContentOpenCallback(DrmAgentManager outer, String url, Handler handler) {
        super();
        this.outer = outer;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void onSuccess(DRMContent content) {
        
        // Stored before opening, so if open or startConsumption throws, the manager still holds
        // this content and no message reaches the handler.
        outer.content = content;
        content.open();        
        content.startConsumption();
        
        LibraryLogger.log(DrmAgentManager.logTag, LibraryLogger.SecurityLevel.HIGH, logPrefix + url); 
        
        handler.sendEmptyMessage(0);

    }

    /**
     * Set once by the static block below and placed in front of the URL in the success log line.
     */
    private static final String logPrefix;
    @Override
    public void onFailure() {
        handler.sendEmptyMessage(1);
    }
    
    // Decodes the log prefix: each character is XORed with a repeating five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int envKey;
            switch (position % 5) {
                case 0:
                    envKey = 42;
                    break;
                case 1:
                    envKey = 66;
                    break;
                case 2:
                    envKey = 124;
                    break;
                case 3:
                    envKey = 68;
                    break;
                default:
                    envKey = 80;
                    break;
            }
            chars[position] = (char) (envKey ^ chars[position]);
        }
        
        logPrefix = new String(chars).intern();
    }
    
}
