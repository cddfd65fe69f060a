/*
 * The failure kinds passed to StreamListener.onStreamError.
 */
package com.ixletor.streaming;

/**
 * Why the native stream server failed, as QpNativeSecurityInterface maps the native error number.
 */
public enum StreamErrorCode {
    Unknown,
    NetworkTimeout,
    Internal,
    AlreadyActive
}
