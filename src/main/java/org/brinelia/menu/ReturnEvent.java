/*
 * Like Event, but it returns a value to the caller.
 */
package org.brinelia.menu;

/**
 * An action that gives back a result, such as a long operation run behind a progress screen.
 */
public interface ReturnEvent {
	Object execute() throws Exception;
}
