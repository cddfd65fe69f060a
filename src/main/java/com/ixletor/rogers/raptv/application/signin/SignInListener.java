package com.ixletor.rogers.raptv.application.signin;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

/**
 * The listener of a sign in, under the name the settings screens use.
 */
public interface SignInListener extends LoginListener2 {
}
