/*
 * Maps fixed color and size keys to localised display names through I18N. There are fifteen colors
 * and five sizes, all read when the instance is built, so names follow the locale at that moment.
 */
package org.brinelia.managers;

import java.util.HashMap;
import java.util.Map;

import org.lanleren.R;

public class MappingManager {
	
	private Map<String, String> colors = new HashMap<String, String>();
	private Map<String, String> sizes = new HashMap<String, String>();
	
	public MappingManager(){
		colors.put("black", I18N.get(R.string.black));
		colors.put("blue", I18N.get(R.string.blue));
		colors.put("darkBlue", I18N.get(R.string.darkBlue));
		colors.put("darkGray", I18N.get(R.string.darkGray));
		colors.put("darkGreen", I18N.get(R.string.darkGreen));
		colors.put("gray", I18N.get(R.string.gray));
		colors.put("green", I18N.get(R.string.green));
		colors.put("lightBlue", I18N.get(R.string.lightBlue));
		colors.put("lightGray", I18N.get(R.string.lightGray));
		colors.put("lime", I18N.get(R.string.lime));
		colors.put("orange", I18N.get(R.string.orange));
		colors.put("pink", I18N.get(R.string.pink));
		colors.put("red", I18N.get(R.string.red));
		colors.put("white", I18N.get(R.string.white));
		colors.put("yellow", I18N.get(R.string.yellow));
		
		sizes.put("veryLarge", I18N.get(R.string.veryLarge));
		sizes.put("large", I18N.get(R.string.large));
		sizes.put("medium", I18N.get(R.string.medium));
		sizes.put("small", I18N.get(R.string.small));
		sizes.put("verySmall", I18N.get(R.string.verySmall));
	}
	
	/**
	 * Returns null for a key not put above; keys are case-sensitive, so "darkblue" misses
	 * "darkBlue".
	 */
	public String getColorByKey(String key){
		return colors.get(key);
	}
	
	public String getSizeByKey(String key){
		return sizes.get(key);
	}
}
