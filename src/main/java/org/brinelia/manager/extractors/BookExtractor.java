/*
 * Contract for format readers that fill in the given Book record and return it, failing with an
 * exception.
 */
package org.brinelia.manager.extractors;

import org.brinelia.objects.book.Book;

/**
 * Reads a book file's metadata, cover and contents into its Book record.
 */
public interface BookExtractor {

	Book extractBook(Book book) throws Exception;

}
