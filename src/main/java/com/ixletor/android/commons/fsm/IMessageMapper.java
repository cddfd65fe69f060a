package com.ixletor.android.commons.fsm;

import android.os.Message;

/**
 * Provides an interface to define the mapping of {@link Message} objects to {@link String} objects.
 *
 */
public interface IMessageMapper {
    /**
     * Returns a {@link String} representation of the {@link Message} instance for logging purposes.
     *
     * @param what The message to translate.
     * @return The String mapping of the Message.
     */
    public String toString(final Message what);
}
