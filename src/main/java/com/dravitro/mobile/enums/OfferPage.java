/*
 * Declares five plain constants naming which page of offers to move to.
 */
package com.dravitro.mobile.enums;

public enum OfferPage 
{
	NONE,
	SAME,
	FIRST,
	PREVIOUS,
	NEXT
}
