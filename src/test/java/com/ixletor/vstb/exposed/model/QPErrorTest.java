/*
 * Builds an error with QPErrorFactory from a public code constant and a message, then checks its
 * code, the code's string form and that toString includes the message.
 */
package com.ixletor.vstb.exposed.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import org.junit.Test;

/**
 * Errors are built from their codes and print (the error strings' table loads).
 */
public class QPErrorTest {

    @Test
    public void errorFromCodeCarriesCodeAndMessageAndPrints() {
        QPError error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_NETWORK_TIMEOUT, "no answer");

        // The constant's value is 2002, and getErrorCodeString is its decimal text.
        assertEquals(2002, error.getErrorCode());
        assertEquals("2002", error.getErrorCodeString());
        assertTrue(error.toString().contains("no answer"));
    }
}
