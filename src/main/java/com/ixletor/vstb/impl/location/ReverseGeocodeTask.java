/*
 * Runs the controller's reverse geocoding on a background thread and applies the result on the
 * main thread.
 */
package com.ixletor.vstb.impl.location;

import android.os.AsyncTask;

import com.ixletor.vstb.listener.CompletionListener;

/**
 * Finds the country of the controller's location off the main thread; the listener, if any,
 * hears whether a country was found.
 */
class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {

    private final LocationController controller;
    private final CompletionListener listener;

    ReverseGeocodeTask(LocationController controller, CompletionListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the main thread; a null result means no country was found.
        return controller.reverseGeocodeCountry();
    }

    @Override
    protected void onPostExecute(String country) {
        if (country != null) {
            // A failed lookup leaves the previously stored country in place rather than clearing
            // it.
            LocationController.lastCountry = country;
        }
        if (listener != null) {
            if (country != null) {
                listener.onSuccess();
            } else {
                // No error object is given, so the listener must accept null.
                listener.onError(null);
            }
        }
    }
}
