package com.ixletor.rogers.raptv.obfuscation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Any class, field or method decorated with this annotation will be marked as those
 * optimized by Proguard. For those classes, the obfuscation and shrinking will be enabled.
 *
 */
@Retention(RetentionPolicy.CLASS)
public @interface Obfuscated
{
}
