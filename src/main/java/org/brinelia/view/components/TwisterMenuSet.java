/*
 * Builds the ordered list of icon actions offered for a text selection: each TwisterItem pairs a
 * drawable with an Event whose execute forwards to one BookView action, in the order quote, wiki,
 * search, copy, share.
 */
package org.brinelia.view.components;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.menu.Event;
import org.brinelia.utils.UI;
import org.brinelia.view.BookView;
import org.lanleren.R;

public class TwisterMenuSet {

	/**
	 * Returns a new list on each call, and the anonymous Events capture the bookView passed in, so
	 * they act on that view when run.
	 */
	public static List<TwisterItem> getSelectionMenu(final BookView bookView) {
		List<TwisterItem> menuItems = new ArrayList<TwisterItem>();
		
		// quote
		TwisterItem menuItem = new TwisterItem();
		menuItem.icon = UI.getImage(R.drawable.quote);
		menuItem.event = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.saveQuote();
			}
		};
		menuItems.add(menuItem);
		
		// wiki
		menuItem = new TwisterItem();
		menuItem.icon = UI.getImage(R.drawable.wikipedia);
		menuItem.event = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.openInWiki();
			}
		};
		menuItems.add(menuItem);
		
		// search
		menuItem = new TwisterItem();
		menuItem.icon = UI.getImage(R.drawable.search);
		menuItem.event = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.search();
			}
		};
		menuItems.add(menuItem);
		
		// copy
		menuItem = new TwisterItem();
		menuItem.icon = UI.getImage(R.drawable.copy);
		menuItem.event = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.copySelectedtext();
			}
		};
		menuItems.add(menuItem);
		
		// share
		menuItem = new TwisterItem();
		menuItem.icon = UI.getImage(R.drawable.share);
		menuItem.event = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.shareSelection();
			}
		};
		menuItems.add(menuItem);
		
		return menuItems;
	}
}
