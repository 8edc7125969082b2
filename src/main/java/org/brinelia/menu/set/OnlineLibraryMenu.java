/*
 * Builds the online shop menus: a genre list and paged book lists for a genre or a search phrase,
 * each row fetched from BrineliaServer. Choosing a genre opens its book list at page 0, sorted by
 * name ascending, and choosing a book opens its info view, with a login dialog first if the user
 * isn't authorized. Pages are appended to the same menu through a "more" item. The info view's
 * back event reshows the menu view, so the list and its loaded pages survive a trip into book
 * details.
 */
package org.brinelia.menu.set;

import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.brinelia.managers.IconExtractor;
import org.brinelia.managers.BrineliaServer;
import org.brinelia.menu.Event;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.objects.LibraryGenre;
import org.brinelia.objects.OnlineBook;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.Utils;
import org.brinelia.view.BookInfoView;
import org.brinelia.view.MenuView;
import org.brinelia.view.UserDialogs;
import org.lanleren.R;

public class OnlineLibraryMenu {
	public Menu getMenu(final MenuView view, final Event backEvent) {
		final Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.shop));
		// Going back from a book list calls getMenu again, so the genre list and its counts are
		// fetched anew instead of reusing this menu.
		final Event menuBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getMenu(view, backEvent), true, true);
			}
		};

		// Offline at build time yields a menu with only its title and back event, and no genre
		// items.
		if (Brinelia.isOnline()) {
			List<LibraryGenre> genres = BrineliaServer.getGenres();
			for (final LibraryGenre genre : genres) {
				final Label l = new Label();
				l.setText(genre.name);
				l.setComment(String.valueOf(genre.books) + " " + I18N.get(R.string.books));
				l.setClickEvent(new Event() {
					@Override
					public void execute() throws Exception {
						// Connectivity is checked again on click because it may have changed since
						// the genre list was built.
						if (!Brinelia.isOnline()) {
							showNoInternetMessage(view);
						} else {
							view.nextMenu(getMenuForBooks(view,
									menuBackEvent,
									genre.name,
									0,
									"name",
									"asc",
									null,
									genre.id));}
					}
				});
				l.setExpandable(true);
				menu.addMenuItem(l);
			}
		} else {
			return menu;
		}		
		
		return menu;
	}
	
	/**
	 * Shows a one-button message box with the localized no-internet title and text.
	 */
	private void showNoInternetMessage(MenuView view) throws Exception {
		MessageBox box = new MessageBox(view);
		box.setTitle(I18N.get(R.string.noInternet));
		box.setText(I18N.get(R.string.noInternetCommonMessage));
		box.setButtonText1("OK");
		view.showMessageBox(box);
	}

	public Menu getMenuForBooks(final MenuView view,
			final Event backEvent,
			String title,
			final Integer page,
			final String order,
			final String orderDir,
			final String filter,
			final int genreId) {
		final Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(title);
		// Deselects the item clicked and shows this menu view again with the same arguments used
		// to show the info view.
		final Event viewInfoBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.deselectMenuItem();
				Brinelia.baseDisplay.setViewable(view, true, 500);
			}
		};
		
		fillMenu(view, page, order, orderDir, filter, genreId, menu,
				viewInfoBackEvent);
		
		return menu;		
	}
	
	/**
	 * Search overload: the title is the localized search word plus the phrase, and results come
	 * from searchBooks with the given fields instead of a genre.
	 */
	public Menu getMenuForBooks(final MenuView view,
			final Event backEvent,
			String phrase,
			final Integer page,
			final String fields) {
		final Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.search) + ": " + phrase);
		final Event viewInfoBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.deselectMenuItem();
				Brinelia.baseDisplay.setViewable(view, true, 500);
			}
		};
		
		fillMenuWithSearchResults(view, page, phrase, fields, menu,
				viewInfoBackEvent);
		
		return menu;		
	}	
	
	/**
	 * Fetches one page and appends a row per book to the menu passed in, so each call adds to the
	 * rows from earlier pages.
	 */
	private void fillMenu(final MenuView view, final Integer page,
			final String order, final String orderDir, final String filter,
			final int genreId, final Menu menu, final Event viewInfoBackEvent) {
		List<OnlineBook> books = BrineliaServer.getBooks(page, order, orderDir, filter, genreId);
		for (final OnlineBook book : books) {
			final UniversalLabel l = new UniversalLabel(view);
			// Rows are made 1.5 times the default height to fit the second line of authors, e.g.
			// 40 becomes 60; fractions are truncated.
			l.setHeight((int) (l.getHeight()*1.5));
			l.setPrimeText(book.title);
			l.addSecondLine(book.authors);
			// A missing price or one under 0.01, such as 0.005, shows as FREE; any other price is
			// formatted by Utils.getCurrencyString.
			if (book.price == null || book.price.floatValue() < 0.01) {
				l.setLabel("FREE");
			} else {
				l.setLabel(Utils.getCurrencyString(book.price.floatValue()));
			}
			IconExtractor.extractIcon(l, BrineliaServer.getCoverHrefForBookById(book.id));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					if (BrineliaServer.isUserAuthorized()) {
						BookInfoView infoView = new BookInfoView(BrineliaServer.getBookInfo(book.id), viewInfoBackEvent);
						Brinelia.baseDisplay.setViewable(infoView, true, 500);
					} else {
						// The event is passed to the login dialog so the book info opens once
						// login completes.
						UserDialogs.showLoginDialog(new Event() {
							@Override
							public void execute() throws Exception {
								BookInfoView infoView = new BookInfoView(BrineliaServer.getBookInfo(book.id), viewInfoBackEvent);
								Brinelia.baseDisplay.setViewable(infoView, true, 500);
								
							}
						});
					}
				}
			});
			menu.addMenuItem(l);
		}
		// Only a page of exactly 20 books adds the "more" item; a shorter page ends the list.
		if (books.size() == 20) {
			final Label l = new Label();
			l.setText(I18N.get(R.string.more));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					// The item removes itself before the next page is appended, so it sits at the
					// end again only if that page is also full.
					menu.removeItem(l);
					fillMenu(view, page + 1, order, orderDir, filter, genreId, menu,
							viewInfoBackEvent);
				}
			});
			menu.addMenuItem(l);
		}
	}

	/**
	 * Same row and paging logic as fillMenu, driven by searchBooks with the phrase and fields.
	 */
	private void fillMenuWithSearchResults(final MenuView view,
			final Integer page, final String phrase, final String fields,
			final Menu menu, final Event viewInfoBackEvent) {
		List<OnlineBook> books = BrineliaServer.searchBooks(page, phrase, fields);
		for (final OnlineBook book : books) {
			final UniversalLabel l = new UniversalLabel(view);
			l.setHeight((int) (l.getHeight()*1.5));
			l.setPrimeText(book.title);
			l.addSecondLine(book.authors);
			if (book.price == null || book.price.floatValue() < 0.01) {
				l.setLabel("FREE");
			} else {
				l.setLabel(Utils.getCurrencyString(book.price.floatValue()));
			}
			IconExtractor.extractIcon(l, BrineliaServer.getCoverHrefForBookById(book.id));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					if (BrineliaServer.isUserAuthorized()) {
						BookInfoView infoView = new BookInfoView(BrineliaServer.getBookInfo(book.id), viewInfoBackEvent);
						Brinelia.baseDisplay.setViewable(infoView, true, 500);
					} else {
						UserDialogs.showLoginDialog(new Event() {
							@Override
							public void execute() throws Exception {
								BookInfoView infoView = new BookInfoView(BrineliaServer.getBookInfo(book.id), viewInfoBackEvent);
								Brinelia.baseDisplay.setViewable(infoView, true, 500);
								
							}
						});
					}
				}
			});
			menu.addMenuItem(l);
		}
		if (books.size() == 20) {
			final Label l = new Label();
			l.setText(I18N.get(R.string.more));
			l.setClickEvent(new Event() {
				@Override
				public void execute() throws Exception {
					// Carries the phrase and fields forward with page + 1 so later pages continue
					// the same search.
					menu.removeItem(l);
					fillMenuWithSearchResults(view, page + 1, phrase, fields, menu,
							viewInfoBackEvent);
				}
			});
			menu.addMenuItem(l);
		}
		
	}	
	
}
