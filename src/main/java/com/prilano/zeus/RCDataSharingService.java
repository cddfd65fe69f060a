/*
 * Bound service through which other apps read and write one shared login profile. Clients send
 * Messenger messages, and the nested handler applies them to the in-memory RCSharedLogin and
 * answers through each message's replyTo messenger. The profile is loaded from a serialized file
 * in the app's private files directory when the service is created. It is written back after every
 * set and again on destroy. On disk only the profile field is encrypted with RCAESCryptoUtils, so
 * loadCache decrypts after reading and saveCache encrypts before writing, both building the two
 * key strings from the key part fields in the same fixed order.
 */
package com.prilano.zeus;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The background service to handle interactions specific to {@link RCDataSharingManager}.
 * <p>
 * The data sharing service allows caching of state information shared among multiple apps on the
 * same device.
 * <p>
 * Elements of a data sharing service:
 * <p>
 * <li> The service must be declared in the manifest file of the owner app.
 * <li> The owner app must declare its permission to access the sharing service.
 * <li> The contents are cached on internal storage.
 * <p>
 * Clients intending to access this service must declare the same permission in their manifest file.
 * <p>
 * Data Sharing access protocol:
 * <p>
 * 1. client binds to server using the intent action defined in the bind() call. <br>
 * 2. server prepares connection and signal onServiceConnected(). <br>
 * 3. client sends a get/put command with connection request. <br>
 * 4. server replies with state information. <br>
 * <p>
 * 
 * @see RCDataSharingManager
 */
public final class RCDataSharingService extends Service {

    // message defines
    public static final int MSG_SET_LOGIN = 1;
    /**
     * These codes are matched against Message.what in IncomingHandler; any other value falls
     * through to Handler's default handling, and replies reuse MSG_SET_LOGIN as their code.
     */
    public static final int MSG_GET_LOGIN = 2;

    // data sharing service binder
    private final IBinder mBinder = new RCDataSharingBinder();
	
    // cache file name on device
    private static final String DATASHARE_FILE = "rcds.dat";

    // in memory cache
    private RCSharedLogin mLogin = new RCSharedLogin();

	// messenger for handling message callback
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	

    // parts of the cache encryption key
    private final String cryptoKeyPart1 = "KEY_PART_1";
    /**
     * The nine parts are read only by loadCache and saveCache, which join them in the same order
     * (4,3,5,1,2 and then 8,6,7,9); changing a value or that order would no longer reproduce the
     * key used for files written earlier.
     */
    private final String cryptoKeyPart2 = "KEY_PART_2";
    private final String cryptoKeyPart3 = "KEY_PART_3";
    private final String cryptoKeyPart4 = "KEY_PART_4";
    private final String cryptoKeyPart5 = "KEY_PART_5";
    private final String cryptoKeyPart6 = "KEY_PART_6";
    private final String cryptoKeyPart7 = "KEY_PART_7";
    private final String cryptoKeyPart8 = "KEY_PART_8";
    private final String cryptoKeyPart9 = "KEY_PART_9";
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RCLog.logPrivate("zeus.log.datasharing", "service onStartCommand");
        
