// Plain stand-in for the in-app billing library: no store is reached.
package net.robotmedia.billing;

/**
 * Stand-in of the billing request: only the response codes a purchase request answers with.
 */
public class BillingRequest {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
