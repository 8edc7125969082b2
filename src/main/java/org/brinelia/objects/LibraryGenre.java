/*
 * Plain holder for a genre's id, name and book count.
 */
package org.brinelia.objects;

public class LibraryGenre{

	public int id;
	public String name;
	public int books;

}
