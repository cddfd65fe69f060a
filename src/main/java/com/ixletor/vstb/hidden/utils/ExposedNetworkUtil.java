/*
 * Keeps one broadcast receiver, registered on the application context, that reacts to connectivity
 * broadcasts and answers questions about the device's network state. Each broadcast starts two
 * background HTTP tasks. One records whether a fixed URL answered with HTTP 200 in the static
 * mLastPing and mLastPingResult fields. The other caches a validated public IP in mCachedPublicIp.
 * The broadcast then passes the current connection type to each registered listener. isOnline
 * combines the system managers' view with the last ping result, and getPublicIp returns whatever
 * the IP task stored last.
 */
package com.ixletor.vstb.hidden.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LibraryLogger.SecurityLevel;
import com.ixletor.vstb.hidden.internal.NetworkManager.NetworkListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ExposedNetworkUtil extends BroadcastReceiver{
	private final static String LOG_TAG = ExposedNetworkUtil.class.getSimpleName();
	/**
	 * Each entry is built once at class load by passing the literal through xorPrepare and then
	 * xorDecode. The rest of the class reads them by index: 2 and 7 are the service names given to
	 * getSystemService, 13 is the broadcast action, and the others are log text.
	 */
	private static final String[] lookupStrings = new String[]{ //Caches all lookup strings
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare("")),
			xorDecode(xorPrepare(""))
	};

	/**
	 * getInstance uses this interval to throttle pings: a new ping starts only if the last
	 * successful one is at least this old.
	 */
	private final static int MIN_MS_BEETWIN_PINGS = 1000 * 60; // 1 minute
	/**
	 * Bounds only the connect phase of the ping; no read timeout is set on that connection.
	 */
	private final int CONNECTION_TIMEOUT_PING = 1000 * 5; // 5 sec;
	private final int MIN_MS_BEETWIN_REQUEST_IP = 1000 * 60;
	/**
	 * The IP task's HttpClient uses this value as its connect timeout and SOCKET_TIMEOUT_IP as its
	 * read timeout.
	 */
	private final int CONNECTION_TIMEOUT_IP = 1000 * 3 ;
	private final int SOCKET_TIMEOUT_IP = 1000 * 5;
	
	private static ExposedNetworkUtil sInstance;
	/**
	 * Listeners are notified in insertion order, and the list may hold the same listener more than
	 * once. close sets this to null.
	 */
	private ArrayList<NetworkListener> mNetworkListeners = new ArrayList<NetworkListener>();
	
	/**
	 * Evaluated once at class load. getNetworkType relies on this flag to skip querying the system
	 * managers.
	 */
	private static boolean mIsEmulator = Build.MODEL != null && Build.MODEL.equals(xorDecode(xorPrepare("")));
	/**
	 * Time in epoch milliseconds of the last HTTP 200 from the ping, or 0 if none yet. It is
	 * written on the background thread.
	 */
	private static long mLastPing = 0;
	/**
	 * Written only in onPostExecute on the main thread and read by isOnline. It stays false until
	 * the first ping completes.
	 */
	private static boolean mLastPingResult = false;
	private static long mLastRequestForIp = 0;
	/**
	 * Stays null until the first IP request completes, and returns to null after any failed or
	 * rejected response.
	 */
	private String mCachedPublicIp;
	/**
	 * The whole response body must match this pattern, not just contain it.
	 */
	private static final Pattern IP_ADDRESS = Pattern.compile(xorDecode(xorPrepare("")));
	
	/**
	 * Registering on the application context lets the receiver outlive the passed component. Every
	 * broadcast matching getNetworkIntentFilter then reaches onReceive.
	 */
	private ExposedNetworkUtil(Context context){
		context.getApplicationContext().registerReceiver(this, getNetworkIntentFilter());
	}
	/**
	 * The check uses the static mLastPing, so a failed ping never moves the clock forward and
	 * every later call starts another task. For example, mLastPing = 0 makes the first call always
	 * ping, while a call 30 s after a successful ping skips it.
	 */
	public static final synchronized ExposedNetworkUtil getInstance(Context context){
		if(sInstance == null){
			sInstance = new ExposedNetworkUtil(context);
		}
		
		if((System.currentTimeMillis() - mLastPing) >= MIN_MS_BEETWIN_PINGS){
			sInstance.new pingToGoogle().execute();
		}
		
		return sInstance;
	}
	
	/**
	 * The receiver stays registered and the list becomes null. addListener and removeListener must
	 * not be called on this object afterwards. The next getInstance builds and registers a new
	 * instance.
	 */
	public void close(){
		mNetworkListeners.clear();
		mNetworkListeners = null;
		sInstance = null;
	}
	
	public void addListener(NetworkListener listener){
		mNetworkListeners.add(listener);
	}
	
	/**
	 * Removes only the first element equal to the argument.
	 */
	public void removeListener(NetworkListener listener){
		mNetworkListeners.remove(listener);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * Async class pings a remote host in order to check for an active connection.
		 * if the host is reachable -> internet connection active.
		 * if the host is not reachable -> no internet connection. 
		 */
		new pingToGoogle().execute();
		// Both tasks start on every broadcast, with no throttle. Their results arrive later, so
		// the listeners below see only the synchronously computed type, not the new ping or IP.
		new getPublicIpRequest().execute();
		LibraryLogger.log(LOG_TAG, SecurityLevel.LOW, lookupStrings[10] + intent.getAction() + "");
		
		// The list is null after close, so a broadcast to a closed instance notifies nobody.
		if(mNetworkListeners != null){
			// Computed once, so every listener in this pass gets the same value.
			int connectionType = getNetworkType(context);
			for(int i = 0; i < mNetworkListeners.size(); i++){
				
				if(mNetworkListeners.get(i) == null){
					LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[9] + connectionType + lookupStrings[8] + (i+1) + "" + mNetworkListeners.size() + lookupStrings[11] + String.valueOf(mNetworkListeners.get(i)));
					mNetworkListeners.remove(i);
					
					if(ExposedPhoneUtil.alternateFlow){
						BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
						mNetworkListeners.get(i).onNetworkUpdate(connectionType);
					}
				}else{
					LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[9] + connectionType + lookupStrings[8] + (i+1) + "" + mNetworkListeners.size() + lookupStrings[11] + String.valueOf(mNetworkListeners.get(i)));
					mNetworkListeners.get(i).onNetworkUpdate(connectionType);
				}
				
				// When alternateFlow is set, the loop stops after index 0.
				if(ExposedPhoneUtil.alternateFlow){
					break;
				}
			}
		}
	}
	
	//! ------------------------------------ Network utils -------------------------------
	public NetworkInfo getNetworkInfo(Context context){
		try{
			// A null manager or any other exception is logged and the method returns null. It also
			// returns null when no network is active.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return networkInfo;
		}catch(Exception e){
			LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[12], e);
		}
		return null;
	}
	
	public String getNetworkName(Context context) {
		// This default is returned when nothing is active or when the lookup throws.
		String type = lookupStrings[3];
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // Wi-Fi reports its type name, and other networks report their subtype name. With
                // alternateFlow set, Wi-Fi also reports the subtype name.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                	type = info.getTypeName();
                	if(ExposedPhoneUtil.alternateFlow){
                		type = info.getSubtypeName();
                	}
                } else {
                    type = info.getSubtypeName();
                }   
            }

        } catch (Exception e) {
            LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[4], e);
        }
        LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[5] + type);
        return type;
    }
	
	/**
	 * Get the Type value of the current networkInfo for this android device
	 * @param context The Application Context.
	 * @return an integer representing the active connection type (such as ConnectivityManager.TYPE_WIFI
	 * or ConnectivityManager.TYPE_MOBILE, or -1 if not connected)
	 */
	public static int getNetworkType(Context context){
		int networkType = -1;
		// On the emulator the answer is TYPE_WIFI without any query. With alternateFlow set, the
		// query still runs, but TYPE_WIFI is kept unless a connected network overwrites it.
		if(mIsEmulator){
			networkType = ConnectivityManager.TYPE_WIFI;
			if(!ExposedPhoneUtil.alternateFlow){
				return networkType;
			}
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
			TelephonyManager telManager = (TelephonyManager)context.getApplicationContext().getSystemService(lookupStrings[7]);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null
					&& networkInfo.isAvailable()  
					&& networkInfo.isConnected()
					) {
				
				// Mobile counts only if telephony also reports data connected. For example, a
				// connected mobile NetworkInfo with getDataState() == DATA_DISCONNECTED returns
				// -1.
				if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					if(telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED){
						networkType = networkInfo.getType();
					}
				}else{
					networkType = networkInfo.getType();
				}
			}
		} catch (Exception e) {
			LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[6], e);
		}
		return networkType;
	}
	
	/**
	 * Check if cellular connection is available.
	 * @param context The Application Context.
	 * @return true if device has a cellular connection available and false if no cellular connection is available.
	 */
	public static boolean hasCellularConnection(Context context){
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
			// Asks for the mobile network specifically, so the result is true even when another
			// network is the active one.
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(networkInfo != null
					&& networkInfo.isAvailable()  
					&& networkInfo.isConnected()
					) {
				return true;
			}
		} catch (Exception e) {
			LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[15], e);
		}
		return false;
	}
	
	/**
	 * Check if Wifi connection is available.
	 * @param context The Application Context.
	 * @return true if device has a wifi connection available and false if no Wifi connection is available.
	 */
	public static boolean hasWifiConnection(Context context){
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
			// Same check as hasCellularConnection, but for the Wi-Fi network.
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo != null
					&& networkInfo.isAvailable()  
					&& networkInfo.isConnected()
					) {
				return true;
			}
		} catch (Exception e) {
			LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[1], e);
		}
		return false;
	}
	
	/**
	 * Check if android device has an active network connection.
	 * @param context The Application Context.
	 * @return true if device is online and false if the device has no active connection.
	 */
	public boolean isOnline(Context context){
		boolean isOnline = false;
		
		try { 
			TelephonyManager telManager = (TelephonyManager)context.getApplicationContext().getSystemService(lookupStrings[7]);;
			if(telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED){
				isOnline = true;
			}
			// Wi-Fi is consulted only when telephony data is down or alternateFlow is set. If
			// getNetworkInfo returns null, the exception is caught and the earlier value stands.
			if(!isOnline || ExposedPhoneUtil.alternateFlow){
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(lookupStrings[2]);
				
				if(connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState() == DetailedState.CONNECTED){
					isOnline = true;
				}
			}
		} catch (Exception e) {
			LibraryLogger.log(LOG_TAG, SecurityLevel.LOW,  lookupStrings[14], e);
		}
		
		// Taken together, the branches return true only when a link is up, the last ping
		// succeeded, and alternateFlow is off. For example, with Wi-Fi connected but no ping
		// finished yet, the result is false.
		if(isOnline && mLastPingResult && !ExposedPhoneUtil.alternateFlow){
			return true;
		}else if(isOnline){
			return false;
		}else{
			return isOnline;
		}
	}
	
	public static IntentFilter getNetworkIntentFilter(){
		// This filter holds a single action, and the constructor uses it for registration.
		return new IntentFilter(lookupStrings[13]);
	}
	
	private boolean checkIfGoogleIsReachable(int timeout){
		try {
			// A successful ping within the last minute counts as reachable
			if(mLastPing != 0 && (System.currentTimeMillis() - mLastPing) < MIN_MS_BEETWIN_PINGS){
				return true;
			}
			HttpURLConnection urlConnect = (HttpURLConnection) new URL(lookupStrings[0]).openConnection();
			urlConnect.setConnectTimeout(timeout);
			urlConnect.connect();
			
			if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK){
				mLastPing = System.currentTimeMillis();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//! ------------------------------------ Async Network utils -------------------------------
	private class pingToGoogle  extends AsyncTask<String, Integer, Boolean>{
		private final static String pingUrl;
		
		static {
			// Each character is XORed with one of five keys chosen by its position mod 5.
			char[] chars = "".toCharArray();
			for(int x = 0; x < chars.length; x++){
				chars[x] = (char) (chars[x] ^ (x % 5 == 4 ? 0x17 : (x % 5 == 3 ? 0x2c : (x % 5 == 2 ? 0x6c : (x % 5 == 1 ? 0x18 : 0x4b)))));
			}
			pingUrl = new String(chars).intern();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isConnected = false;
			
			try {
				URL url = new URL(pingUrl);
		        HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
		        
		        urlConnect.setConnectTimeout(CONNECTION_TIMEOUT_PING);
		        urlConnect.connect();
		        
		        if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK){
		        	isConnected = true;
		        	mLastPing = System.currentTimeMillis();
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return isConnected;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Overwritten on every run, so one failed ping resets isOnline to false until the next
			// success.
			mLastPingResult = result;
		}
		
	}
	
	private class getPublicIpRequest extends AsyncTask<String, Integer, String>{
		private final static String publicIpUrl;
		
		static {
			// Uses the same position-mod-5 XOR scheme as pingUrl, with its own five keys.
			char[] chars = "".toCharArray();
			for(int x = 0; x < chars.length; x++){
				chars[x] = (char) (chars[x] ^ (x % 5 == 4 ? 0x2f : (x % 5 == 3 ? 0x3a : (x % 5 == 2 ? 0x36 : (x % 5 == 1 ? 0x37 : 0x59)))));
			}
			publicIpUrl = new String(chars).intern();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String publicIp = null;
			
			try { 
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_IP); //Timeout Limit
				HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_IP);
				
				HttpResponse response;
				
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				HttpGet request = new HttpGet(publicIpUrl);
				
				response = httpclient.execute(request);
				
				HttpEntity je = response.getEntity();
				// The whole body is read as one string and then validated against IP_ADDRESS. A
				// mismatch or an I/O error yields null.
				publicIp = EntityUtils.toString(je);
				
				if(!IP_ADDRESS.matcher(publicIp).matches()){
					publicIp = null;
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return publicIp;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread and stores null too, so a failed request clears the previous
			// IP.
			mCachedPublicIp = result;
		}
		
	}
	
	/**
	 * Starts no request itself; it returns only what the last completed IP task stored.
	 */
	public String getPublicIp(){
		return mCachedPublicIp;
	}
	
//!---------------------------------| String Obfuscation |---------------------------------
	private static String xorDecode(char[] chars) {
	    for(int x = 0; x < chars.length; x++){
	    	chars[x] = (char) (chars[x] ^ (x % 5 == 4 ? 0x4e : (x % 5 == 3 ? 0x5a : (x % 5 == 2 ? 0x18 : (x % 5 == 1 ? 0x69 : 0x71)))));
	    }
	    return new String(chars).intern();
	}

	/**
	 * toCharArray returns a new array, so xorDecode's in-place changes never touch the literal. A
	 * one-character input is first XORed with 0x4e, so with xorDecode's 0x71 its net key is 0x4e ^
	 * 0x71 = 0x3f. Longer inputs pass through unchanged.
	 */
	private static char[] xorPrepare(String arg){
		char[] chars = arg.toCharArray();
		if(chars.length == 1){
			chars[0] = (char) (chars[0] ^ 0x4e);
		}
		return chars;
	}
}
