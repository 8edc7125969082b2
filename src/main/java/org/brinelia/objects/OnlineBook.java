/*
 * Plain record of a catalog book: isFromServer starts true, price zero, and purchased false.
 */
package org.brinelia.objects;

public class OnlineBook {

	public boolean isFromServer = true;

	public int id;
	public String link;
	public String imageHref;
	public String title;
	public String description;
	public String authors;
	public Float price = 0.0f;
	public Boolean purchased = false;

}
