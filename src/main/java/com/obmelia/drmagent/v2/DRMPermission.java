/*
 * The single permission PLAY has ordinal 0, so with the ordinal-plus-one rule it reaches the
 * native layer as 1.
 */
package com.obmelia.drmagent.v2;

/**
 * The permissions whose constraints can be queried. The native layer takes the ordinal plus one.
 */
public enum DRMPermission {
    PLAY
}