        // START_REDELIVER_INTENT asks the system, if it kills the process while the service is
        // started, to recreate the service and deliver the last intent again.
        return START_REDELIVER_INTENT;
    }


    /*
     * Service connection request from client.
     */
    @Override
    public IBinder onBind(Intent intent) {
        RCLog.logPrivate("zeus.log.datasharing", "service onBind");

        // check permission
        if (checkCallingPermission(RCDataSharingManager.DATASHARE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            RCLog.logPrivate("zeus.log.datasharing", "permission granted");
        } else {
            RCLog.logPrivate("zeus.log.datasharing", "permission denied");
        }
        
        // return our messenger's binder
        return mMessenger.getBinder();
    }


    /**
     * Used to send messages to this service from other apps.
     * 
     * Message types:
     * <pre>
     * MSG_SET_LOGIN
     * MSG_GET_LOGIN
     * </pre>
     */
	class IncomingHandler extends Handler {
		
		/**
		 * The handler is constructed in a field initializer with no explicit Looper, so it runs on
		 * the looper of the thread that created the service, and messages from all clients are
		 * processed one at a time.
		 */
		@Override
		public void handleMessage(Message msg) {

            // take appropriate action based on message code
            switch (msg.what) {

                // Stores the profile string from the bundle and persists it. It then echoes the
                // stored value back so the client can see what was kept.
                case MSG_SET_LOGIN: {

                    RCLog.logPrivate("zeus.log.datasharing", "service: received MSG_SET_LOGIN");

                    // decode the message
                    Bundle data = msg.getData();

                    // Only when a bundle is present is the profile updated, saved and replied to;
                    // a bundle lacking the profile key still replaces the stored profile with
                    // null.
                    if (data != null) {

                        // extract profile from message data
                        mLogin.setUserProfile(data.getString("zeus.dsservice.profile"));

                        // save to cache
                        saveCache();
                        
                        RCLog.logPrivate("zeus.log.datasharing", "service: set profile=" + mLogin.getUserProfile());

                        // let the sender know we received the message
                        reply(msg.replyTo);
                    }

                } break;

                // A read does not touch the cache file; it just replies with whatever profile is
                // currently held in memory.
                case MSG_GET_LOGIN: {

                    RCLog.logPrivate("zeus.log.datasharing", "service: received MSG_GET_LOGIN");

                    // reply with shared login info
                    reply(msg.replyTo);

                } break;

                default:
                    // Handler's default handleMessage does nothing, so unknown codes get no reply.
                    super.handleMessage(msg);
            }
        }


        /**
         * Reply to the caller
         * 
         * @param replyTo
         *            Messenger
         */
		void reply(Messenger replyTo) {
			
			// Messages sent without replyTo get no answer, though a set still takes effect.
			if (replyTo != null) {
				
				// pack some data
				Bundle data = new Bundle();
				data.putString("zeus.dsservice.profile", mLogin.getUserProfile());
				// Both set and get requests are answered with MSG_SET_LOGIN, carrying the profile
				// under the same bundle key the client uses to send it.
				Message replyMsg = Message.obtain(null, MSG_SET_LOGIN);
				replyMsg.setData(data);
				
				try {
					
					// send fails with RemoteException if the client process has gone away; that is
					// caught below and only logged, so the service keeps running.
					replyTo.send(replyMsg);

					RCLog.logPrivate("zeus.log.datasharing", "service: reply get profile=" + mLogin.getUserProfile());
					
				} catch (RemoteException e) {
					RCLog.logPrivate("zeus.log.datasharing", "Unable to reply to client");
				}
			}
		}
	}
	

    @Override
    public void onCreate() {

        // super.onCreate runs first, then the cache is read, so mLogin holds the persisted profile
        // before any bound client's message can be handled.
        super.onCreate();

        RCLog.logPrivate("zeus.log.datasharing", "service onCreate");

        // load from cache
        loadCache();
    }


    @Override
    public void onDestroy() {
        // Saving again here writes the current in-memory profile even if an earlier save after a
        // set failed.
        RCLog.logPrivate("zeus.log.datasharing", "service onDestroy()");
        
        // save cache to storage
        saveCache();
    }
	

   /**
	 * Load from cache file.
	 */
	private void loadCache() {

		// cache file location
        File file = new File(getFilesDir() + "/" + DATASHARE_FILE);
        
        // Any failure, such as a missing file on first run, an unreadable stream or an unexpected
        // class, is caught and logged; a failure before the object is read leaves mLogin as it
        // was.
        try {
        	
        	// read the whole file to byte array
            byte[] data = RCFileUtil.readFileToByteArray(file);
            
            // de-serialize back to object
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream bis = new ObjectInputStream(bais);
            // The file holds one serialized RCSharedLogin whose profile field is cipher text.
            RCSharedLogin login = (RCSharedLogin) bis.readObject();
            mLogin = login.clone();
            
            // decrypt the protected fields
    		String keyPart1 = cryptoKeyPart4 + cryptoKeyPart3 + cryptoKeyPart5 + cryptoKeyPart1 + cryptoKeyPart2;
    		// The key halves must be joined exactly as in saveCache; the decrypted profile then
    		// replaces the cipher text carried over by the clone.
    		String keyPart2 = cryptoKeyPart8 + cryptoKeyPart6 + cryptoKeyPart7 + cryptoKeyPart9;
            mLogin.setUserProfile(RCAESCryptoUtils.decrypt(login.getUserProfile(), keyPart1, keyPart2));
            
            // clean up
            bis.close();
            
        } catch(Exception ex) {
            RCLog.logPrivate("zeus.log.datasharing", "Unable to load datasharing cache.", ex);
        }
    }


    /**
     * Save cache to file in application private storage, with the user profile encrypted.
     */
    private void saveCache() {
    	
		// cache file location
        File file = new File(getFilesDir() + "/" + DATASHARE_FILE);
        
        // Serialization happens fully in memory first, so nothing is written to the file until a
        // complete byte array exists.
        try {
        	
            // serialize login to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream bos = new ObjectOutputStream(baos);
            
            RCSharedLogin login = mLogin.clone();
            String keyPart1 = cryptoKeyPart4 + cryptoKeyPart3 + cryptoKeyPart5 + cryptoKeyPart1 + cryptoKeyPart2;
            String keyPart2 = cryptoKeyPart8 + cryptoKeyPart6 + cryptoKeyPart7 + cryptoKeyPart9;
            // The profile is encrypted from mLogin's own value and set on the clone, which is the
            // object that gets serialized; the key halves are joined in the same order loadCache
            // uses.
            login.setUserProfile(RCAESCryptoUtils.encrypt(mLogin.getUserProfile(), keyPart1, keyPart2));
            bos.writeObject(login);
            // flush pushes ObjectOutputStream's buffered bytes into baos; without it toByteArray
            // could return an incomplete stream.
            bos.flush();
            byte[] data = baos.toByteArray();
            
            // write the byte array to file
            RCFileUtil.writeByteArrayToFile(file, data, false);
            
            // clean up
            bos.close();
            
        } catch (Exception ex) {
            // Errors are only logged, so the set handler still replies after a failed save.
            RCLog.logPrivate("zeus.log.datasharing", "Unable to save datasharing cache.", ex);
        }
    }


    /**
     * In-process binding.
     */
    public class RCDataSharingBinder extends Binder {
        /**
         * Lets a caller in the same process that holds this binder reach the service object
         * directly and call its public methods.
         */
        public RCDataSharingService getService() {
            // return this instance of RCDataSharingService so clients can call public methods
            return RCDataSharingService.this;
        }
    }

}
