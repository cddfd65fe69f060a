package com.ixletor.rogers.raptv.obfuscation;

import com.ixletor.rogers.raptv.util.RaptvRuntimeException;

/**
 * This exception class extends {@link RaptvRuntimeException}. It simply indicate some error happens
 * in the process of obfuscation or de-obfuscation.
 * 
 * 
 */
public final class ObfuscationException extends RaptvRuntimeException
{
  /**
   * Constructs a {@code ObfuscationException} with the given cause.
   * 
   * @param cause
   *          the cause of this exception
   */
  public ObfuscationException(Throwable cause)
  {
    // The cause is passed to the parent unchanged, so callers can still reach the underlying
    // failure through getCause.
    super(cause);
  }

  /**
   * Constructs a {@code ObfuscationException} with the given message and cause.
   * 
   * @param message
   *          the message of this exception
   * @param cause
   *          the cause of this exception
   */
  public ObfuscationException(String message, Throwable cause)
  {
    // The message adds context while keeping the original cause attached.
    super(message, cause);
  }

}
