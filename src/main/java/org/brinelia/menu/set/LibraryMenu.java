/*
 * Builds the application's top menu and the list of locally stored books. The main menu links to
 * the local library and to an online library menu. The library list shows each book with title,
 * authors and cover, and its click handler routes by the book's status and source availability to
 * an info box, the book's own menu, or a removal prompt. Child menus get back events that rebuild
 * their parent, so removals show up on return.
 */
package org.brinelia.menu.set;

import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.Event;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.UniversalLabel;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.MessageBox;
import org.brinelia.utils.UI;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class LibraryMenu
{
	/**
	 * Read once, when the LibraryMenu is constructed.
	 */
	LibraryManager lm = LibraryManager.instance;
	
	public Menu getMainMenu(MenuView view, final Event backEvent)
	{
		Menu menu = new Menu(view);
		menu.setTitle(I18N.get(R.string.app_name));
		menu.setBackEvent(backEvent);
		
		final Event bookBackEvent = new Event()
		{
			
			public void execute() throws Exception
			{
				view.previousMenu(getMainMenu(view, backEvent));
			}
		};
		
		Label libLabel = new Label();
		
		libLabel.setClickEvent(new Event()
		{
			
			public void execute() throws Exception
			{
				view.nextMenu(getLibraryMenu(view, bookBackEvent));
			}
		});
		libLabel.setText(I18N.get(R.string.myBooks));
		libLabel.setIcon(UI.getImage(R.drawable.library));
		libLabel.setExpandable(true);
		menu.addMenuItem(libLabel);
		
		libLabel = new Label();
		libLabel.setClickEvent(new Event()
		{
			
			public void execute() throws Exception
			{
				// When offline, a message box is shown first and its OK button still opens the
				// online library menu; when online, that menu opens directly.
				if(!Brinelia.isOnline())
				{
					MessageBox box = new MessageBox(view);
					box.setTitle(I18N.get(R.string.noInternet));
					box.setText(I18N.get(R.string.noInternetLibraryMessage));
					box.setButtonText1("OK");
					box.setButtonClick1(new Event()
					{
						
						public void execute() throws Exception
						{
							view.nextMenu(new OnlineLibraryMenu().getMenu(view, bookBackEvent));
						}
					});
					view.showMessageBox(box);
				}
				else
					view.nextMenu(new OnlineLibraryMenu().getMenu(view, bookBackEvent));
			}
		});
		libLabel.setText(I18N.get(R.string.shop));
		libLabel.setIcon(UI.getImage(R.drawable.world));
		libLabel.setExpandable(true);
		menu.addMenuItem(libLabel);			
		
		
		return menu;
	}
	
	public Menu getLibraryMenu(final MenuView view, final Event backEvent)
	{
		List<Book> books = lm.getAllBooks();
		final Menu menu = new Menu(view);
		
		menu.setTitle(I18N.get(R.string.allBooks));
		menu.setBackEvent(backEvent);
		
		final Event commonBackEvent = new Event()
		{
			
			public void execute() throws Exception
			{
				view.previousMenu(getLibraryMenu(view, backEvent));
			}
		};
		
		
		for(final Book book : books)
		{
			UniversalLabel u = new UniversalLabel(view);
			// Example: a default height of 100 becomes 150, and the cover is scaled to 120, which
			// is 0.8 of the new height.
			u.setHeight((int)(u.getHeight()*1.5));
			u.setPrimeText(book.title);
			u.addSecondLine(book.getAuthorsString());
			
			// Any exception from loading the cover, including a NullPointerException from a null
			// cover, leads to the generated cover in the catch block.
			try
			{
				u.setIcon(book.getCover().getImage(), 
						(int)(u.getHeight()*0.8f));
			}
			catch(Exception e)
			{
				// fall back to a generated cover
				u.setIcon(UI.getBookCover(book.title), (int)(u.getHeight()*0.8f));
			}
			
			u.setClickEvent(new Event()
			{
				public void execute() throws Exception
				{
					// Branches are checked in order: status 0 shows only the title; a book with
					// its source and status 1 or 2 opens its BookMenu; a book without its source
					// and any status other than 0 offers removal; a book with its source and
					// another status gets no response.
					if(book.getStatus() == 0)
					{
						MessageBox mb = new MessageBox(view);
						mb.setText(book.title);
						mb.setButtonText1("OK");
						view.showMessageBox(mb);
					}
					else if(book.isSourceAvailable() && 
							(book.getStatus() == 1 || 
							 book.getStatus() == 2))
					{
						Menu m = new BookMenu().getBookMenu(view, commonBackEvent, book);
						view.nextMenu(m);
					}
					else if(!book.isSourceAvailable())
					{
						MessageBox mb = new MessageBox(view);
						mb.setTitle(I18N.get(R.string.delete));
						mb.setText(book.title);
						mb.setButtonText1(I18N.get(R.string.yes));
						mb.setButtonClick1(new Event()
						{
							public void execute() throws Exception
							{
								// After removal, the list is rebuilt in place from
								// lm.getAllBooks(), so the entry vanishes; the second button has
								// no click event attached.
								lm.removeBook(book, false);
								view.updateMenu(getLibraryMenu(view, backEvent));
							}
						});
						mb.setButtonText2(I18N.get(R.string.no));
						view.showMessageBox(mb);
					}
				}
			});
			menu.addMenuItem(u);
		}
		
		return menu;
	}
}
