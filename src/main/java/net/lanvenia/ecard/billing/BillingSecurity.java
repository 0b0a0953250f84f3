package net.lanvenia.ecard.billing;

import java.security.SecureRandom;

/**
 * Security helpers of in-app billing.
 */
public class BillingSecurity {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A random number that ties a store request to its answer. */
	public static long generateNonce() {
		return RANDOM.nextLong();
	}
}
