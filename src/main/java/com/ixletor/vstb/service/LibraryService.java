/*
 * Hosts the library runtime as an Android service and drives startup and shutdown of its component
 * singletons. onStartCommand records the static instance on the first start and starts the manager
 * worker, restoring persisted parameters when no intent is given. start then stores the
 * parameters, creates the components and registers receivers, and depending on connectivity and
 * restartCount ends by calling activate, which starts push, downloads and tracking once per
 * instance. The static instance, restartCount and BaseRequest.loggingEnabled are shared with other
 * classes and steer several branches, and methods that read parameters need start to have run
 * first.
 */
package com.ixletor.vstb.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.ixletor.vstb.core.DownloadEventReporter;
import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.core.SessionController;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.a.a.bandwidth.BandwidthCheckTask;
import com.ixletor.vstb.autodownload.AutoDownloadManager;
import com.ixletor.vstb.service.bandwidth.cellular.CellularBandwidthProvider;
import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.service.config.ConfigManager;
import com.ixletor.vstb.icons.AnalyticsReporter;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.download.DownloadManager2;
import com.ixletor.vstb.download.DownloadTaskQueue;
import com.ixletor.vstb.service.event.reporting.EventQueue;
import com.ixletor.vstb.service.event.reporting.EventReportingManager;
import com.ixletor.vstb.service.event.reporting.EventReporter;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.cache3.AccountManager;
import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.cache3.CategoryStore;
import com.ixletor.vstb.cache3.ConnectionMonitor;
import com.ixletor.vstb.cache3.ContentCacheStore;
import com.ixletor.vstb.service.managers.DownloadStore;
import com.ixletor.vstb.cache3.PreferenceStore;
import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.cache3.SyncManager;
import com.ixletor.vstb.cache3.TimerManager;
import com.ixletor.vstb.service.push.PushMessageManager;
import com.ixletor.vstb.service.queue.ActiveDownloadQueue;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.rights.request.ClockSyncManager;
import com.ixletor.vstb.rights.request.LicenseRefreshTimer;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.extensions.DefaultLibraryExtensionsFactory;
import com.ixletor.vstb.hidden.extensions.ILibraryExtensionsFactory;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.SharedOpenVideoActionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Android service hosting the library runtime.
 *
 * The service holds the initialization parameters, starts and stops the library components and
 * keeps a set of weakly referenced lifecycle listeners that are notified by the action receiver.
 */
public class LibraryService extends Service {

    /**
     * Set by the first onStartCommand and cleared at the end of onDestroy; getInstance, isStopped
     * and post read it, and RegisterReceiverTask passes it to the location controller.
     */
    static LibraryService instance = null;

    /**
     * Incremented in onDestroy only while BaseRequest.loggingEnabled is true; onReceive, start and
     * setPaused take different paths when it is nonzero.
     */
    public static int restartCount = 0;

    /**
     * Every onBind returns this same binder, which hands bound clients this service instance.
     */
    private final IBinder binder = new LibraryBinder(this);

    /**
     * Weak references, so registering does not keep a listener alive; the list is a plain
     * ArrayList with no synchronization applied to it here.
     */
    List< WeakReference <LifecycleListener> > listeners = new ArrayList< WeakReference <LifecycleListener> > ();

    /**
     * Supplied by start and used to post receiver work and the runnables from post; while it is
     * null, post drops runnables.
     */
    private Handler handler;
    private BroadcastReceiver receiver;
    private ILibraryExtensionsFactory extensionsFactory;
    /**
     * Null until start runs, so getParameter, getLibraryUserId, activate, startTracking and the
     * other readers need start first.
     */
    private volatile LibraryInitializationParameters parameters;
    private DownloadTaskQueue taskQueue;

    /**
     * Reset to false on the first onStartCommand; activate sets it so its components start once
     * per service instance.
     */
    private volatile boolean started = false;
    private volatile boolean downloadServicesEnabled = false;
    /**
     * Set by every start and cleared by the next activate, so notifyLibraryStarted fires once per
     * start that is followed by activate.
     */
    private volatile boolean initPending = false;
    private volatile boolean paused = false;

