package com.prilano.zeus;

import android.os.AsyncTask;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps HTTP connector for REST calls.
 * 
 */
public final class RCRESTConnector {
    
    private RCHttpRequest   mHttpRequest;       // HTTP request to send
    private String          mMethod;            // method to perform (GET, POST, ...)
    private int             mHTTPStatus;        // http status response
    private String          mJSONString;        // JSON string from response
    private JSONObject      mJSONObject;        // JSON response object
    private RCCode          mErrorCode;         // proprietary error code, use RCCode.* to test
    private Exception       mException;         // JVM exception if any
    private RCRESTListener  mListener;          // notify when REST request is finished
    
    
    /**
     * @param httpRequest   HTTP request to send to the server
     */
    public RCRESTConnector(RCHttpRequest httpRequest) {

        mHttpRequest = httpRequest;
    }
    
    /**
     * @param listener  listener interface of this class, notify when REST request
     *                  is finished
     */
    public void setRESTListener(RCRESTListener listener) {

        mListener = listener;
    }
    
    /**
     * start connection process
     */
    public void connect() {

        new AsyncRESTConnect().execute();
    }
    
    /**
     * @return  the JSON object returned from the REST call
     */
    public JSONObject getJSONObject() {
        
        return mJSONObject;
    }
    
    /**
     * @return  the JSON object returned from the REST call as a string
     */
    public String getJSONString() {
        
        return mJSONString;
    }
    
    /**
     * @return  error code.  With HTTP status code in it.
     */
    public RCCode getErrorCode() {
        
        return mErrorCode;
    }
    
    /**
     * @return  Java/JVM Exception.  null if no exception
     */
    public Exception getException() {
        
        return mException;
    }
    
    /**
     * @return the HTTP status after REST connection is made
     */
    public int getHTTPStatus() {
        return mHTTPStatus;
    }

    /**
     * AsyncTask performing the REST request.
     */
    protected class AsyncRESTConnect extends AsyncTask<Void, Void, RCCode> {
        
        @Override
        protected RCCode doInBackground(Void... param) {
            
            RCCode errorCode = RCCode.UNKNOWN;

            try {

                // start connection
                HttpClient httpclient = RCNetwork.createHttpClient();
                HttpResponse response = httpclient.execute(mHttpRequest.getHttpRequest());
                mHTTPStatus = response.getStatusLine().getStatusCode();

                if (mHTTPStatus == HttpStatus.SC_OK) {
                    
                    // parse json object
                    String jstr = EntityUtils.toString(response.getEntity(), "UTF-8");
                    mJSONString = jstr;
                    JSONObject jobj = new JSONObject(jstr);
                    mJSONObject = jobj;

                    // success
                    errorCode = RCCode.SUCCESS;
                }
                // http error, set code to unknown but with http status in it 
                else {
                    
                    errorCode = RCCode.UNKNOWN;
                    errorCode.setExtraCode(mHTTPStatus);
                }
            }
            catch (SocketException se) {
                
                mException = se;
                errorCode = RCCode.NSURLErrorCannotConnectToHost;
            }
            catch (UnknownHostException uhe) {

                mException = uhe;
                errorCode = RCCode.NSURLErrorCannotConnectToHost;
            }
            catch (ConnectTimeoutException ctoe) {

                mException = ctoe;
                errorCode = RCCode.NSURLErrorTimedOut;
            }
            catch (SocketTimeoutException stoe) {
                
                mException = stoe;
                errorCode = RCCode.NSURLErrorTimedOut;
            }
            catch (JSONException je) {
                
                mException = je;
                errorCode = RCCode.JSON_ERROR;
            }
            catch (IllegalArgumentException ia) {
                
                mException  = ia;
                errorCode   = RCCode.NSURLErrorBadURL;
            }
            catch (Exception ex) {
                // exception when connection

                mException = ex;
                errorCode = RCCode.UNKNOWN;
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(RCCode errorCode) {
            
            // store error in memory
            mErrorCode = errorCode;
            
            if (mException != null) {
                RCLog.logPrivate("zeus.log.network", mException.getMessage());
            }
            
            // notify
            if (mListener != null)
                mListener.onRESTRequestFinished(RCRESTConnector.this);
        }
    }
    
    /**
     * set up SSL (HTTPS) connection.  The connection set up includes SSL connection 
     * and HostNameVerifier
     * 
     * @param conn          the HTTPS URL connection.  This method will change the connection object in the SSL and 
     *                      HostNameVerifier settings.
     * @param bAllowUntrustedCA  whether certificates from untrusted CAs are accepted; the host name is
     *                           still checked against the certificate
     */
    public static void setupSSLConnection(HttpsURLConnection conn, boolean bAllowUntrustedCA) {
        
        // create trust manager
        TrustManager trustAllCerts[] = new TrustManager[] { new X509TrustManager() {
            
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        
            public void checkClientTrusted(X509Certificate[] certs, String authType) {}

            public void checkServerTrusted(X509Certificate[] certs, String authType) {}
            
        } };

        // create host verifier
        HostnameVerifier hv = new HostnameVerifier() {

            public boolean verify(String urlHostName, SSLSession session) {

                return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(urlHostName, session);
            }
        };
        
        try {
            
            // SSL connection
            if (bAllowUntrustedCA) {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                conn.setSSLSocketFactory(sc.getSocketFactory());

                // host connection
                conn.setHostnameVerifier(hv);
            }

        }
        catch (Exception e) {}
    }
}
