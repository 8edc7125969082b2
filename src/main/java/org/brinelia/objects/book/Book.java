/*
 * Models one library book and persists it in the "books" table. The cover image and the extended
 * details live in their own stored records, which the book references by id and loads lazily
 * through DataStore on the first getter call. Authors and genres are kept in lists and written
 * through relation tables. saveOrUpdateObject first saves a new cover and a new extended record so
 * their ids can go into the row, then writes the row, then rebuilds the relations, which need the
 * book's id. create reads a row back and restores authors and genres through the same add methods;
 * quotes are stored separately, keyed by the book's id.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.DataStore;
import org.brinelia.managers.I18N;
import org.brinelia.managers.IconExtractor;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.BrineliaServer;
import org.brinelia.objects.Genre;
import org.brinelia.objects.OnlineBook;
import org.brinelia.objects.PersistentObject;
import org.brinelia.objects.StoreImage;
import org.brinelia.utils.Utils;
import org.lanleren.R;

public class Book extends PersistentObject {
	 /**
	  * Values for status; a new Book starts as STATUS_READY.
	  */
	 public static final int STATUS_PROCESSING = 0;
	 public static final int STATUS_READY = 1;
	 public static final int STATUS_ERROR = 2;
	public String title = "";
	public String lang = "";
	/**
	 * Holds the instances returned by LibraryManager.getExistsOne, each of which is also linked
	 * back to this book through addBook.
	 */
	private List<Author> authors = new ArrayList<Author>();
	private List<Genre> genres = new ArrayList<Genre>();

	/**
	 * Коментарии к книге
	 */
	public List<String> comments = new ArrayList<String>();

	/**
	 * Идентификатор сохранённой обложки; 0 или меньше - обложки нет
	 */
	private int imageId;
	/**
	 * Cached cover; stays null until setCover is called or getCover loads it from imageId.
	 */
	private StoreImage cover;

	/**
	 * Дата добавления книги в библиотеку
	 */
	public long dateAdded;

	/**
	 * Путь к исходным данным книги (fb2\txt\gz), для zip - с префиксом zipfile:
	 */
	public String sourcePath = "";

	/**
	 * Длина книги
	 */
	public long size;

	/**
	 * Кодировка
	 */
	private Charset encoding = Charset.forName("utf-8");

	/**
	 * Дополнительные поля
	 */
	private ExtendedBook extended;
	
	private long lastReadDate;

	private long downloadDate;

	public long startPosition;

	public long endPosition;

	private List<Quote> quotes = new ArrayList<Quote>();
	
	public ProgressChangedEvent progressChangedEvent;

	public OnlineBook onlineBook;

	public double rate;

	public int downloads;

	public int commentCount;
	
	public Float price;

	public String url = "";

	public int type;

	public int bookId;

	public String globalId;

	public Book() {

	}

	/**
	 * Authors come from splitting the comma-separated string with no trimming, so "A, B" yields
	 * the first names "A" and " B". Any exception while fetching the cover or reading the
	 * description is printed and skipped, so the book is still built without them.
	 */
	public Book(OnlineBook onlineBook) {
		this.title = onlineBook.title;
		this.bookId = onlineBook.id;
		this.url = BrineliaServer.getBookURL(onlineBook.id);
		this.price = onlineBook.price;
		this.onlineBook = onlineBook;
		if (onlineBook.authors != null) {
			String[] authors = onlineBook.authors.split("[,]");
			for (String authorName : authors) {
				Author a = new Author();
				a.setFirstName(authorName);
				addAuthor(a);
			}
		}
		try {
			// Server books take their cover from the server's cover address; other books take it
			// from a bundled asset named after the online id.
			Bitmap image = onlineBook.isFromServer ? IconExtractor
					.getImage(BrineliaServer
							.getCoverHrefForBookById(onlineBook.id)) : IconExtractor
							.getImage("assets:library/" + onlineBook.id
									+ ".png");
			Bitmap cover = LibraryManager.instance.createBookCover(image);
			setCover(new StoreImage(cover));
			getExtended().annotation = onlineBook.description;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String processString;

	private int status = STATUS_READY;

	/**
	 * Cached answer of isSourceAvailable; null means the file has not been checked yet.
	 */
	private Boolean available;

	/**
	 * Defaults to 0 until create sets it; getExtended builds a new record only when the book is
	 * new or this id is negative.
	 */
	private int extendedId;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) throws Exception {
		this.errorMessage = errorMessage;
	}

	private String errorMessage;

	private int progress;

	public int getProgress() {
		return progress;
	}

	/**
	 * Notifies progressChangedEvent, if one is set, right after storing the value.
	 */
	public void setProgress(int progress) throws Exception {
		this.progress = progress;
		if (progressChangedEvent != null) {
			progressChangedEvent.progress(progress);
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Resets progress to 0 directly, so no progress event fires for the reset.
	 */
	public void setStatus(int status) throws Exception {
		this.status = status;
		progress = 0;
	}

	public String getProcessString() {
		return processString;
	}

	public void setProcessString(String processString) throws Exception {
		this.processString = processString;
	}

	public Charset getEncoding() {
		return encoding;
	}

	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	public void setExtended(ExtendedBook extended) {
		this.extended = extended;
	}

	public void setCover(StoreImage cover) throws Exception {
		this.cover = cover;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * An imageId of 0 or below means there is no cover and null is returned; otherwise the image
	 * is loaded once and then served from the cache.
	 */
	public StoreImage getCover() throws Exception {
		if (cover == null) {
			if (imageId <= 0) {
				return null;
			}
			cover = (StoreImage) DataStore.loadObject(imageId,
					new StoreImage());
		}
		return cover;
	}

	/**
	 * Creates the extended record on first use: an empty one for a new book or a negative id,
	 * otherwise the one stored under extendedId.
	 */
	public ExtendedBook getExtended() throws Exception {
		if (extended == null) {
			if (isNew() || extendedId < 0) {
				extended = new ExtendedBook();
			} else {
				extended = (ExtendedBook) DataStore.loadObject(extendedId,
						new ExtendedBook());
			}
		}
		return extended;
	}

	/**
	 * Добавить автора
	 * 
	 * @param author
	 */
	public void addAuthor(Author author) {
		// The duplicate check runs on the given author, but the instance stored is the one from
		// getExistsOne, which may be a different object.
		if (author != null && !authors.contains(author)) {
			Author existsOne = LibraryManager.instance.getExistsOne(author);
			authors.add(existsOne);
			existsOne.addBook(this);
		}
	}

	/**
	 * Добавить жанр
	 * 
	 * @param genre
	 */
	public void addGenre(Genre genre) {
		if (genre != null && !genres.contains(genre)) {
			genres.add(genre);
			genre.addBook(this);
		}
	}

	/**
	 * Two books are equal when both sourcePath and url match. hashCode uses sourcePath alone,
	 * which keeps it consistent with equals, because equal books always share a sourcePath.
	 */
	@Override
	public boolean equals(Object compBook) {

		if (compBook == null || !(compBook instanceof Book)) {
			return false;
		}
		return ((Book)compBook).getSourcePath().equals(this.getSourcePath()) && ((Book)compBook).url.equals(this.url);
	}

	@Override
	public int hashCode() {
		return getSourcePath().hashCode();
	}

	/**
	 * Вернуть автора по индексу
	 * 
	 * @param index
	 */
	public Author getAuthor(int index) {
		return authors.get(index);
	}

	public int getAuthorCount() {
		return authors.size();
	}

	/**
	 * The separator is left off for an entry equal to the first author, so authors X and Y give
	 * "X, Y".
	 */
	public String getAuthorsString() {
		String s = "";
		for (Author author : authors) {
			s += (author.equals(authors.get(0)) ? "" : ", ")
					+ author.getAuthorName();
		}
		return s;
	}
	
	/**
	 * Genres with a null name are skipped, and a separator is added only once text exists, so
	 * [null, "Poetry", "Drama"] gives "Poetry, Drama".
	 */
	public String getGenresString() {
		String s = "";
		for (Genre genre : genres) {
			if(genre.getName()!=null){
				s += ("".equals(s) ? "" : ", ")
					+ genre.getName();
			}
		}
		return s;
	}

	/**
	 * Counts both "zipfile"-prefixed paths and .gz files as archives; isInZIPArchive checks only
	 * the prefix.
	 */
	public boolean isInArchive() {
		return getSourcePath() != null
				&& (getSourcePath().startsWith("zipfile") || getSourcePath()
						.toLowerCase().endsWith(".gz"));
	}
	public boolean isInZIPArchive() {
		return getSourcePath() != null
				&& (getSourcePath().startsWith("zipfile"));
	}

	/**
	 * True when url is non-empty.
	 */
	public boolean isDownloaded() {
		return url != null && !"".equals(url);
	}

	/**
	 * The check runs only once and is then cached, so a file created or deleted later is not
	 * noticed.
	 */
	public boolean isSourceAvailable() {
		if (available == null) {
			available = false;
			File file = new File(getPhysicalPath());
			available = file.exists();
		}
		return available;
	}

	public boolean isTXT() {
		return sourcePath != null && sourcePath.toLowerCase().endsWith(".txt");
	}

	public boolean isFB2() {
		return sourcePath != null && sourcePath.toLowerCase().endsWith(".fb2");
	}

	public boolean isEPUB() {
		return sourcePath != null
				&& sourcePath.toLowerCase().endsWith(".epub");
	}

	public boolean isGZ() {
		return sourcePath != null && sourcePath.toLowerCase().endsWith(".gz");
	}

	public boolean isZIP() {
		return sourcePath != null && sourcePath.toLowerCase().endsWith(".zip");
	}

	public void addAuthor(String name) {
		if (name != null && !"".equals(name)) {
			Author a = new Author();
			a.setFirstName(name);
			if (a != null && !authors.contains(a)) {
				Author existsOne = LibraryManager.instance.getExistsOne(a);
				authors.add(existsOne);
				existsOne.addBook(this);
			}
		}
	}

	/**
	 * For a zip source, the "zipfile:" prefix is removed and the text is cut at the first comma,
	 * so "zipfile:/sdcard/a.zip,b.fb2" gives "/sdcard/a.zip". That path must contain a comma,
	 * because indexOf returns -1 otherwise and substring throws.
	 */
	public String getPhysicalPath() {
		String s = null;
		if (isInZIPArchive()) {
			String s1 = sourcePath.replace("zipfile:", "");
			s = s1.substring(0, s1.indexOf(","));
		} else {
			s = sourcePath;
		}
		return s;
	}

	/**
	 * Builds display lines in this order: title, then the process or error text matching the
	 * status, then authors, genres, a formatted size when it is non-zero, and the url. Empty parts
	 * are left out.
	 */
	public List<String> getInfo() {
		List<String> info = new ArrayList<String>();
		if (title != null && !"".equals(title)) {
			info.add(title);
		}
		if (getStatus() == STATUS_PROCESSING && processString != null) {
			info.add(processString);
		}
		if (getStatus() == STATUS_ERROR && errorMessage != null) {
			info.add(errorMessage);
		}
		String authors = getAuthorsString();
		if (authors != null && !"".equals(authors)) {
			info.add(authors);
		}
		String genres = getGenresString();
		if (genres != null && !"".equals(genres)) {
			info.add(genres);
		}
		if(0L != size){
			info.add(Utils.getFileSize(size));
		}
		if (url != null && !"".equals(url)) {
			info.add(url);
		}
		if (sourcePath != null) {
			"".equals(sourcePath);
		}
		return info;
	}

	/**
	 * Builds HTML paragraphs with bold localized labels; reading the annotation and date may load
	 * the extended record from DataStore.
	 */
	public String getMessageInfo() throws Exception {
		String info = "";
		String labelStart = "<p><b>";
		String labelEnd = ":</b> ";
		String paragraphEnd = "</p>";
		if (title != null && !"".equals(title)) {
			info += labelStart+ I18N.get(R.string.title)+labelEnd+title+paragraphEnd;
		}
		String authors = getAuthorsString();
		if (authors != null && !"".equals(authors)) {
			info += labelStart+I18N.get(R.string.allAuthors)+labelEnd+ authors+paragraphEnd;
		}
		if (getExtended().annotation != null && !"".equals(getExtended().annotation)) {
			info += labelStart+I18N.get(R.string.annotation)+labelEnd+ getExtended().annotation+paragraphEnd;
		}
		if( getExtended().date != null && !"".equals(getExtended().date)) {
			info += labelStart+I18N.get(R.string.publishDate)+labelEnd+ getExtended().date+paragraphEnd;
		}
		return info;
	}

	@Override
	public String tableName() {
		return "books";
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {

		ContentValues cv = new ContentValues();

		// Saves new dependent records first, so that the ids written into coverId and extendedId
		// below are real.
		if (extended != null && extended.isNew()) {
			extended.saveOrUpdateObject(db);
		}

		if (cover != null && cover.isNew()) {
			cover.saveOrUpdateObject(db);
		}
		cv.put("title", title);
		cv.put("sourcePath", sourcePath);
		// getCover may load the image from the store here; -1 marks no cover, which create later
		// treats as none because it is not above 0.
		cv.put("coverId", getCover() == null ? -1 : getCover().getId());
		cv.put("dateAdded", dateAdded);
		cv.put("type", type);
		cv.put("lang", lang);
		// A null encoding is stored as "". On reload, Charset.forName("") throws, and create
		// catches that and restores null.
		if (encoding != null) {
			cv.put("encoding", encoding.name());
		} else {
			cv.put("encoding", "");
		}
		cv.put("extendedId", getExtended() == null ? -1 : getExtended()
				.getId());
		cv.put("url", url);
		cv.put("status", status);
		cv.put("size", size);
		cv.put("downloads", downloads);
		cv.put("rate", rate);
		cv.put("bookId", bookId);
		cv.put("comments", commentCount);
		cv.put("lastReadDate", lastReadDate);
		cv.put("downloadDate", downloadDate);
		cv.put("startPosition", startPosition);
		cv.put("endPosition", endPosition);
		cv.put("globalId", globalId);
		if (isNew()) {
			long id = db.insert(tableName(), null, cv);
			setId((int) id);
		} else {
			db.update(tableName(), cv, "id = " + getId(), null);
		}
		// The relations are cleared and then recreated, so authors or genres removed from the
		// lists also disappear from storage. This step needs the id assigned above.
		BookAuthorRT.clearRelationForBook(this);
		BookAuthorRT.createRelationForBook(this, authors);
		BookGenreRT.clearRelationForBook(this);
		BookGenreRT.createRelationForBook(this, genres);
		return getId();
	}

	@Override
	public void create(Cursor cursor) throws IOException {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		title = cursor.getString(cursor.getColumnIndex("title"));
		setSourcePath(cursor.getString(cursor.getColumnIndex("sourcePath")));
		// Only the cover id is read here; the image itself waits for getCover.
		imageId = cursor.getInt(cursor.getColumnIndex("coverId"));
		dateAdded = cursor.getLong(cursor.getColumnIndex("dateAdded"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
		lang = cursor.getString(cursor.getColumnIndex("lang"));
		try {
			// An unreadable or empty encoding name is caught and leaves the encoding null instead
			// of failing the load.
			encoding = Charset.forName(cursor.getString(cursor
				.getColumnIndex("encoding")));
		} catch (Exception e) {
			encoding = null;
		} 
		extendedId = cursor.getInt(cursor.getColumnIndex("extendedId"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		size = cursor.getInt(cursor.getColumnIndex("size"));
		downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
		rate = cursor.getDouble(cursor.getColumnIndex("rate"));
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		commentCount = cursor.getInt(cursor.getColumnIndex("comments"));
		lastReadDate = cursor.getLong(cursor
				.getColumnIndex("lastReadDate"));
		downloadDate = cursor.getLong(cursor
				.getColumnIndex("downloadDate"));
		startPosition = cursor.getLong(cursor
				.getColumnIndex("startPosition"));
		endPosition = cursor.getLong(cursor
				.getColumnIndex("endPosition"));
		globalId = cursor.getString(cursor.getColumnIndex("globalId"));

		// Relations are restored through addAuthor and addGenre, so authors go through
		// getExistsOne, both sides get linked, and entries already in the lists are not added
		// twice.
		List<Author> authors = BookAuthorRT.getAuthorsForBook(this);
		for (Author author : authors) {
			addAuthor(author);
		}
		List<Genre> genres = BookGenreRT.getGenresForBook(this);
		for (Genre genre : genres) {
			addGenre(genre);
		}
	}

	/**
	 * The quote is saved straight away with the current id, so the book needs its id before quotes
	 * are added.
	 */
	public void addQuote(String text, int position) throws Exception {
		Quote q = new Quote();
		q.bookId = getId();
		q.quote = text;
		q.position = position;
		DataStore.saveOrUpdateObject(q);
		quotes.add(q);
	}
	
	/**
	 * Replaces the in-memory list with a fresh query each time, so quotes added elsewhere show up
	 * here.
	 */
	public List<Quote> getQuotes() throws Exception {
		quotes = DataStore.loadList(new Quote(), "bookId = " + getId());
		return quotes;
	}

	/**
	 * Removes the quote both from the in-memory list and from storage.
	 */
	public void removeQuote(Quote quote) {
		quotes.remove(quote);
		DataStore.deleteObject(quote);
	}
}
