/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixletor.rodo;

public final class AppMarker {
}
