/*
 * Caches parsed EPUB metadata by file path so repeated lookups parse the file once. A failed parse
 * returns null and is not cached, so the next call tries again, and clean drops an entry to force
 * a reread.
 */
package org.brinelia.managers;

import java.util.HashMap;
import java.util.Map;

import org.brinelia.source.epub.EPUBMetadata;

public class EPUBMetadataManager {
	
	private static Map<String, EPUBMetadata> cache = new HashMap<String, EPUBMetadata>();
	
	public static void clean(String path) {
		cache.remove(path);
	}
	
	public static EPUBMetadata extract(String path) {
		EPUBMetadata meta = cache.get(path);
		if(meta==null) {
			try {
				meta = new EPUBMetadata();
				meta.extract(path);
				cache.put(path, meta);
			}
			catch (Exception e) { 
				e.printStackTrace();
				meta = null;
			}
		}		
		return meta;
	}

}
