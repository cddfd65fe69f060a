/*
 * Process-wide singleton that starts and stops the library session. start sets up logging,
 * registers the library and login listeners with DownloadEventReporter and starts
 * LibraryServiceManager. It calls onLibraryStarted directly only when the session was already
 * running or when DownloadEventReporter.libraryReady is true after setup; otherwise it returns
 * without that call. stop(true) tears down the service manager, the reporter's listeners, the DRM
 * agent and event reporting, and every stop posts a library-stopped notice. reportError stops the
 * whole session for a fixed set of error codes.
 */
package com.ixletor.vstb.core;

import android.content.Context;

import com.ixletor.vstb.core.flags.LibraryFlags;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.eventlogging.EventLoggerManager;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LoginListener;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.cache3.PreferenceStore;
import com.ixletor.vstb.drm.agent.DrmAgentManager;
import com.ixletor.vstb.service.event.reporting.EventReporter;

public class SessionController {
  private static final String TAG = SessionController.class.getSimpleName();
  /**
   * Log, event and preference texts decoded at class load and used by index: 0 is a preference key
   * read by startMinimal, 1 and 4 are logged by start, and 2 and 3 are used by stop.
   */
  private static final String[] strings = new String[]{
          decode(""),
          decode(""),
          decode(""),
          decode(""),
          decode(""),
  };
  /**
   * Set by requestPendingStart, passed to the next LibraryServiceManager.start and then cleared;
   * written only under this object's lock.
   */
  private boolean pendingStart = false;
  /**
   * volatile because setActive, isActive and isRunning read or write it without the lock that
   * start and stop hold.
   */
  private volatile boolean started = false;
  private static SessionController instance;

  private SessionController() {
  }

  public synchronized static SessionController getInstance() {
    if (instance == null) {
      instance = new SessionController();
    }
    return instance;
  }

  /**
   * Sets the flag without starting or stopping anything; setting it to true makes start skip setup
   * unless LibraryService reports that it has stopped.
   */
  public void setActive(boolean isStarted) {
    this.started = isStarted;
  }

  public boolean isActive() {
    return started;
  }