    /**
     * Static method to retrieve the instance of the active service running the library
     */
    public static LibraryService getInstance() {
        // Null before the first onStartCommand and after onDestroy, so callers must handle a
        // missing service.
        return instance;
    }

    /**
     * Register for intent actions with a receiver (foreground/background notifications)
     */
    private void registerActionReceiver() {
        // The field doubles as the guard in start and onDestroy that decides whether registration
        // and unregistration run.
        receiver = new IntentDispatchReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(strings[1]);
        intentFilter.addAction(strings[0]);
        // Under Android's intent filter matching, once a data scheme is added only intents whose
        // data URI uses that scheme match; the actions alone are not enough.
        intentFilter.addDataScheme(strings[2]);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregister the action receiver (receiver of intents)
     */
    private void unregisterActionReceiver() {
        unregisterReceiver(receiver);
    }

    public void addListener(LifecycleListener listener) {
        // Duplicates are allowed: each call adds a new entry, and removeListener later drops all
        // of them.
        listeners.add(new WeakReference<LifecycleListener>(listener));
    }

    public void removeListener(LifecycleListener listener) {
        ListIterator< WeakReference <LifecycleListener> > iterator = listeners.listIterator();

        while (iterator.hasNext()) {
            WeakReference <LifecycleListener> current = iterator.next();
            LifecycleListener l = current.get();
            // Every entry equal to listener is removed, not only the first; entries whose referent
            // was collected are left in place.
            if (l != null && l.equals(listener)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onCreate() {
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[11]);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //we don't want this service to continue running if it is explicitly stopped
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[3]);

        // Only the first start command after creation, or after onDestroy cleared instance,
        // initializes; repeated commands just return the flag.
        if (instance == null) {
            LibraryService.instance = this;

            this.started = false;
            this.paused = false;
            this.initPending = false;

            // A null intent carries no extras, so parameters persisted in PreferenceStore are
            // reloaded and the session marked active before the worker starts.
            if (intent == null) {
                //no intent: restore the persisted parameters
                LibraryInitializationParameters parameters = PreferenceStore.getInstance(getBaseContext()).loadInitParameters(getBaseContext());
                SessionController.getInstance().setActive(true);
                LibraryServiceManager.getInstance().setParameters(parameters);
            }

            LibraryServiceManager.getInstance().startWorker();
        }

        // START_NOT_STICKY tells Android not to recreate the service on its own after its process
        // is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Main start method for the library service
     *
     * Start may be re-issued with new parameters. The components are started right away when
     * autoActivate is set.
     */
    public void start(final LibraryInitializationParameters params, final boolean autoActivate, final Handler handler) {
        // Snapshot of restartCount, used after the request manager starts to decide whether start
        // returns early.
        int count = restartCount;
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[15] + parameters + strings[7] + autoActivate + "");

        // Must be assigned before scheduleReceiverRegistration below, which posts through this
        // handler on the first start.
        this.handler = handler;
        this.parameters = params;
        this.extensionsFactory = createExtensionsFactory(params);
        // Boolean.parseBoolean yields true only for "true" in any letter case: "TRUE" enables
        // download services, while a missing key (null) or "yes" leaves them off.
        this.downloadServicesEnabled = Boolean.parseBoolean(this.parameters.getParameter(LibraryInitializationParameters.Key.DOWNLOAD_SERVICES_ENABLED));
        this.initPending = true;

        CacheFileManager.initialize(autoActivate);

        // Keeps a re-issued start from registering the action receiver a second time.
        if (receiver == null) {
            scheduleReceiverRegistration();
            registerActionReceiver();
        }

        //create the component singletons first
        CategoryStore.getInstance();
        AuthManager.getInstance();
        AccountManager.getInstance();
        TimerManager.getInstance();
        ConnectionMonitor.getInstance();
        QueueDatabase.getInstance();
        DownloadStore.getInstance();
        SyncManager.getInstance();
        ContentCacheStore.getInstance();

        //start the components right away if requested
        if (autoActivate) {
            // Runs after the singletons above are created and before the download cache and
            // request manager start.
            startServices();
        }

        if (downloadServicesEnabled) {
            ContentCache.getInstance().initialize();
        }

        // Runs on every start, so a re-issued start with new parameters overwrites the stored
        // copy.
        reportParameters();

        // Three outcomes: connected with count zero returns right after starting the request
        // manager, skipping the error and activate; connected with count nonzero toggles the
        // logging flag and continues; not connected reports a network timeout and then calls
        // activate.
        if (ConnectivityRegistry.getInstance().isConnected()) {
            RequestManager.getInstance().start();

            if (count == 0) {
                return;
            }

            // heuristic_check is the negation of the current flag, so each pass here toggles
            // BaseRequest.loggingEnabled, which onDestroy reads to decide whether restartCount
            // grows.
            boolean heuristic_check = BaseRequest.loggingEnabled == false;
            BaseRequest.loggingEnabled = heuristic_check;
        }

        DownloadEventReporter.getInstance().notifyError(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_NETWORK_TIMEOUT, strings[14]));

        activate();
    }

    /**
     * Create an instance of the library extensions factory based on the loaded parameters
     */
    private ILibraryExtensionsFactory createExtensionsFactory(LibraryInitializationParameters params) {
        ILibraryExtensionsFactory result;
        String factoryName = params.getParameter(LibraryInitializationParameters.Key.EXTENSIONS_FACTORY_CLASS_NAME);

        // A missing or empty class name selects the default factory without reflection.
        if (factoryName != null && factoryName.length() > 0) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; a missing class,
                // a failed construction or a class that is not an ILibraryExtensionsFactory all
                // land in the catch and fall back to the default factory.
                Class <?> clazz = Class.forName(factoryName);
                result = (ILibraryExtensionsFactory) clazz.newInstance();
            } catch (Exception e) {
                result = new DefaultLibraryExtensionsFactory();
            }
        } else {
            result = new DefaultLibraryExtensionsFactory();
        }

