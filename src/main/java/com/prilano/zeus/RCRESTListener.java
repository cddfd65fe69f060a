package com.prilano.zeus;

/**
 * callback interface from {@link RCRESTConnector}
 * 
 */
public interface RCRESTListener {
    
    
    /**
     * will be called when the REST request is finished
     * 
     * @param rest  the REST request connector object
     */
    public void onRESTRequestFinished(RCRESTConnector rest);

}
