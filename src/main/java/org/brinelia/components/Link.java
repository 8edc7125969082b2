/*
 * Plain holder whose href is shared by every Word of the same link.
 */
package org.brinelia.components;

/**
 * Target of an "a" tag that words inside it carry.
 */
public class Link {

	public String href;

}