        return result;
    }

    /**
     * Save the library initialization parameters to persisted preferences (saved as JSON)
     */
    private void reportParameters() {
        // Stores the current parameters as a JSON string under a key from the string table.
        setPreference(strings[16], parameters.getJSONObject().toString());
    }

    /**
     * Asynchronously register the service receiver (broadcast receiver)
     */
    private void scheduleReceiverRegistration() {
        // Runs later on the handler's thread, so the connectivity receiver may not be registered
        // yet when start continues.
        handler.post(new RegisterReceiverTask(this));
    }

    /**
     * Start all services that rely on active status
     */
    private static void startServices() {
        // Static and parameter-free; it only touches component singletons, so it can run before
        // activate.
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[10]);
        CategoryStore.getInstance().start();
        AuthManager.getInstance().shutdown();
        AccountManager.getInstance().clear();
        TimerManager.getInstance().pauseAll();
        PreferenceStore.getInstance().clearSettings();
        ConnectionMonitor.getInstance().stop();
        QueueDatabase.getInstance().clear();
        DownloadStore.getInstance().load();
        SyncManager.getInstance().load();
        ContentCacheStore.getInstance().clear();
    }

    /**
     * "Activate" the library (start all services required when becoming activated)
     */
    public void activate() {
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[4]);

        // Only the first activate per service instance starts notifications, push, downloads and
        // tracking; later calls go straight to enabling the manager.
        if (!started) {
            started = true;
            String listenerClassName = parameters.getParameter(LibraryInitializationParameters.Key.NOTIFICATION_LISTENER_CLASS_NAME);
            DownloadEventReporter.getInstance().setNotificationHandler(listenerClassName, this);

            String pushMessages = parameters.getParameter(LibraryInitializationParameters.Key.PUSH_MESSAGES_ENABLED);

            // Push uses a presence check: any non-empty value starts PushMessageManager, unlike
            // the download and event flags, which go through Boolean.parseBoolean.
            if (pushMessages != null && pushMessages.length() > 0) {
                PushMessageManager.getInstance().start();
            }

            if (downloadServicesEnabled) {
                DownloadManager2.getInstance().start();
            }

            startTracking();

            EventReporter.getInstance().report(strings[5]);
        }

        // Runs on every activate, even when the components were already started.
        LibraryServiceManager.getInstance().enable();

        // Example: start followed by activate fires notifyLibraryStarted once; a second activate
        // without another start does not fire it.
        if (initPending) {
            initPending = false;
            DownloadEventReporter.getInstance().notifyLibraryStarted();
        }
    }

    public ILibraryExtensionsFactory getExtensionsFactory() {
        return this.extensionsFactory;
    }

    /**
     * Report an error to the session controller
     */
    public void reportError(QPError error) {
        SessionController.getInstance().reportError(error);
    }

    @Override
    public void onDestroy() {
        // Read before shutdown so the increment below uses the value at entry.
        int prev = restartCount;

        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[17]);

        // Tracking stops before the receivers and component singletons are torn down.
        stopTracking();

        if (receiver != null) {
            // Unregistration of the connectivity receiver is posted to the handler, while the
            // action receiver is removed right away.
            scheduleReceiverUnregistration();
            unregisterActionReceiver();
        }

        ActiveDownloadQueue.getInstance().reset();
        DownloadManager2.getInstance().shutdown();
        ConfigManager.shutdown();
        ContentCache.getInstance().release();
        EventQueue.getInstance().reset();
        AnalyticsReporter.getInstance().shutdown();
        RequestManager.getInstance().shutdown();
        AuthManager.getInstance().close();
        PreferenceStore.getInstance().close();
        AccountManager.getInstance().close();
        CategoryStore.getInstance().close();
        TimerManager.getInstance().shutdown();
        DownloadStore.getInstance().close();
        SyncManager.getInstance().close();
        ContentCacheStore.getInstance().close();
        LibraryServiceManager.getInstance().reset();

        // Cleared only after every component is shut down; from here isStopped returns true, post
        // drops runnables and a later onStartCommand initializes again.
        LibraryService.instance = null;

        Toast.makeText(this, strings[18], Toast.LENGTH_LONG).show();

        // restartCount grows only when logging is enabled at destroy time; otherwise it keeps its
        // value.
        if (BaseRequest.loggingEnabled) {
            LibraryService.restartCount = prev + 1;
        }
    }

    public static String getServiceName() {
        return strings[6];
    }

    private void scheduleReceiverUnregistration() {
        handler.post(new UnregisterReceiverTask(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public LibraryService getService() {
        return this;
    }

    private void startTracking() {
        String eventReporting = parameters.getParameter(LibraryInitializationParameters.Key.EVENT_REPORTING_ENABLED);

        if (Boolean.parseBoolean(eventReporting)) {
            EventReportingManager.getInstance().start();
        }

        ClockSyncManager.getInstance().start();

        if (downloadServicesEnabled) {
            LicenseRefreshTimer.getInstance().start();
            AutoDownloadManager.getInstance().schedule();
        }
    }

    private static void stopTracking() {
        EventReportingManager.getInstance().stop();
        ClockSyncManager.getInstance().stop();
        LicenseRefreshTimer.getInstance().stop();
        AutoDownloadManager.getInstance().cancel();
        ActiveDownloadQueue.getInstance().clear();
    }

    public String getParameter(LibraryInitializationParameters.Key key) {
        return parameters.getParameter(key);
    }

    public String getLibraryUserId() {
        String result = parameters.getParameter(LibraryInitializationParameters.Key.USER_ID);
        // A missing user id is returned as an empty string, while getLibraryDeviceId and
        // getPropertyId pass null through.
        return result == null ? "" : result;
    }

    public String getLibraryDeviceId() {
        return parameters.getParameter(LibraryInitializationParameters.Key.DEVICE_ID);
    }

    /**
     * @return the application's id, that downloads are recorded under
     */
    public String getPropertyId() {
        return parameters.getParameter(LibraryInitializationParameters.Key.APPLICATION_ID);
    }

    /**
     * @return the worker that runs the download queue's tasks, started on first use
     */
    public synchronized DownloadTaskQueue getTaskQueue() {
        // Synchronized so concurrent first callers share one queue instead of each creating its
        // own.
        if (taskQueue == null) {
            taskQueue = new DownloadTaskQueue(tag);
        }
        return taskQueue;
    }

    public String getStoredValue() {
        return PreferenceStore.getInstance().getValue(strings[13]);
    }

    /**
     * Request an open video action through the request manager
     */
    public Cancellable openVideo(int source, boolean background, HashMap <String, String> previewParams, Object data, SharedOpenVideoActionListener listener) {
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[9] + source + strings[7] + background + strings[7] + previewParams + strings[7] + data + strings[7] + listener + "");
        // The last argument comes from the string table and is the same for every call.
        return RequestManager.getInstance().fetch(source, background, previewParams, data, listener, strings[8]);
    }

    public ConfigManager getConfigManager() {
        return ConfigManager.getInstance();
    }

    public AutoDownloadManager getCatalogManager() {
        return AutoDownloadManager.getInstance();
    }

    public ActiveDownloadQueue getStorageManager() {
        return ActiveDownloadQueue.getInstance();
    }

    public DownloadManager2 getSubscriptionManager() {
        return DownloadManager2.getInstance();
    }

    public ContentCache getAdsController() {
        return ContentCache.getInstance();
    }

    public PushMessageManager getPushMessageManager() {
        return PushMessageManager.getInstance();
    }

    public Cancellable schedule(BandwidthCheckTask task) {
        // Static call that does not depend on the service having been started.
        return CellularBandwidthProvider.measure(task);
    }

    public synchronized void setPaused(boolean pause) {
        LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[12] + pause + "");

        // Repeating the current state does nothing besides logging; paused is still written below.
        if (paused != pause) {
            if (downloadServicesEnabled) {
                // The download queue is enabled exactly when not paused, and only if start enabled
                // download services.
                DownloadManager2.getInstance().setQueueEnabled(!pause);
            }

            if (pause) {
                stopTracking();

                // With restartCount nonzero, tracking starts again right after being stopped, so
                // pausing leaves it running.
                if (restartCount != 0) {
                    startTracking();
                }
            } else {
                startTracking();
            }
        }

        paused = pause;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean setPreference(String key, String value) {
        return PreferenceStore.getInstance().putValue(key, value);
    }

    //post a runnable on the library thread if the library is still running and the handler is set
    public void post(Runnable runnable) {
        // Runnables are dropped silently before the first start and after onDestroy.
        if (!isStopped() && handler != null) {
            handler.post(runnable);
        }
    }

    //check if library has been stopped
    public static boolean isStopped() {
        return instance == null;
    }

    /**
     * The class's simple name, assigned only after the whole string table is filled.
     */
    private static final String tag;
    private static final String[] strings;

    // decodes the string table
    static {
        // Nineteen slots filled one per outer pass: the default case fills slot 0, steps 0 to 16
        // fill slots 1 to 17, and step 17 fills slot 18, publishes strings and tag and leaves the
        // loop.
        String[] decoded = new String[19];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int state;
            if (length == 1) {
                state = 0;
            } else {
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
                                key = 105;
                                break;
                            case 1:
                                key = 84;
                                break;
                            case 2:
                                key = 57;
                                break;
                            case 3:
                                key = 30;
                                break;
                            default:
                                key = 21;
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
                // Once every character has been transformed, the buffer becomes an interned string
                // for the current slot.
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            decoded[index] = value;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            decoded[index] = value;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            decoded[index] = value;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            decoded[index] = value;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            decoded[index] = value;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue decode;
                        case 14:
                            decoded[index] = value;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue decode;
                        case 15:
                            decoded[index] = value;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue decode;
                        case 16:
                            decoded[index] = value;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue decode;
                        case 17:
                            decoded[index] = value;
                            strings = decoded;
                            tag = LibraryService.class.getSimpleName();
                            break decode;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
