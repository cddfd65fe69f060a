package com.ixletor.vstb.exposed;

import android.content.Context;

import com.ixletor.vstb.core.LoggingSettings;
import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.core.SessionController;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LoginListener;

/**
 * This is the main activator class for the library, which controls the lifetime of library
 * operations.
 *  Before any library calls can be run, {@link #start(Context, LibraryInitializationParameters, LibraryListener)} or {@link #startWithCustomLogin( Context , LibraryInitializationParameters , LibraryListener , LoginListener)} 
 *  must be called.
 */
public class LibraryManager {

    public static interface LibraryListener {

        /**
         * onLibraryStarted is called once the Library is done starting.
         */
        public void onLibraryStarted();

        /**
         * onLibraryStopped is used to notify the user that the library has
         * finished stopping.
         */
        public void onLibraryStopped();

        /**
         * onLibraryError is used to notify the user when the library encountered
         * an error.
         * 
         * @param error
         *            A {@link QPError} object describing the error
         *            encountered.
         */
        public void onLibraryError(QPError error);

        /**
         * onNewVersionAvailable is used send an update regards to an newer version.
         * isMandatory denotes whether or not a force update is needed.
         * 
         * @param isMandatory
         *            A flag indicating that a force update is needed
         * @param newAppVersion
         *            The latest version of the app
         * @param newSdkVersion
         *            The latest version of the sdk
         */
        public void onNewVersionAvailable(boolean isMandatory, String newAppVersion, String newSdkVersion);
    }

    private static Context sAppContext;
    private static final String[] STRINGS = { decode(""), decode("") };
    private final static String LOG_TAG = LibraryManager.class.getSimpleName();

    private LibraryManager() {
        // Defeat instantiation.
    }

    // Reverses the XOR encoding applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Call back from the Application's contructor
     * 
     * @param applicationContext The application context
     */
    public static void onApplicationCreateImpl(Context applicationContext) {
        sAppContext = applicationContext;
    }
    
    /**
     * Retrieves the application context for internal use
     * 
     * @return Application context
     */
    public static Context getApplicationContext() {
        if (sAppContext == null) {
            LibraryLogger.log(LOG_TAG,
                    LibraryLogger.LogLevel.ERROR,
                    LibraryLogger.SecurityLevel.LOW,
                    STRINGS[0]);
            throw new NullPointerException(STRINGS[1]);
        }
        return sAppContext;
    }

    /**
     * Starts the library.
     * 
     * @param context
     *            The context used to start the library.
     * 
     * @param initParams
     *            Library Initialization Parameters.
     * 
     * @param libraryListener
     *            Library Listener.
     * 
     */
    public static void start(Context context, LibraryInitializationParameters initParams,
            LibraryListener libraryListener) {
        SessionController.getInstance().start(context, initParams, libraryListener, null);
    }

    /**
     * Starts the library with a minimal initialization.
     * 
     * @param context
     *            The context used to start the library.
     * 
     * @param libraryListener
     *            Library Listener.
     * 
     * @deprecated
     */
    @Deprecated
    public static void startMinimal(Context context, LibraryListener libraryListener) {
        SessionController.getInstance().startMinimal(context, libraryListener, null);
    }

    /**
     * Starts the library with a login listener that handles the login.
     * 
     * @param context
     *            The context used to start the library.
     * 
     * @param initParams
     *            Library Initialization Parameters.
     * 
     * @param libraryListener
     *            Library Listener.
     * 
     * @param loginListener
     *            Login Listener.
     */
    public static void startWithCustomLogin(Context context, LibraryInitializationParameters initParams,
            LibraryListener libraryListener, LoginListener loginListener) {
        SessionController.getInstance().start(context, initParams, libraryListener, loginListener);
    }

    /**
     * Stops all the library components.
     */
    public static void stop() {
        SessionController.getInstance().stop(false);
    }

    /**
     * Stops all the library components.
     * 
     * @param clearSecureMemory
     *            A flag passed on to the library's stop.
     */
    public static void stop(boolean clearSecureMemory) {
        SessionController.getInstance().stop(clearSecureMemory);
    }

    /**
     * Returns the specified initialization parameter.
     * 
     * @param initParam
     *            The library initialization parameter to return.
     * 
     * @return The value of the specified library initialization parameter.
     */
    public static String getInitializationParameter(LibraryInitializationParameters.Key initParam) {
        return LibraryServiceManager.getInstance().getParameter(initParam);
    }


    /**
     * Returns the Version Info of the SDK
     *
     * @return String containing the version info
     */
    public static String getVersionInfo() {
        return SessionController.getVersionInfo();
    }


    /**
     * Resets the library.
     */
    public static void resetLibrary() {
        SessionController.getInstance().reset();
    }

    /**
     * 
     * Informs the client if the library is running.
     * 
     * @return Returns true if the library is running, otherwise false is returned.
     */
    public static boolean isRunning() {
        return SessionController.getInstance().isRunning();
    }

    /**
     * Returns the security level used for logging.
     * 
     * @return Security Level
     */
    public static LibraryLogger.SecurityLevel getLoggingSecurity() {
        return LoggingSettings.securityLevel;
    }

    /**
     * Checks if the Device is secure
     * 
     * @param context
     *            The Context necessary to complete the check
     * @return true if the device is considered secure, otherwise false
     */
    public static boolean isSecureDevice(Context context){
        return SessionController.getInstance().isSecureDevice(context);
    }

}
