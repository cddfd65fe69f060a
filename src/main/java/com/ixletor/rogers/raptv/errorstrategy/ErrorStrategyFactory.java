/*
 * Holds the error strategy choices. ChainedExceptionHandler swallows crashes off the main thread
 * under LOG_ERROR.
 */
package com.ixletor.rogers.raptv.errorstrategy;

public class ErrorStrategyFactory {

	public static enum StrategyType {
		THROW_EXCEPTION,
		SHOW_TOAST,
		LOG_ERROR
	}
}
