package com.ixletor.rogers.raptv.application.session;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

/**
 * The listener of a sign in, under the name the menu uses.
 */
public interface SessionCallback extends LoginListener2 {
}
