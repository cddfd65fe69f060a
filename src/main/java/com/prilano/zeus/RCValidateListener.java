/*
 * Decides whether the given view passes validation; true means valid.
 */
package com.prilano.zeus;

import android.view.View;

interface RCValidateListener {

	boolean isValid(View textView);
}
