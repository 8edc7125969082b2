/*
 * Single-method listener that receives each new progress value as a float.
 */
package org.brinelia.objects.book;

/**
 * Callback that Book.setProgress notifies with the new progress.
 */
public interface ProgressChangedEvent {
	public void progress(float progress);
}
