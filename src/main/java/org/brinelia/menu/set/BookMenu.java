/*
 * Builds the nested menu screens for a single book: a root menu with reading, table-of-contents,
 * bookmark, quote, jump and info entries, plus the submenus those entries open. Each submenu is
 * created fresh on demand. Each menu hands its children a back event that rebuilds it, so
 * returning after a deletion or a reading session shows current bookmark and quote data. Every
 * path that starts reading goes through openBook, which takes a Bookmark as the start position, so
 * jump targets and quotes are wrapped in new Bookmark objects for that purpose.
 */
package org.brinelia.menu.set;

import android.text.InputType;

import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.Input;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.Quote;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.BookView;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class BookMenu
{	
	/**
	 * Set on each getBookMenu call; the other methods take their own view parameter, which shadows
	 * this field.
	 */
	MenuView view = null;
	
	/**
	 * Only status 1 adds entries; for any other status the menu carries just the title and back
	 * event. The content, bookmarks and quotes entries appear only when their lists are non-empty
	 * at the time of the call, so the item set depends on what is stored then.
	 */
	public Menu getBookMenu(MenuView view, Event backEvent, final Book book) throws Exception
	{
		this.view = view;
		Menu menu = new Menu(view);
		
		menu.setTitle(book.title);
		menu.setBackEvent(backEvent);
		// Given to every submenu as its back target; rebuilding the whole book menu means entries
		// shown or hidden by list size reflect any deletions made in a submenu.
		final Event commonBackEvent = new Event()
		{
			public void execute() throws Exception
			{
				view.previousMenu(getBookMenu(view, backEvent, book));
			}
		};
		
		Label l = new Label();
		
		if(book.getStatus() == 1)
		{
			l.setText(I18N.get(R.string.read));
			l.setIcon(UI.getImage(R.drawable.open_book));
			
			Bookmark bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);
			
			
			if(bookmark!=null)
			{
				// Example: a bookmark at 0 percent gets no prefix and the comment is just its
				// name; a positive percentage is passed through Utils.roundDouble with 2 and
				// followed by a percent sign and a dash.
				String s = bookmark.percentagePosition>0 ? (Utils.roundDouble(bookmark.percentagePosition,2)+"% - "):"";
				l.setComment(s+bookmark.name);
			}
				
			
			
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					// After reading, the book menu is rebuilt in place with updateMenu, so this
					// entry's comment picks up the new last-read position.
					Event bookBackEvent = new Event()
					{
						
						public void execute() throws Exception
						{
							view.updateMenu(getBookMenu(view, backEvent, book));
						}
					};
					// bookmark is null here when no last-read position exists, and it is passed on
					// unchanged.
					openBook(view, book, bookmark, bookBackEvent);
				}
			});
			menu.addMenuItem(l);
		}
		
		if(book.getStatus() == 1)
		{
			List<Bookmark> content = BookmarkManager.instance.getContentForBook(book);
			// The entry is hidden when the book has no table-of-contents entries.
			if(content.size()>0)
			{
			
			l = new Label();
			l.setText(I18N.get(R.string.content));
			l.setIcon(UI.getImage(R.drawable.content));
			l.setExpandable(true);
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					view.nextMenu(showContentMenu(view,book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
			}
		}
		
		if(book.getStatus() == 1)
		{
			List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);
			if(bookmarks.size()>0)
			{
			
			l = new Label();
			l.setText(I18N.get(R.string.bookmarks));
			l.setIcon(UI.getImage(R.drawable.bookmarks));
			l.setExpandable(true);
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					view.nextMenu(getBookmarksMenu(view, book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
			}
		}
		
		if(book.getStatus() == 1)
		{
			List<Quote> quotes = book.getQuotes();
			if(quotes.size() > 0)
			{
				l = new Label();
				l.setText(I18N.get(R.string.quotes));
				l.setIcon(UI.getImage(R.drawable.quote));
				l.setExpandable(true);
				l.setClickEvent(new Event()
				{
					
					public void execute() throws Exception
					{
						
						view.nextMenu(getQuotesMenu(view, book, commonBackEvent));
					}
				});
				menu.addMenuItem(l);
			}
		}
		
		if(book.getStatus() == 1)
		{
			// Unlike the list entries above, the jump entry does not depend on any stored data.
			l = new Label();
			l.setText(I18N.get(R.string.jumpTo));
			l.setIcon(UI.getImage(R.drawable.jump));
			l.setExpandable(true);
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					view.nextMenu(getJumpToMenu(view, book, commonBackEvent));
				}
			});
			menu.addMenuItem(l);
		}
		
		if(book.getStatus() == 1)
		{
			l = new Label();
			l.setText(I18N.get(R.string.bookInfo));
			l.setIcon(UI.getImage(R.drawable.info));
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					MessageBox mb = new MessageBox(view);
					mb.setTitle(book.title);
					mb.setText(book.getMessageInfo());
					mb.setButtonText1("OK");
					view.showMessageBox(mb);
				}
			});
			menu.addMenuItem(l);
		}
		
		return menu;
	}
	
	/**
	 * Lists bookmarks numbered from 1 in the order BookmarkManager returns them; each opens a
	 * per-bookmark menu whose back event rebuilds this list with previousMenu, so a deleted
	 * bookmark is gone on return.
	 */
	private Menu getBookmarksMenu(MenuView view, final Book book, final Event backEvent)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmarks)+" - "+book.title);
		menu.setBackEvent(backEvent);
		
		List<Bookmark> bookmarks = BookmarkManager.instance.getBookmarksForBook(book);
		
		final Event bookBackEvent = new Event()
		{

			public void execute() throws Exception
			{
				view.previousMenu(getBookmarksMenu(view, book, backEvent));
			}
		};
		
		int i = 0;
		for(final Bookmark bookmark : bookmarks)
		{
			Label l = new Label();
			l.setText(I18N.get(R.string.bookmark)+" "+(i+1));
			// Unlike the root menu's read entry, the percentage prefix is shown here even when it
			// is 0.
			l.setComment(Utils.roundDouble(bookmark.percentagePosition, 2)+"% - "+bookmark.text);
			l.setExpandable(true);
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					view.nextMenu(getBookmarkMenu(view, book, bookBackEvent, bookmark));
				}
			});
			menu.addMenuItem(l);
			i++;
		}
		
		return menu;
	}
	
	/**
	 * Same shape as getBookmarksMenu but reads quotes from the book itself. Label numbers follow
	 * list order, so after a deletion the rest are renumbered: deleting quote 2 of 3 makes the old
	 * quote 3 appear as quote 2.
	 */
	private Menu getQuotesMenu(MenuView view, final Book book, final Event backEvent) throws Exception
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quotes)+" - "+book.title);
		menu.setBackEvent(backEvent);
		
		List<Quote> quotes = book.getQuotes();
		
		final Event bookBackEvent = new Event()
		{
			public void execute() throws Exception
			{
				view.previousMenu(getQuotesMenu(view, book, backEvent));
			}
		};
		
		int i = 0;
		for(final Quote quote : quotes)
		{
			Label l = new Label();
			l.setText(I18N.get(R.string.quote)+" "+(i+1));
			l.setComment(quote.quote);
			l.setExpandable(true);
			l.setClickEvent(new Event()
			{
				public void execute() throws Exception
				{
					view.nextMenu(getQuoteMenu(view,book,bookBackEvent, quote));
				}
			});
			menu.addMenuItem(l);
			i++;
		}
		
		return menu;
	}
	
	/**
	 * Offers three ways to start reading at a computed position: the start, near the end, or a
	 * typed percentage. Each wraps the target in a new Bookmark. Returning from the book rebuilds
	 * this menu with updateMenu, so the input's default reflects the newest last-read position.
	 */
	private Menu getJumpToMenu(MenuView view, final Book book, final Event backEvent)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.jumpTo));
		menu.setBackEvent(backEvent);
		
		final Event bookBackEvent = new Event()
		{
			public void execute() throws Exception
			{
				view.updateMenu(getJumpToMenu(view, book, backEvent));
			}
		};
		
		Label l = new Label();
		l.setText(I18N.get(R.string.begining));
		l.setClickEvent(new Event()
		{
			
			public void execute() throws Exception
			{
				Bookmark b = new Bookmark();
				// The cast narrows startPosition to int before storing it.
				b.positionData = (int) book.startPosition;
				openBook(view, book, b, bookBackEvent);
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.end));
		l.setClickEvent(new Event()
		{
			
			public void execute() throws Exception
			{
				Bookmark b = new Bookmark();
				// The cast applies to endPosition alone, then 100 is subtracted; the percentage is
				// pinned to 100.
				b.positionData = (int) book.endPosition-100;
				b.percentagePosition = 100;
				openBook(view, book, b, bookBackEvent);
			}
		});
		menu.addMenuItem(l);
		
		final Input i = new Input();
		i.setText(I18N.get(R.string.toPercent));
		i.setConstraint(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
		// The field starts at the truncated last-read percentage (37.9 becomes "37"), while the
		// comment shows the value passed through roundDouble; with no record, both start at zero.
		Bookmark bookmark = BookmarkManager.instance.getLastReadPositionForBook(book);
		if(bookmark!=null)
		{
			i.setValue(""+(int)bookmark.percentagePosition);
			i.setComment(""+Utils.roundDouble(bookmark.percentagePosition, 2)+" %");
		}
		else
		{
			i.setValue("0");
			i.setComment("0.0 %");
		}
		i.setOnEnter(new Event()
		{
			public void execute() throws Exception
			{
				Bookmark b = new Bookmark();
				// Text that does not parse as a double throws NumberFormatException out of
				// execute, and no book is opened.
				double percent = Double.parseDouble(i.getValue());
				// clamp the entered percentage to 0..100
				if(percent>=100)
					percent = 100;
				if(percent<0)
					percent = 0;
				// Worked example with endPosition 10100: input 150 is clamped to 100, giving 1.0 *
				// 10000 = 10000; input 25 gives 0.25 * 10000 = 2500. The 0..100 range keeps the
				// result between 0 and endPosition - 100 inclusive.
				b.positionData = (int)((percent/100) * (book.endPosition - 100));
				b.percentagePosition = percent;
				openBook(view, book, b, bookBackEvent);
			}
		});
		menu.addMenuItem(i);
		
		
		return menu;
	}
	
	/**
	 * Actions for one quote: open the book at it, share it, or delete it and go back.
	 */
	private Menu getQuoteMenu(MenuView view, final Book book, final Event backEvent, final Quote quote)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.quote));
		menu.setBackEvent(backEvent);
		
		final Event bookBackEvent = new Event()
		{
			public void execute() throws Exception
			{
				view.updateMenu(getQuoteMenu(view, book, backEvent, quote));
			}
		};
		
		Label l = new Label();
		l.setText(I18N.get(R.string.openInBook));
		l.setIcon(UI.getImage(R.drawable.open_book));
		l.setClickEvent(new Event()
		{
			public void execute() throws Exception
			{
				Bookmark b = new Bookmark();
				// The quote's stored position becomes the start position, with percentagePosition
				// set to 1.
				b.positionData = quote.position;
				b.percentagePosition = 1;
				openBook(view, book, b, bookBackEvent);
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.share));
		l.setIcon(UI.getImage(R.drawable.share));
		l.setClickEvent(new Event()
		{
			
			public void execute() throws Exception
			{
				// Passes the book title and the quote text to Brinelia.share.
				Brinelia.share(book.title, quote.quote);
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.delete));
		l.setIcon(UI.getImage(R.drawable.delete));
		l.setClickEvent(new Event()
		{
			public void execute() throws Exception
			{
				// Removal must happen before backEvent runs, because that event rebuilds the
				// quotes list from book.getQuotes(). If this was the last quote the rebuilt list
				// is empty, and backing out of it rebuilds the book menu without a quotes entry.
				book.removeQuote(quote);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);
		return menu;
	}
	
	
	private Menu getBookmarkMenu(MenuView view, final Book book, final Event backEvent, final Bookmark bookmark)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.bookmark));
		menu.setBackEvent(backEvent);
		
		final Event bookBackEvent = new Event()
		{
			public void execute() throws Exception
			{
				view.updateMenu(getBookmarkMenu(view, book, backEvent, bookmark));
			}
		};
		
		Label l = new Label();
		l.setText(I18N.get(R.string.openInBook));
		l.setIcon(UI.getImage(R.drawable.open_book));
		l.setClickEvent(new Event()
		{
			public void execute() throws Exception
			{
				openBook(view, book, bookmark, bookBackEvent);
			}
		});
		menu.addMenuItem(l);
		
		l = new Label();
		l.setText(I18N.get(R.string.delete));
		l.setIcon(UI.getImage(R.drawable.delete));
		l.setClickEvent(new Event()
		{
			public void execute() throws Exception
			{
				// Same order as quote deletion: remove first, then rebuild the bookmarks list
				// through backEvent so the removed entry does not reappear.
				BookmarkManager.instance.removeBookmark(bookmark);
				backEvent.execute();
			}
		});
		menu.addMenuItem(l);
		return menu;
	}
	
	/**
	 * Records the book as last read before opening it, hides the footer, then shows a BookView
	 * over a renderer that starts at the given bookmark. backEvent is handed to the BookView for
	 * leaving the book. The footer is hidden through the static Brinelia.baseDisplay, while the
	 * renderer gets view.getBaseDisplay().
	 */
	private void openBook(MenuView view, final Book book, final Bookmark bookmark, Event backEvent) throws Exception
	{
		LibraryManager.instance.setLastReadBook(book);
		Brinelia.baseDisplay.hideFooter();
		BookSourceRenderer renderer = new BookSourceRenderer(view.getBaseDisplay(), book, bookmark);
		BookView bv = new BookView(renderer, view, backEvent);
		Brinelia.baseDisplay.setViewable(bv, true, 500);
	}
	
	private Menu showContentMenu(MenuView view, final Book book, final Event backEvent)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.content)+" - "+book.title);
		menu.setBackEvent(backEvent);
		
		List<Bookmark> content = BookmarkManager.instance.getContentForBook(book);
		
		final Event bookBackEvent = new Event()
		{
			
			public void execute() throws Exception
			{
				view.updateMenu(showContentMenu(view, book, backEvent));
			}
		};
		
		for(final Bookmark bookmark : content)
		{
			UniversalLabel l = new UniversalLabel(view);
			// indent entries by their chapter nesting level
			l.setPadding((menu.getWidth()/25)*(bookmark.chapterLevel-1));
			l.setPrimeText(bookmark.name);
			l.setClickEvent(new Event()
			{
				
				public void execute() throws Exception
				{
					openBook(view, book, bookmark, bookBackEvent);
				}
			});
			menu.addMenuItem(l);
		}
		return menu;
	}
}
