/*
 * Talks to a remote book catalogue over HTTP GET. Each public call builds a query URL on top of
 * getServerUrl, fetches the body through getContent, and turns the text into a message, a flag, or
 * book and genre objects parsed from JSON. A successful sign-in stores the key the server returns
 * in private shared preferences. getAuthorizedKey reads that key back as the uid parameter for
 * book info, purchase and download requests. Every call blocks until the network answers or times
 * out.
 */
package org.brinelia.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brinelia.Brinelia;
import org.brinelia.objects.LibraryGenre;
import org.brinelia.objects.OnlineBook;
import org.brinelia.utils.BrineliaProperties;

public class BrineliaServer {

	private static final String BRINELIA_PROPERTIES = "brinelia";
	private static final String SERVER_URL = "http://203.0.113.10:8080/brinelia/";
	/**
	 * Cache filled by getGenres; an empty list counts as not cached, so a failed fetch is retried
	 * on the next call.
	 */
	private static List<LibraryGenre> genres = null;

	private static String getServerUrl() {
		// A configured BrineliaProperties.serverUrl wins over the built-in base; both are expected
		// to end in a slash, since page names are appended directly.
		return BrineliaProperties.serverUrl != null ? BrineliaProperties.serverUrl : SERVER_URL;
	}
	
	public static boolean isUserAuthorized() {
		// Before any successful login the preference default "" is returned, so this is false.
		return !"".equals(getAuthorizedKey());
	}
	
	public static String getAuthorizedKey() {
		SharedPreferences mPrefs = Brinelia.context.getSharedPreferences(BRINELIA_PROPERTIES, Context.MODE_PRIVATE);
		return mPrefs.getString("authorizedKey", "");
	}
	
