package com.obmelia.drmagent.v2;

/**
 * The log levels of the agent. They are compared by ordinal: each level logs what the levels
 * before it log, so the order matters.
 */
public enum DRMLogLevel {
    /**
     * Nothing is logged.
     */
    NONE,

    /**
     * Errors and warnings.
     */
    WARNING,

    /**
     * Errors, warnings and information.
     */
    INFO,

    /**
     * Everything, debug output included.
     */
    DETAIL
}
