/*
 * Turns a response head and its raw body bytes into a value of type T.
 */
package com.ixletor.rogers.raptv.http;

public interface ResponseParser<T> {

	T parse(HttpMessage message, byte[] content);
}
