/*
 * Callback interface that receives a float progress value for a book.
 */
package org.brinelia.objects.book;

public interface ProgressChangedEventListener {
	public void onProgressChange(float progress);
}
