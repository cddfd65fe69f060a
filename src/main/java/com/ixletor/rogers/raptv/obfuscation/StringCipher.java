package com.ixletor.rogers.raptv.obfuscation;

import android.content.Context;
import android.util.Log;

import java.security.Security;

/**
 * 
 * <code>StringCipher</code> class creates the exact <code>Obfuscator</code> based on the 
 * java security cryptography provider. If the "Crypto" provider is available in 
 * the system, <code>CryptoObfuscator</code> is created to carry out the de-obfuscation. 
 * 
 * Otherwise, <code>DefaultObfuscator</code> will be used as the default obfuscation mechanism.
 * 
 *
 */
public class StringCipher
{
  private static final String TAG = StringCipher.class.getSimpleName();
  
  /**
   * @param context - the context handed to the default obfuscator.
   * @param bytes - the key bytes handed to the created obfuscator.
   * @return - the obfuscator based on the specific cryptography provider
   */
  public static Obfuscator createObfuscator(Context context, byte[] bytes)
  {
    StringCipher factory = ObfuscatorFactoryHolder.factory;
    Obfuscator obfuscator = null;
    // The provider is looked up by the name "Crypto" on every call, so the choice follows whatever
    // providers are registered at that moment.
    if (Security.getProvider("Crypto") != null)
    {
      obfuscator = new CryptoObfuscator(bytes);
      Log.d(TAG, "The obfuscate strategy based on Crypto provider is selected.");
    }
    else
    {
      obfuscator = new DefaultObfuscator(context, bytes);
      Log.d(TAG, "The obfuscate strategy without Crypto provider is selected.");
    }
    return obfuscator;
  }
}
