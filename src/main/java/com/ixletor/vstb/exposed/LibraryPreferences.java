package com.ixletor.vstb.exposed;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.a.a.preference.SetPreferenceTask;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * This class is used to update Library preferences, such as whether streaming or downloads should take place
 * on mobile data or Wi-Fi.
 */
public class LibraryPreferences {

    /**
     * Preference keys, stored encoded and decoded when the class is loaded.
     */
    private static final String[] preferenceKeys = {decode(""),
                                                    decode(""),
                                                    decode(""),
                                                    decode(""),
                                                    decode("")};

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Listener for the method-specific callbacks.
     */
    public interface SetPreferenceListener {

        /**
         * Invoked when the preference has successfully been set
         * @param userData
         */
        void onSetPreferenceSucceeded(Object userData);

        /**
         * Invoked when the preference could not be set.
         * @param qpError
         * @param userData
         */
        void onSetPreferenceFailed(QPError qpError, Object userData);
    }

    /**
     * Sets the preference to either allow or disallow streaming on mobile data.
     * @param isAllowed true if streaming over cellular data is allowed, false otherwise.
     * @param callback the (method-specific) callback to fire when the operation completes successfully or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above
     */
    public static void setCellularStreamingAllowed(boolean isAllowed, SetPreferenceListener callback, Object userData) {
        final SetPreferenceTask task = new SetPreferenceTask(preferenceKeys[4], isAllowed, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(task);
    }

    /**
     * Sets the preference to either allow or disallow streaming on Wi-Fi.
     * @param isAllowed true if streaming over Wi-Fi is allowed, false otherwise.
     * @param callback the (method-specific) callback to fire when the operation completes successfully or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above
     */
    public static void setWiFiStreamingAllowed(boolean isAllowed, SetPreferenceListener callback, Object userData) {
        final SetPreferenceTask task = new SetPreferenceTask(preferenceKeys[1], isAllowed, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(task);
    }

    /**
     * Sets the preference to either allow or disallow downloads on cellular data.
     * @param isAllowed true if downloading over cellular data is allowed, false otherwise.
     * @param callback the (method-specific) callback to fire when the operation completes successfully or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above
     */
    public static void setCellularDownloadAllowed(boolean isAllowed, SetPreferenceListener callback, Object userData) {
        final SetPreferenceTask task = new SetPreferenceTask(preferenceKeys[0], isAllowed, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(task);
    }

    /**
     * Sets the preference to either allow or disallow downloads on Wi-Fi.
     * @param isAllowed true if downloading over Wi-Fi is allowed, false otherwise.
     * @param callback the (method-specific) callback to fire when the operation completes successfully or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above
     */
    public static void setWiFiDownloadAllowed(boolean isAllowed, SetPreferenceListener callback, Object userData) {
        final SetPreferenceTask task = new SetPreferenceTask(preferenceKeys[3], isAllowed, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(task);
    }

    /**
     * Sets the preference on whether the Library Service starts up when the App is in the background.
     * @param isAllowed true if the service should start up on background, false otherwise.
     * @param callback the (method-specific) callback to fire when the operation completes successfully or fails
     * @param userData the user data object that will get returned as is to the callback methods listed above
     */
    public static void setServiceStartupOnBackground(boolean isAllowed, SetPreferenceListener callback, Object userData) {
        final SetPreferenceTask task = new SetPreferenceTask(preferenceKeys[2], isAllowed, callback, userData);
        LibraryServiceManager.getInstance().submitRequest(task);
    }
}
