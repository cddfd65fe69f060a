package com.ixletor.rogers.raptv.application.login;

/**
 * The listener of a sign in, under the name the player uses.
 */
public interface LoginListener extends LoginListener2 {
}
