/*
 * Forwards two broadcast actions to the listeners held weakly by the owning LibraryService,
 * calling onForeground for one and onBackground for the other. The action names come from a
 * private string table built once when the class initializes. The shared static
 * LibraryService.restartCount decides whether all listeners or only the first list entry are
 * notified.
 */
package com.ixletor.vstb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Dispatches the registered intent actions to the service's lifecycle listeners
 */
class IntentDispatchReceiver extends BroadcastReceiver {
    /**
     * Its listeners list is walked, never modified, on every broadcast.
     */
    final LibraryService owner;

    IntentDispatchReceiver(LibraryService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so a change to the shared counter during dispatch cannot alter the loops
        // halfway.
        int restartCount = LibraryService.restartCount;
        String action = intent.getAction();

        if (action.equals(strings[0])) {
            //notify on foreground
            for (WeakReference <LifecycleListener> weak : owner.listeners) {
                // Cleared references are skipped but stay in the list; only
                // LibraryService.removeListener removes entries.
                LifecycleListener listener = weak.get();

                if (listener != null) {
                    listener.onForeground();
                }

                // With restartCount nonzero only the first list entry is visited, even if its
                // referent was already cleared and nothing was called.
                if (restartCount != 0) {
                    //stop loop early on
                    break;
                }
            }

            // With restartCount zero every listener got onForeground and the background comparison
            // is skipped; otherwise control continues to it.
            if (restartCount == 0) {
                return;
            }
        }

        if (action.equals(strings[1])) {
            //notify on background
            for (WeakReference <LifecycleListener> weak : owner.listeners) {
                LifecycleListener listener = weak.get();

                if (listener != null) {
                    listener.onBackground();
                }

                // With restartCount nonzero this returns after the first entry, so later listeners
                // never see the background action.
                if (restartCount != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Holds the two action names compared in onReceive; assigned exactly once, when the outer loop
     * breaks.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Two slots filled one per outer pass: the default case fills slot 0 and case 0 fills slot
        // 1, then publishes the array; table and decoded refer to the same array.
        String[] decoded = new String[2];
        String encoded = "";
        int step = -1;
        String[] table = decoded;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position;
            int state;
            if (length == 1) {
                position = 0;
                state = 0;
            } else {
                position = 0;
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyIndex = position;
                    char[] buffer = chars;
                    while (true) {
                        char current = buffer[position];
                        int key;
                        // Each character is XORed in place with one of five keys chosen by its
                        // index modulo 5.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 113;
                                break;
                            case 1:
                                key = 5;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 83;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        buffer[position] = (char) (key ^ current);
                        position = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = position;
                        position = length;
                    }
                    state = 1;
                    continue;
                }
                // Once position reaches the end, every character has been transformed once and the
                // buffer becomes an interned string.
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            strings = table;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            index = 1;
                            decoded = table;
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
