/*
 * Keeps a registry of book fonts keyed by path, seeded with three built-in entries, plus a cache
 * of loaded typefaces per path. Adding a font changes memory only. Removing a font that is not a
 * system font also rewrites the settings' fonts string.
 */
package org.brinelia.managers;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brinelia.objects.BookFont;

public class FontManager {
	
	public static FontManager instance = new FontManager();
	
	private Map<String, Typeface> cache = new HashMap<String, Typeface>();
	
	public BookFont getFontByKey(String key){
		return fonts.get(key);
	}
	
	public List<BookFont> getAvailableFonts(){
		return new ArrayList<BookFont>(fonts.values());
	}

	public void removeFont(BookFont font) throws Exception {
		if(!font.isSystemFont()){
			fonts.remove(font.getPath());
			
			saveFonts();
		}
	}

	private void saveFonts() throws Exception {
		StringBuffer buffer = new StringBuffer();
		Set<String> set = fonts.keySet();
		for (String key : set) {
			BookFont font = fonts.get(key);
			if(!font.isSystemFont()){
				buffer.append(key + ",");				
			}
		}
		
		if(buffer.length() > 0){
			// The substring drops the trailing comma, so keys a and b become "a,b". When no
			// non-system font is left, nothing is written and the stored string keeps its old
			// value.
			SettingsManager.instance.getSettings().fonts = buffer.toString().substring(0, buffer.length() - 1);
			SettingsManager.instance.saveSettings();
		}
	}

	public void addFont(BookFont font) {
		fonts.put(font.getPath(), font);
	}

	public Typeface getFont(String path){
		Typeface font = cache.get(path);
		if(font == null){
			// An empty path maps to the default typeface. Any other path is read from file once
			// and then served from the cache.
			if("".equals(path)){
				font = Typeface.DEFAULT;
			} else {
				font = Typeface.createFromFile(path);				
			}
			cache .put(path, font);
		}
		return font;
	}
	
	private FontManager(){
		fonts.put("__serif", new BookFont("__serif", "Serif"));
		fonts.put("__sans_serif", new BookFont("__sans_serif", "Sans Serif"));
		fonts.put("__monospace", new BookFont("__monospace", "Monospace"));
	};
	
	/**
	 * Instance initializers run before the constructor body whatever their position, so this map
	 * exists when the constructor seeds it.
	 */
	private Map<String, BookFont> fonts = new LinkedHashMap<String, BookFont>();
}
