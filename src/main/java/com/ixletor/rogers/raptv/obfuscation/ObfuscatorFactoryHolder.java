package com.ixletor.rogers.raptv.obfuscation;

/**
 * Singleton holder for the obfuscator factory.
 * 
 */
final class ObfuscatorFactoryHolder
{
  /**
   * Created once, when this holder class is first initialized.
   */
  static final StringCipher factory = new StringCipher();
}