  public synchronized void start(Context context, LibraryInitializationParameters parameters, LibraryManager.LibraryListener libraryListener, LoginListener loginListener) {
    // Setup runs when no session is started or when the service has stopped, so a start after the
    // service stops sets up again even though started is still true.
    if (!started || LibraryService.isStopped()) {
      LibraryLogger.init(TAG);
      // parseBoolean gives false for null or for any text other than "true" in any case, so
      // logging stays off unless the parameter is set to true.
      boolean enableLogging = Boolean.parseBoolean(parameters.getParameter(LibraryInitializationParameters.Key.LOGGING_ENABLED));
      LibraryLogger.setLoggingEnabled(enableLogging);
      LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[4] + getVersionInfo() + "");
      LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[1]);
      DownloadEventReporter.getInstance().setLibraryListener(libraryListener);
      DownloadEventReporter.getInstance().setLoginListener(loginListener);
      // pendingStart is passed here and cleared right after, so one request affects only one
      // start.
      LibraryServiceManager.getInstance().start(context, parameters, pendingStart);
      pendingStart = false;
      started = true;
      // For example, on a first start with libraryReady false, start returns here and does not
      // call onLibraryStarted; with libraryReady true it falls through and calls it at once.
      if (!DownloadEventReporter.libraryReady) {
        return;
      }
    }
    // Also reached directly when the session is already started and the service is running, so
    // repeat calls report started at once; libraryListener must be non-null.
    libraryListener.onLibraryStarted();
    pendingStart = false;

  }

  @Deprecated
  public synchronized void startMinimal(Context context, LibraryManager.LibraryListener libraryListener, LoginListener loginListener) {
    // Unlike start, this skips setup whenever started is true, without checking whether the
    // service has stopped.
    if (!started) {
      Context c = context.getApplicationContext();
      LibraryLogger.init(TAG);
      // If this stored flag is false, the method returns with nothing started and no listener
      // call.
      boolean isInitialized = PreferenceStore.getInstance(c).getBoolean(strings[0]);
      if (!isInitialized) {
        return;
      } else {
        // Uses parameters saved earlier in preferences instead of parameters from the caller.
        LibraryInitializationParameters parameters = PreferenceStore.getInstance(c).loadInitParameters(c);
        boolean enableLogging = Boolean.parseBoolean(parameters.getParameter(LibraryInitializationParameters.Key.LOGGING_ENABLED));
        LibraryLogger.setLoggingEnabled(enableLogging);
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[1]);
        DownloadEventReporter.getInstance().setLibraryListener(libraryListener);
        DownloadEventReporter.getInstance().setLoginListener(loginListener);
        LibraryServiceManager.getInstance().start(context, parameters, pendingStart);
        pendingStart = false;
        started = true;
        if (!DownloadEventReporter.libraryReady) {
          return;
        }
      }
    }
    libraryListener.onLibraryStarted();
    pendingStart = false;
  }

  /**
   * The error reaches listeners first, and only then does its code decide whether the whole
   * session stops.
   */
  public void reportError(QPError e) {
    DownloadEventReporter eventReporter = DownloadEventReporter.getInstance();
    eventReporter.notifyError(e);
    // Codes 1003, 1005, 1008, 2006 and 2007 stop the session with destroyAll true; any other code
    // only notifies.
    switch (e.getErrorCode()) {
      case 1003:
      case 1005:
      case 1008:
      case 2006:
      case 2007:
        stop(true);
        break;
      default:
        break;
    }
  }

  public synchronized void stop(boolean destroyAll) {
    boolean wasReady = DownloadEventReporter.libraryReady;
    LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[2] + destroyAll + "");
    EventReporter.getInstance().report(strings[3]);
    // With destroyAll false, stop only logs, reports and posts the stopped notice; nothing is torn
    // down.
    if (destroyAll) {
      this.started = false;
      LibraryServiceManager.getInstance().stop();
      LibraryServiceManager.getInstance().reset();
      DownloadEventReporter.getInstance().clear();
      DrmAgentManager.getInstance().releaseAgent();
      EventLoggerManager.stopEventReporting();
    }
    // Posted even when destroyAll is false; clear() above keeps the reporter's handler, so the
    // notice can still be posted after teardown.
    DownloadEventReporter.getInstance().notifyLibraryStopped();

    if (LibraryFlags.toggleReadyOnStop) {
      DownloadEventReporter.libraryReady = !wasReady;
    }
  }

  /**
   * Stops the library and forgets its components.
   */
  public void reset() {
    stop(true);
  }

  /**
   * Unlike isActive, this also requires that LibraryService does not report being stopped.
   */
  public boolean isRunning() {
    return started && !LibraryService.isStopped();
  }

  public static String getVersionInfo() {
    return LibraryServiceManager.getInstance().getVersion();
  }

  /**
   * Listeners hear about the new version first; a required update then raises error 1005, which is
   * in reportError's stop list, so the session ends with stop(true).
   */
  public void handleNewVersion(boolean mustUpdateToContinue, String releaseNotes, String latestVersionUrl) {
    DownloadEventReporter.getInstance().notifyNewVersion(mustUpdateToContinue, releaseNotes, latestVersionUrl);
    if (mustUpdateToContinue) {
      QPError newVersionRequiredError = QPErrorFactory.getQPErrorFromCode(1005);
      reportError(newVersionRequiredError);
    }
  }

  /**
   * Only sets the flag; it takes effect on the next start or startMinimal call that runs setup,
   * which passes it on and clears it.
   */
  public synchronized void requestPendingStart() {
    this.pendingStart = true;
  }

  public boolean isSecureDevice(Context context) {
    return DrmAgentManager.getInstance().isSecureDevice(context);
  }

  // Undoes the XOR masking of stored strings, using a key that repeats every five characters
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      // Index 6 gives 6 % 5 = 1, so mask 83; index 4 takes the default mask 118.
      switch (index % 5) {
        case 0:
          mask = 10;
          break;
        case 1:
          mask = 83;
          break;
        case 2:
          mask = 70;
          break;
        case 3:
          mask = 3;
          break;
        default:
          mask = 118;
          break;
      }
      chars[index] = (char) (mask ^ chars[index]);
    }
    return new String(chars).intern();
  }
}
