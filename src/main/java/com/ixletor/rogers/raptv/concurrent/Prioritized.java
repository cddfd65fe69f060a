/*
 * Gives an integer priority that TaskExecutor compares, larger first.
 */
package com.ixletor.rogers.raptv.concurrent;

/**
 * Something that runs ahead of others by its scale: the higher, the sooner.
 */
public interface Prioritized
{
	int getScale();
}
