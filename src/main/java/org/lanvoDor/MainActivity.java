/*
 * Hosts the app as a billing-capable activity: onCreate loads properties and starts Brinelia,
 * search intents delivered to the running activity open online book results, and a purchase
 * request keeps a pending Event that runs once billing reports the item as purchased. The event
 * field is the state shared between requestPurchase and onPurchaseStateChanged, so a newer request
 * replaces an older pending one.
 */
package org.lanvoDor;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingActivity;
import net.robotmedia.billing.model.Transaction;

import org.brinelia.Brinelia;
import org.brinelia.menu.Event;
import org.brinelia.menu.set.OnlineLibraryMenu;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.view.MenuView;

public class MainActivity extends AbstractBillingActivity {

	private Event event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Properties are loaded before Brinelia starts so that it sees the loaded values.
		BrineliaProperties.load(this);
		
		Brinelia brinelia = new Brinelia(this);
		brinelia.start();
	}

	//search intent handling
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the launching
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            try {
				search(query);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Does nothing offline; online it casts the current viewable to MenuView, and if that cast
     * fails handleIntent only prints the trace.
     */
    private void search(final String phrase) throws Exception {
    	
    	if (Brinelia.isOnline()) {
    		final OnlineLibraryMenu menu = new OnlineLibraryMenu();
    		final MenuView view = (MenuView) Brinelia.baseDisplay.getViewable(); 
    		// Opens a book list for phrase from offset 0, matched on name and author; its Event
    		// goes back to menu.getMenu.
    		view.nextMenu(menu.getMenuForBooks(view, new Event() {  
				@Override
				public void execute() throws Exception {
					view.previousMenu(menu.getMenu(view, null), true, true);
				}
    		}, phrase, 0, "name,author"));
    	}
    }
    
    @Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	public void requestPurchase(String itemId, Event event) {
		this.event = event;
		requestPurchase(itemId);
	}

	@Override
	public void onBillingChecked(boolean supported) {
		Log.i("Billing", "onBillingChecked");
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		Log.i("Billing", "onPurchaseStateChanged");
		if (event != null && state == Transaction.PurchaseState.PURCHASED) {
			try {
				event.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after running so a later state change cannot run it again.
			event = null;	
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
		Log.i("Billing", "onRequestPurchaseResponse");
	}

	@Override
	public byte[] getObfuscationSalt() {
		return null;
	}

	@Override
	public String getPublicKey() {
		return BrineliaProperties.publisherHashId;
	}
}