	/**
	 * Returns null on success, or a user-facing message on failure. Any body other than exactly
	 * "user not found" is taken as the key and stored.
	 */
	public static String loginUser(String email, String password) {
		String answer = null;
		String result = getContent(getServerUrl() + "signin.html?email=" + Uri.encode(email) + "&password=" + Uri.encode(password));
		if (result == null) answer = "Can't Connect to Server";
		else if ("user not found".equals(result)) answer = "Incorrect Login or Password";
		else {
			SharedPreferences mPrefs = Brinelia.context.getSharedPreferences(BRINELIA_PROPERTIES, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor ed = mPrefs.edit();
	    	ed.putString("authorizedKey", result);
	    	// commit writes synchronously, so getAuthorizedKey sees the new key as soon as this
	    	// returns.
	    	ed.commit();
		}
		return answer;
	}
	
	public static String registerUser(String email, String password) {
		String answer = null;
		String result = getContent(getServerUrl() + "register.html?email=" + Uri.encode(email) + "&password=" + Uri.encode(password));
		// Reply codes: "1" means created, after which loginUser stores the key and its result is
		// returned; "2" means a duplicate e-mail; "0" or anything else is a generic error.
		if (result == null) answer = "Can't Connect to Server";
		else if ("0".equals(result)) answer = "Error during registering new user";
		else if ("1".equals(result)) answer = loginUser(email, password);
		else if ("2".equals(result)) answer = "User with the same e-mail already exists.";
		else answer = "Error during registering new user";
		return answer;
	}
	
	public static List<OnlineBook> getBooks(Integer page, String order, String orderDir, String filter, int genreId) {
		// A missing page becomes 0. order, orderDir and filter are added only when non-null and
		// are sent as given, apart from the space replacement in getContent.
		if (page == null) page = 0;
		String request = getServerUrl() + "get_books.html?page=" + page + (order == null ? "" : "&order=" + order) + 
				(orderDir == null ? "" : "&orderDir=" + orderDir) +  (filter == null ? "" : "&filter=" + filter) + "&genreId=" + genreId;
		String result = getContent(request);
		return extractBooks(result);
	}
	
	public static List<LibraryGenre> getGenres() {
		if (genres == null || genres.isEmpty()) {
			String request = getServerUrl() + "get_genres.html";
			String result = getContent(request);
			// The cache is replaced before the result is checked, so a null body leaves an empty
			// list and the next call fetches again.
			genres = new ArrayList<LibraryGenre>();
			if (result == null) return genres;
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					// Entries without "id" are skipped. A missing "name" or "books" throws, which
					// stops the loop but keeps the genres already added.
					if (obj.has("id")) {
						LibraryGenre genre = new LibraryGenre();
						genre.id = obj.getInt("id");
						genre.name = obj.getString("name");
						genre.books = obj.getInt("books");
						genres.add(genre);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return genres;
	}
	
	public static List<OnlineBook> searchBooks(Integer page, String phrase, String fields) {
		if (page == null) page = 0;
		// Only phrase is encoded; fields goes into the URL as given.
		String request = getServerUrl() + "search_books.html?page=" + page + "&keyword=" + Uri.encode(phrase) + "&fields=" + fields;
		String result = getContent(request);
		return extractBooks(result);
	}
	
	/**
	 * Shared by getBooks and searchBooks. A null body gives an empty list, and a parse error keeps
	 * the books read so far. The JSON price double is narrowed to Float.
	 */
	private static List<OnlineBook> extractBooks(String result) {
		List<OnlineBook> books = new ArrayList<OnlineBook>();
		if (result == null) return books;
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj.has("id")) {
					OnlineBook b = new OnlineBook();
					b.id = obj.getInt("id");
					b.title = obj.getString("title");
					b.authors = obj.getString("author");
					b.price = new Float(obj.getDouble("price"));
					books.add(b);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return books;
	}
	
	public static OnlineBook getBookInfo(Integer id) {
		// The stored key goes along as uid, so the reply can carry the per-user purchased flag.
		String request = getServerUrl() + "get_book_info.html?uid=" + getAuthorizedKey() + "&id=" + id;
		String result = getContent(request);
		OnlineBook b = null;
		try {
			b = new OnlineBook();
			JSONObject obj = new JSONObject(result);
			b.id = obj.getInt("id");
			b.title = obj.getString("title");
			b.authors = obj.getString("author");
			b.price = new Float(obj.getDouble("price"));
			b.description = obj.getString("description");
			b.purchased = obj.getBoolean("purchased");
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing or mistyped field discards the partly filled object, so callers get
			// either a complete book or null.
			b = null;
		}
		return b;
	}

	/**
	 * Each call builds its own client with 10 s connect and 10 s read timeouts and shuts it down
	 * afterwards. It returns the whole body decoded as UTF-8, whatever the HTTP status, or null
	 * when an IOException occurs.
	 */
	private static String getContent(String url) {
		String content = null;
		InputStream in = null;
		DefaultHttpClient client = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			client = new DefaultHttpClient(httpParameters);
			// Only spaces are escaped here; any other special characters must already be encoded
			// by the caller.
			url = url.replace(" ", "%20");
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			in = response.getEntity().getContent();
			int nBytesRead = 0;
			byte[] buffer = new byte[512];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 512-byte chunks until read reports -1; zero-byte reads just loop again.
			while (nBytesRead != -1) {
				nBytesRead = in.read(buffer, 0, buffer.length);
				if (nBytesRead > 0) baos.write(buffer, 0, nBytesRead);
			}
			content = new String(baos.toByteArray(), "utf-8");			
		} catch (ClassCastException e) {
			// Rethrown unchecked, so this case reaches the caller instead of yielding null.
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (client != null) client.getConnectionManager().shutdown();
			} catch (IOException e) {}
		}
		return content;
	}
	
	/**
	 * Only builds the URL; no request is made.
	 */
	public static String getCoverHrefForBookById(int bookId) {
		return getServerUrl() + "get_cover.html?id=" + bookId;
	}
	
	public static boolean buyBook(int id) {
		String request = getServerUrl() + "purchase_book.html?uid=" + getAuthorizedKey() + "&id=" + id;
		String result = getContent(request);
		// Stays false unless the reply parses and its "bookBought" is true.
		boolean bookBought = false;
		try {
			JSONObject obj = new JSONObject(result);
			bookBought = obj.getBoolean("bookBought");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookBought;
	}
	
	public static String getBookURL(int id) {
		return getServerUrl() + "get_book.html?uid=" + getAuthorizedKey() + "&id=" + id;
	}
}
