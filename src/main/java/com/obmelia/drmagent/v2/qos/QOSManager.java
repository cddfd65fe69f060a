package com.obmelia.drmagent.v2.qos;

import java.util.UUID;

/**
 * Gives the quality of service information gathered for playback sessions, when QoS is enabled
 * in the agent configuration.
 */
public interface QOSManager {

    /**
     * @return true if QoS information is being gathered
     */
    boolean isQOSEnabled();

    /**
     * @param sessionId the session identifier of a content item
     * @return the information gathered for the session so far, or null if there is none
     */
    QOSInfo retrieveQOSInfo(UUID sessionId);
}
