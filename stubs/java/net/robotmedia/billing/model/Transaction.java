// Plain stand-in for the in-app billing library: no store is reached.
package net.robotmedia.billing.model;

/**
 * Stand-in of a billing transaction: only the states a purchase can take.
 */
public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
