/*
 * Kinds of input an RCEditBox can take; each one selects its keyboard type, filters and validation
 * rule.
 */
package com.prilano.zeus;

public enum RCEditBoxType {
	Normal,
	Email,
	Username,
	Password,
	PostalCode,
	PhoneNumber,
	Number,
	Account,
	PIN
};
