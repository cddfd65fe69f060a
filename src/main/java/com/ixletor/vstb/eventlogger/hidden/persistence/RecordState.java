/*
 * States of a stored event, saved in the table by constant name.
 */
package com.ixletor.vstb.eventlogger.hidden.persistence;

/**
 * The states of a stored event: waiting to be sent, being sent, or frozen (no longer to be sent).
 */
public enum RecordState {
    PENDING, INPROGRESS, FROZEN
}
