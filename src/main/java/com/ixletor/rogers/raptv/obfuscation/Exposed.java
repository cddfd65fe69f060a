package com.ixletor.rogers.raptv.obfuscation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Any class, field or method decorated with this annotation will be excluded as among
 * those optimized by Proguard.
 *
 */
@Inherited
@Retention(RetentionPolicy.CLASS)
public @interface Exposed
{
}
