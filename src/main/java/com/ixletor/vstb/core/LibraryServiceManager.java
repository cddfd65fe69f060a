/*
 * Keeps one process-wide handle to the library's background service and gates calls into it with
 * the initialized flag. start() stores parameters and starts the service class they name;
 * startWorker() starts the request worker and a LibraryStartThread that fetches, records and
 * starts the session; enable() then opens the gate. Until enabled, requests fail, openVideo
 * returns an empty task and getters fall back to local values.
 */
package com.ixletor.vstb.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.SharedOpenVideoActionListener;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.drm.agent.DrmAgentManager;
import com.ixletor.vstb.impl.location.CancellableTask;
import com.ixletor.vstb.impl.location.RequestWorker;

import java.io.InputStream;
import java.util.HashMap;

public class LibraryServiceManager {

    private static LibraryServiceManager instance;
    private static final String[] strings;
    static final String TAG;
    volatile LibraryInitializationParameters parameters;
    /**
     * Assigned by LibraryStartThread; dereferenced whenever initialized is true, so enable() must
     * come after it is set.
     */
    volatile LibraryService session;
    /**
     * Volatile so a flag set on one thread is seen by the others that check it.
     */
    private volatile boolean initialized;
    RequestWorker serviceThread;
    /**
     * Cleared by LibraryStartThread after the service starts, so it applies to one start only.
     */
    volatile boolean pendingStart = false;

    // Decodes the obfuscated message strings with a repeating XOR key
    static {
        String[] encoded = { "", "", "", "", "", "" };
        int[] key = { 37, 111, 59, 1, 26 };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (key[position % 5] ^ chars[position]);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        TAG = LibraryServiceManager.class.getSimpleName();
    }

    private LibraryServiceManager() {
    }

    public static synchronized LibraryServiceManager getInstance() {
        if (instance == null) {
            instance = new LibraryServiceManager();
        }
        return instance;
    }

    public void start(Context context, LibraryInitializationParameters parameters, boolean pendingStart) {
        boolean debugEnabled = DownloadEventReporter.debugEnabled;
        this.parameters = parameters;
        this.pendingStart = pendingStart;
        // Uses the parameters stored just above; an unresolvable service class name throws before
        // startService.
        Intent intent = this.createServiceIntent(context);
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[2] + intent);
        context.startService(intent);
        if (debugEnabled) {
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }
    }

    public void stop() {
        // Read once so the check and uses see the same session; with none, stop does nothing.
        LibraryService session = this.session;
        if (session != null) {
            Intent intent = this.createServiceIntent(session.getApplicationContext());
            LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[3] + intent);
            session.getApplicationContext().stopService(intent);
        }
    }

    public void setParameters(LibraryInitializationParameters parameters) {
        this.parameters = parameters;
    }

    private Intent createServiceIntent(Context context) {
        // Loaded by reflection; a missing class is rethrown unchecked.
        String className = this.parameters.getParameter(LibraryInitializationParameters.Key.SERVICE_CLASS_NAME);
        Class<?> serviceClass;
        try {
            serviceClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return new Intent(context, serviceClass);
    }

    public void startWorker() {
        // Binds to the calling thread's Looper, so this must run on a thread that has one; it is
        // passed on to the service's start.
        Handler handler = new Handler();
        this.serviceThread = new RequestWorker(strings[1]);
        this.serviceThread.start();
        // The session stays null until this thread assigns it.
        new LibraryStartThread(this, handler).start();
    }

    void onServiceStopped() {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[4]);
        this.initialized = false;
        this.session = null;
        // Unlike disable(), this also shuts down the worker; null if startWorker never ran.
        if (this.serviceThread != null) {
            this.serviceThread.shutdown();
        }
    }

    /**
     * Forgets the service and stops the worker thread.
     */
    public void reset() {
        onServiceStopped();
    }

    public void enable() {
        // Only sets the flag; openVideo and getSessionId then dereference the session.
        this.initialized = true;
    }

    public void disable() {
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.LOW, strings[0]);
        this.initialized = false;
        this.session = null;
    }

    public LibraryService getSession() {
        return this.session;
    }

    public void submitRequest(BaseRequest request) {
        // Otherwise the request fails at once with GENERAL_LIBRARY_NOT_RUNNING.
        if (this.initialized && this.serviceThread != null) {
            this.serviceThread.submit(request);
            if (!DownloadEventReporter.debugEnabled) {
                return;
            }
        }
        request.fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), false);
    }

    public Cancellable openVideo(int id, boolean flag, HashMap<String, String> extras, Object context,
            SharedOpenVideoActionListener listener) {
        // Before enable, a new CancellableTask comes back and the listener is not passed on.
        return this.initialized ? this.session.openVideo(id, flag, extras, context, listener) : new CancellableTask();
    }

    public String getParameter(LibraryInitializationParameters.Key key) {
        // Before enable, answers from the parameters given to start or setParameters.
        return this.initialized ? this.session.getParameter(key) : this.parameters.getParameter(key);
    }

    public String getVersion() {
        String version;
        if (this.initialized) {
            version = LibraryService.getServiceName();
        } else {
            version = strings[5];
        }
        return version;
    }

    public void addStream(InputStream stream) {
        // Each stream setter here forwards to a different DrmAgentManager setter and ignores its
        // stream before enable; this one sets the WMDRM private key stream.
        if (this.initialized) {
            DrmAgentManager.getInstance().setWmdrmPrivateKeyStream(stream);
        }
    }

    public void removeStream(InputStream stream) {
        // Sets the WMDRM template certificate stream.
        if (this.initialized) {
            DrmAgentManager.getInstance().setWmdrmTemplateCertStream(stream);
        }
    }

    public void updateStream(InputStream stream) {
        // Sets the PlayReady private key stream.
        if (this.initialized) {
            DrmAgentManager.getInstance().setPlayReadyPrivateKeyStream(stream);
        }
    }

    public void replaceStream(InputStream stream) {
        // Sets the PlayReady certificate stream.
        if (this.initialized) {
            DrmAgentManager.getInstance().setPlayReadyCertificateStream(stream);
        }
    }

    public String getSessionId() {
        // Null before enable.
        return this.initialized ? this.session.getStoredValue() : null;
    }
}
