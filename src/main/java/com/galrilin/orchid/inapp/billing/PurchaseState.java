/*
 * ordinal() gives the service's code, so reordering or inserting constants breaks that mapping.
 */
package com.galrilin.orchid.inapp.billing;

/**
 * State of an in-app purchase as the Market billing service reports it. The order matches the
 * service's numeric codes: 0 purchased, 1 canceled, 2 refunded.
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED
}
