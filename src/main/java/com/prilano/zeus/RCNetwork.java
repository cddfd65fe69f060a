/*
 * Builds the GET requests for the account service: sign-in, sign-out, profile, PIN request and
 * validation, account lookup and linking, and session check. It also supplies their URLs, an HTTP
 * client factory and small status and connectivity helpers. Every request builder first checks the
 * app's package name through RCSecUtil and returns null if that fails. It then adds the API key as
 * parameter "k" and logs the URL with the key cut down by getKeyForComment. The API key is
 * assembled by instKey from member names found on RCSKManager by reflection. It is cached in
 * process-wide static state only in encrypted form, which getAPIKey decrypts on each later call.
 */
package com.prilano.zeus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

final class RCNetwork {

    /**
     * Segments combined into the AES key, the AES IV and the XOR key
     * used to protect the API key.
     */
    private static final String SEGMENT_1 = "4290757583";
    private static final String SEGMENT_2 = "4307218";
    private static final String SEGMENT_3 = "979387168";
    private static final String SEGMENT_4 = "873";
    private static final String SEGMENT_5 = "9347178";
    private static final String SEGMENT_6 = "319";
    private static final String SEGMENT_7 = "281";
    private static final String SEGMENT_8 = "870469";
    private static final String SEGMENT_9 = "55459329";
    private static final String SEGMENT_10 = "449";
    private static final String SEGMENT_11 = "102";
    private static final String SEGMENT_12 = "3479640259";
    private static final String SEGMENT_13 = "6890529";
    private static final String SEGMENT_14 = "617";
    private static final String SEGMENT_15 = "2011526578";

    /**
     * Read by the no-argument createHttpClient at each call, so changing it affects only clients
     * created afterwards.
     */
    private static boolean sbAllowUntrustedCA = false;

    public static String sAppLinkingQAHost = "http://qa.provider.example:7890/zeus/api/v2/datashare/config";

    /**
     * Exposes the 30000 ms connect timeout that createHttpClient applies.
     */
    public static int getConnectionTimeOutMillis() {
        return CONNECTION_TIMEOUT;
    }

    public static void allowUntrustCertificate(boolean bAllow) {
        sbAllowUntrustedCA = bAllow;
    }

    public static boolean isAllowUntrustCertificate() {
        return sbAllowUntrustedCA;
    }

    
    /**
     * HTTP methods
     */
    public enum Method {
        GET, POST
    }

    public final static String kHttpMethod     = "GET";
    public final static String kScheme         = "MIP";

    /**
     * The connection timeout bounds establishing a connection and the socket timeout bounds each
     * wait for data; both are 30 seconds.
     */
    private final static int CONNECTION_TIMEOUT = 30000;
    private final static int SOCKET_TIMEOUT = 30000;

    public final static String KEY_ERROR_CODE   = "errorCode";

    /**
     * Process-wide cache of the encrypted API key; null or empty means the next getAPIKey builds
     * the key again.
     */
    private static String sAPIKey = null;


