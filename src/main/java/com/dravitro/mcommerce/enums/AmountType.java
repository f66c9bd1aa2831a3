/*
 * Two constants, WEIGHT and QUANTITY, that carry no data beyond their names.
 */
package com.dravitro.mcommerce.enums;

public enum AmountType {
	WEIGHT,QUANTITY
}
