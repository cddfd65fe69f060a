/*
 * Shows a web-based user registration form in a full-screen WebView and returns its outcome to the
 * calling activity. onCreate loads the create-user page with the API key and the current language.
 * RegUserWebChromeClient turns the page's JavaScript alert, confirm and prompt calls into native
 * dialogs, and RegUserWebViewClient watches navigation. When the page navigates to a mip-scheme
 * URL with type=registration, the client reads its json parameter, picks
 * RESULT_REGISTRATION_SUCCESS or RESULT_REGISTRATION_CANCELLED, passes the json back in the
 * zeus.intent.json extra and finishes. The shared mProgress bar is shown while a page loads and
 * hidden when it finishes or the activity resumes.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RCRegistrationActivity extends FragmentActivity {    
  
    /**
     * Result codes handed to setResult once the page reports that registration succeeded or was
     * cancelled.
     */
    public final static int RESULT_REGISTRATION_SUCCESS = 5;
    public final static int RESULT_REGISTRATION_CANCELLED = 6;

    /**
     * Loading indicator shared with RegUserWebViewClient, which toggles it on page start and
     * finish events; every use checks for null because findViewById returns null when the layout
     * lacks the view.
     */
    private ProgressBar mProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RCResource.getLayoutID(this, "rc_activity_register_user_webview"));
        RCUIUtility.setupWindow(getWindow());
  
        mProgress = (ProgressBar) findViewById(RCResource.getID(this, "rc_progress_bar"));
        
        WebView webview = (WebView) findViewById(RCResource.getID(this, "rc_webview"));
        webview.setWebViewClient(new RegUserWebViewClient());
        webview.setWebChromeClient(new RegUserWebChromeClient());

        WebSettings settings = webview.getSettings();
        // Both settings are off by default in WebView; enabling them lets the page run scripts and
        // use DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);        
        
        // The extra header applies only to this initial load; later navigations made by the page
        // itself are requested without it.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Accept-Language", RCUtility.getCurrentLanguage());
         
        // The API key is appended as query parameter k, so the create-user URL is expected to
        // carry no query string of its own.
        String url = RCNetwork.getCreateUserURL(this) 
                + "?k="
                + RCNetwork.getAPIKey(this);
        webview.loadUrl(url, header);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with the indicator hidden; onPageStarted shows it again when a load
        // begins.
        if(mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class RegUserWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert gets only an OK button, and confirming the JsResult is what lets the
            // page's script continue.
            AlertDialog.Builder dialog = RCUIUtility.createDialogBuilder(RCRegistrationActivity.this,
                    "", message);
            dialog.setPositiveButton(RCResource.getStringID(RCRegistrationActivity.this,
                    "rc_button_ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.confirm();
                        }
                    });
            dialog.create().show();
            // Returning true tells the WebView the dialog is handled here, so it shows none of its
            // own; the same holds for the confirm and prompt handlers.
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks console messages as handled, so the WebView does not write them
            // to the system log.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK confirms and Cancel cancels, so the page's confirm() call receives true or false
            // accordingly.
            AlertDialog.Builder dialog = RCUIUtility.createDialogBuilder(RCRegistrationActivity.this,
                    "", message);
            dialog.setPositiveButton(RCResource.getStringID(RCRegistrationActivity.this,
                    "rc_button_ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.confirm();
                        }
                    })
            .setNegativeButton(RCResource.getStringID(RCRegistrationActivity.this,
                    "rc_button_cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.cancel();
                        }
                    });
            dialog.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                final JsPromptResult result) {

            // Only the message and an OK button are shown; no input field is offered and confirm()
            // is called without a value.
            AlertDialog.Builder dialog = RCUIUtility.createDialogBuilder(RCRegistrationActivity.this,
                    "", message);
            dialog.setPositiveButton(RCResource.getStringID(RCRegistrationActivity.this,
                    "rc_button_ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.confirm();
                        }
                    });
            dialog.create().show();
            return true;
        }
    }

    private class RegUserWebViewClient extends WebViewClient {
        
        private ProgressDialog mDialog;
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Escaping '+' before parsing keeps a plus sign in the json query value as '+' instead
            // of it being decoded as a space.
            url = url.replace("+", "%2B");
            Uri uri = Uri.parse(url);
            
            RCLog.logPrivate(
                    "zeus.log.network",
                    "webview: process url:" + url);
            
            boolean bHandled = false;
            // Any mip-scheme URL is consumed by returning true, so the WebView never tries to load
            // it, even when its type is not registration; other schemes return false and load
            // normally.
            if (uri.getScheme().equalsIgnoreCase("mip")) {
                String type = uri.getQueryParameter("type");
                String json = uri.getQueryParameter("json");

                RCLog.logPrivate("zeus.log.network", "webview: type = " + type);
                RCLog.logPrivate("zeus.log.network", "webview: json = " + json);
                if(type != null && type.equalsIgnoreCase("registration")) {
                    // Starts as cancelled, so a json parameter that fails to parse is reported as
                    // a cancellation.
                    int result = RESULT_REGISTRATION_CANCELLED;
                    
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // For example, json {"action":"cancel"} in any letter case gives 6,
                        // {"action":"done"} gives 5, and an object with no action key also gives
                        // 5.
                        if(jsonObj.has("action")) {
                            String action = jsonObj.getString("action");
                            if(action.equalsIgnoreCase("cancel")) {
                                result = RESULT_REGISTRATION_CANCELLED;
                            } else {
                                result = RESULT_REGISTRATION_SUCCESS;
                            }
                        } else {
                            result = RESULT_REGISTRATION_SUCCESS;
                        }
                    } catch (JSONException e) {
                    }

                    // The raw json string is returned even when parsing failed, so the caller
                    // receives exactly what the page sent.
                    Intent intent = new Intent();
                    intent.putExtra("zeus.intent.json", json);
                    setResult(result, intent);
                    // setResult must run before finish for the code and intent to reach the
                    // caller.
                    finish();
                }

                bHandled = true;
            }
            
            return bHandled;
        }
        
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
            RCLog.logPrivate(
                    "zeus.log.network",
                    "webview: received ssl error:" + error);
            // Cancelling aborts the load on any certificate error instead of proceeding, so a page
            // with a bad certificate is never shown.
            handler.cancel();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl)
        {
            // Load errors are only logged; no result is set and the activity stays open.
            RCLog.logPrivate(
                    "zeus.log.network",
                    "webview: received error:" 
                            + errorCode + ":" + description +
                            " failingUrl=" + failingUrl);            
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The isShown checks skip redundant visibility changes when several start or finish
            // events arrive in a row.
            if(mProgress != null && !mProgress.isShown()) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(mProgress != null && mProgress.isShown()) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }
}
