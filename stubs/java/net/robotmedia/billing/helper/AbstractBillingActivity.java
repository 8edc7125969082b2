// Plain stand-in for the in-app billing library: no store is reached.
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.os.Bundle;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in of the billing activity. Every purchase is answered unpaid (the user cancelled); only a
 * direct call of onPurchaseStateChanged(item, PURCHASED) takes the paid path.
 */
public abstract class AbstractBillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Billing is reported as supported at once, whereas the library asks the store's billing
		// service first.
		onBillingChecked(true);
	}

	public void requestPurchase(String itemId) {
		onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		onPurchaseStateChanged(itemId, Transaction.PurchaseState.CANCELLED);
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	public abstract byte[] getObfuscationSalt();

	public abstract String getPublicKey();
}
