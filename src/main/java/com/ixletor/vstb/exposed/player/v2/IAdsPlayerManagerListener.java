/*
 * Declares an empty class with no fields or methods.
 */
package com.ixletor.vstb.exposed.player.v2;

public class IAdsPlayerManagerListener {
}
