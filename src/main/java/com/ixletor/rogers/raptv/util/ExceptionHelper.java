/*
 * Renders an exception and its causes as one multi-line string, extending ExceptionUtils.
 */
package com.ixletor.rogers.raptv.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ExceptionHelper extends ExceptionUtils {

    public static String getMessageChain(Throwable e) {
        String message = e.toString();
        Throwable t = e.getCause();
        // Caps the walk at 20 causes, which also ends it if a cause chain loops back on itself.
        int max = 20;
        int idx = 1;
        while (t != null) {
            if (idx > max) {
                break;
            }
            String tmp = ("\n caused by " + t);
            // Don't append the same cause twice in a row
            if (!message.endsWith(tmp)) {
                message = message + tmp;
            }
            t = t.getCause();
            idx++;
        }
        return message;
    }
}
