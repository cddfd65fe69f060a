/*
 * How a sign-in was started; AUTOMATIC is reported as an auto login or logout trigger and anything
 * else as manual.
 */
package com.ixletor.rogers.raptv.application.reporting;

public enum SignInType {
    MANUAL, AUTOMATIC,
}
