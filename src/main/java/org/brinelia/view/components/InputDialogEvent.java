/*
 * Callback through which InputDialog hands over the confirmed text.
 */
package org.brinelia.view.components;

/**
 * Receives the text the user confirmed in an InputDialog.
 */
public interface InputDialogEvent {
	void execute(String value) throws Exception;
}
