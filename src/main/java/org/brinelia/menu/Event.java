/*
 * Callback type for UI actions whose exceptions propagate to whoever runs them.
 */
package org.brinelia.menu;

/**
 * An action run by a menu row, a button or a dialog. It may throw, and the caller must handle that.
 */
public interface Event {
	void execute() throws Exception;
}
