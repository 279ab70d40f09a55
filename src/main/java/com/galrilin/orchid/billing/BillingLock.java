/*
 * A class with a private constructor whose Class object serves as a shared monitor.
 */
package com.galrilin.orchid.billing;

/**
 * Lock object for billing callbacks: code that notifies a billing listener synchronizes on this
 * class.
 */
public final class BillingLock {

	private BillingLock() {
	}
}