    /*
     * The sign-in request
     */
    public static RCHttpRequest createSignInRequest(Context context,
            String username, String password) {

        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        // Sign-in uses the versioned API path under the base URL, not the "/v1/" path that most
        // other builders use.
        String url = getSignInURL(context);
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("email", username);
        request.addParameter("password", password);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network",
                "sign-in request: url=" + url +
                "?email=" + username + "&password=********" + "&k=" + getKeyForComment(key));
        return request;
    }

    /*
     * The sign-out request
     */
    public static RCHttpRequest createSignOutRequest(Context context, String sidh) {

        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "signout";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "sign-out request: url=" + url +
                "?sidh=" + sidh + "&k=" + getKeyForComment(key));
        return request;
    }

    /*
     * The user profile request
     */
    public static RCHttpRequest createUserProfileRequest(Context context, String sidh) {

        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "userservice";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "user profile request: url=" + url + "?sidh="
                + sidh + "&k=" + getKeyForComment(key));
        return request;
    }

    /**
     * The request PIN request.
     *
     * @param context   is the application context.
     * @param phoneNumber is the phone number in format XXXYYYZZZZ.
     * @param lang is the parameter indicates the language used.
     * @return the request, or null if the package name cannot be validated.
     */
    public static RCHttpRequest createRequestPINRequest(Context context, String sidh,
            String phoneNumber, String lang)
    {
        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "pin";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("ctn", phoneNumber);
        request.addParameter("lang", lang);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "request PIN request: url=" + url + "?ctn=" +
                phoneNumber + "&lang=" + lang + "&sidh=" + sidh + "&k=" + getKeyForComment(key));
        return request;
    }

    public static RCHttpRequest createVerifyPINRequest(Context context, String sidh, String pin) {
        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "pin/validate";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("code", pin);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "verify pin request: url=" + url + "?code="
                + pin + "&sidh=" + sidh + "&k=" + getKeyForComment(key));
        return request;

    }

    /*
     * Compose link account exists request.
     */
    public static RCHttpRequest createCheckAccountPINRequest(Context context, String sidh,
            String account)
    {
        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "whois";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("account", account);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "check account pin request: url=" +
                url +
                "?account=" + account +
                "&sidh=" + sidh +
                "&k=" + getKeyForComment(key));
        return request;
    }

    /**
     * Compose the account linking request.
     *
     * @param context the application context.
     * @param account the account identifier.
     * @return the request, or null if the package name cannot be validated.
     */
    public static RCHttpRequest createLinkAccountRequest(Context context, String sidh,
            String account, String postal, String pin)
    {
        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getLinkAccountURL(context);
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("account", account);
        request.addParameter("postal", postal);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        request.addParameter("firstname", "test");
        request.addParameter("lastname", "test");
        RCLog.logPrivate("zeus.log.network", "account linking request: url=" + url +
                "?account=" + account +
                "&postal=" + postal +
                "&sidh=" + sidh +
                "&k=" + getKeyForComment(key) +
                "&firstname=test&lastname=test");
        return request;

    }

    public static RCHttpRequest createValidateSIDHRequest(Context context, String sidh,
            String ctn) {
        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return null;

        String url = getServerURL(context) + "security/verify";
        String key = getAPIKey(context);
        RCHttpRequest request = new RCHttpRequest("GET", url);
        request.addParameter("ctn", ctn);
        request.addParameter("sidh", sidh);
        request.addParameter("k", key);
        RCLog.logPrivate("zeus.log.network", "validate SIDH request: url=" + url +
                "?ctn=" + ctn + "&sidh=" + sidh + "&k=" + getKeyForComment(key));
        return request;
    }

    /**
     * Returns an empty string when the package check fails, so every URL built from it loses its
     * host; getServerURL, for example, then yields just "/v1/".
     */
    public static String getServerBaseURL(Context context) {

        // try to validate package name and signature
        if (!RCSecUtil.checkPackageName(context.getPackageName()))
            return "";

        return "https://account.provider.example/zeus";
    }

    public static String getQAServerHost(Context context) {
        return "http://qa.provider.example:7890";
    }

    /**
     * Builders append a path to this, such as "signout" or "pin/validate".
     */
    public static String getServerURL(Context context) {
        return getServerBaseURL(context) + "/v1/";
    }

    public static String getSignInURL(Context context) {
        return getServerBaseURL(context) + "/api/v2/signin";
    }

    public static String getLinkAccountURL(Context context) {
        return getServerBaseURL(context) + "/api/v2/link";
    }
    
    public static String getCreateUserURL(Context context) {
        return getServerBaseURL(context) + "/html/create.html";
    }

    /*
     * Return up to 2 characters of the API key, followed by 8 stars, for logging.
     */
    private static String getKeyForComment(String key) {
        // For example, "abcdef" gives "ab********" and "a" gives "a********". The empty string
        // that getAPIKey returns after a decrypt failure gives only the stars, and a null key
        // would throw.
        int end = key.length();
        if (end > 2) end = 2;
        return key.substring(0, end) + "********";
    }

    public static String getTermsConditionsURL() {
        return "http://www.provider.example";
    }

    public static String getWebIDForgotURL() {
        return "http://www.provider.example";
    }

    /**
     * Returns the errorCode value as a string when present. When the field is missing or
     * unreadable, the JSONException message is returned in its place, so callers cannot tell the
     * two cases apart by type. A null json throws, since only JSONException is caught.
     */
    public static String getErrorCode(JSONObject json) {
        String globalError;
        try {
            globalError = json.getString(KEY_ERROR_CODE);
        } catch (JSONException jsonException) {
            globalError = jsonException.getMessage();
        }
        return globalError;
    }

    /*
     * Checks whether the user can access Internet. Note that this call does not mandatory check
     * whether the connection is usable. The only condition to return true is when the Wi-Fi or
     * cellular network is connected or connecting.
     * 
     * @param context is the application context.
     * @return true if the user's phone is connecting or connected to Wi-Fi or cellular network.
     *         false otherwise.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which leads to false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting() == true) {
            return true;
        }
        return false;
    }

    /*
     * Check whether the return status is successful (OK, 200).
     * 
     * @param status is the HTTP status.
     * @return true if the status is 200. false otherwise.
     */
    public static boolean isStatusOK(int status) {
        return (status == 200);
    }

    /**
     * Returns false only for a null or empty phone number. Otherwise it starts the call and
     * returns true without waiting, so true does not mean the server accepted the request.
     */
    public static boolean requestPIN(Context context, String sidh, String phoneNumber, String lang)
    {
        if (phoneNumber == null || phoneNumber.isEmpty() == true)
            return false;
        RCRESTConnector connector = new RCRESTConnector(
                createRequestPINRequest(context, sidh, phoneNumber, lang));

        connector.setRESTListener(new RCRESTListener() {

            @Override
            public void onRESTRequestFinished(RCRESTConnector connector) {
                int status = connector.getHTTPStatus();
                JSONObject json = connector.getJSONObject();
                // The response is logged only on status 200 with a parsed body; nothing is
                // reported back to the caller in either case.
                if (RCNetwork.isStatusOK(status) && json != null) {
                    RCLog.logPrivate("zeus.log.network", "json=" + json);
                }
            }
        });
        connector.connect();

        return true;
    }

    /**
     * Creates a HTTP object. SSL certificate validation is disabled only
     * when untrusted certificates are allowed.
     *
     * @return a HTTP object.
     */
    public static HttpClient createHttpClient() {
        return createHttpClient(sbAllowUntrustedCA);
    }

    /**
     * Creates a HTTP object and flag to enable or disable SSL certificate validation.
     * @param bDisableSSL Disables SSL certificate validation when true.
     * @return A HTTP object and flag to choose if disable or not SSL certificate validation.
     */
    public static HttpClient createHttpClient(boolean bDisableSSL) {

        // Stays null if building the parameters, the socket factory or the client throws, so
        // callers receive null instead of an exception.
        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

            /* Disable SSL certificate validation. */
            if (bDisableSSL) {
                // The registry built here holds only the https scheme on port 443 with
                // RCSSLSocketFactory, so this client has no plain-http scheme.
                // SingleClientConnManager serves one connection at a time.
                RCSSLSocketFactory sf = new RCSSLSocketFactory(null);

                Scheme httpsScheme = new Scheme("https", sf, 443);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);

                ClientConnectionManager cm = new SingleClientConnManager(httpParams, schemeRegistry);
                client = new DefaultHttpClient(cm, httpParams);
            } else {
                // Uses the library's default connection setup with the same timeouts.
                client = new DefaultHttpClient(httpParams);
            }
        } catch (Exception e) {
        }

        return client;
    }

    /**
     * The key argument is not used: the value encrypted is always a fresh instKey() result. The
     * cache is written only while it is null or empty, so a second call keeps the first stored
     * value. If encryption throws, the cache stays empty and the next getAPIKey builds the key
     * again.
     */
    public static void saveAPIKey(Context context, String key) {
        
        try {
            if (sAPIKey == null || sAPIKey.isEmpty()) {
                // The two concatenations passed here must match those in getAPIKey exactly, or the
                // stored value cannot be decrypted later.
                sAPIKey = RCAESCryptoUtils.encrypt(
                        instKey(),
                        SEGMENT_5 + SEGMENT_8 + SEGMENT_3 + SEGMENT_2 + SEGMENT_13,
                        SEGMENT_15 + SEGMENT_1 + SEGMENT_12 + SEGMENT_9);
            }
        } catch (Exception e) {
            RCLog.logPrivate("zeus.log.normal", "unable to save api key");
        }
    }

    public static String getAPIKey(Context context) {
        String decryptedkey = "";
        // On the first call the key is built by reflection and returned in plain form, while
        // saveAPIKey caches an encrypted copy. Later calls decrypt the cache instead of reflecting
        // again. A decrypt failure returns the empty string, which request builders then send as
        // the key.
        if (sAPIKey == null || sAPIKey.isEmpty()) {
            decryptedkey = instKey();
            saveAPIKey(context, decryptedkey); // It will be encrypted with AES by this call.
        }
        else {
            try {
                decryptedkey = RCAESCryptoUtils.decrypt(sAPIKey,
                        SEGMENT_5 + SEGMENT_8 + SEGMENT_3 + SEGMENT_2 + SEGMENT_13,
                        SEGMENT_15 + SEGMENT_1 + SEGMENT_12 + SEGMENT_9);
            } catch (Exception e) {
                RCLog.logPrivate("zeus.log.normal", "unable to decrypt the key");
            }
        }
        return decryptedkey;
    }

    /*
     * Builds the key from selected field and method names of RCSKManager.
     * Only used in this module.
     */
    private static String instKey() {
        // toByteArray gives the big-endian two's-complement bytes of this number, and these bytes
        // serve as the XOR key for the four prefix strings decoded below.
        final BigInteger bi = new BigInteger(SEGMENT_6 + SEGMENT_11 + SEGMENT_10 +
                SEGMENT_7 + SEGMENT_4 + SEGMENT_14);
        final String d1 = new String(RCSecUtil.xorDecryptBase64(
                "dg7L", bi.toByteArray()));
        final String d2 = new String(RCSecUtil.xorDecryptBase64(
                "aQjZ", bi.toByteArray()));
        final String d3 = new String(RCSecUtil.xorDecryptBase64(
                "dg7Kmdw=", bi.toByteArray()));
        final String d4 = new String(RCSecUtil.xorDecryptBase64(
                "cRXek9E=", bi.toByteArray()));

        // getFields and getMethods list only public members, inherited ones included, in no
        // guaranteed order. Adding, removing or renaming a matching public member of RCSKManager
        // changes the resulting key.
        Class c = new RCSKManager().getClass();

        ArrayList<String> strs = new ArrayList<String>();
        Field f[] = c.getFields();
        for (Field ff : f) {
            if (ff.getName().startsWith(d1) || ff.getName().startsWith(d2)) {
                // Field names matching either of the first two prefixes contribute everything from
                // index 3 on.
                strs.add(ff.getName().substring(3));
            }
        }
        java.lang.reflect.Method m[] = c.getMethods();
        for (java.lang.reflect.Method mm : m) {
            if (mm.getName().startsWith(d3) || mm.getName().startsWith(d4)) {
                // Method names matching either of the last two prefixes contribute everything from
                // index 5 on.
                strs.add(mm.getName().substring(5));
            }
        }
        // Sorting fixes the order regardless of how reflection returned the members, so the key
        // comes out the same on every run.
        Collections.sort(strs);

        StringBuilder sb = new StringBuilder(50);

        for (String l : strs) {
            // Each piece loses two characters at each end; a made-up piece "abKEYyz" appends
            // "KEY". A piece shorter than four characters makes substring throw.
            sb.append(l.substring(2, l.length() - 2));
        }
        return sb.toString();
    }

}
