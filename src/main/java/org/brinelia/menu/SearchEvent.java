/*
 * A callback that receives a text string and may throw.
 */
package org.brinelia.menu;

public interface SearchEvent {
	void execute(String text) throws Exception;
}
