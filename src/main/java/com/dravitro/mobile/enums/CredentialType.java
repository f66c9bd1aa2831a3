/*
 * Declares six plain constants, with no fields, naming kinds of credential.
 */
package com.dravitro.mobile.enums;

public enum CredentialType {
	LOYALTY_CARD,
	PHONE_NUMBER,
	EMAIL_ADDRESS,
	ALTERNATE_ID,
	BANK_CARD,
	OTHER;
}
