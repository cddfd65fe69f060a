package com.ixletor.rogers.raptv.obfuscation;

/**
 * 
 * <code>Obfuscator</code> interface defines a list of basic operations used for the obfuscation
 * and consequent de-obfuscation.
 * 
 *
 */
public interface Obfuscator
{

  /**
   * Obfuscates the plaintext.
   *
   * @param plainText - the string to be obfuscated.
   * @return - the obfuscated string.
   */
  String obfuscate(String plainText);

  /**
   * De-obfuscates the previously obfuscated string to the normal string.
   *
   * @param obfuscated - the string to be de-obfuscated.
   * @return - the de-obfuscated string.
   */
  String deobfuscate(String obfuscated);

}
