/*
 * Offers a fixed palette of named colors as a menu and stores the picked color in selectedColor.
 * Callers read the choice with getSelectedColor once their colorSelected event fires.
 */
package org.brinelia.menu.set;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brinelia.managers.I18N;
import org.brinelia.menu.Event;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class ColorMenu
{
	private int selectedColor;
	
	/**
	 * LinkedHashMap keeps insertion order, so the menu lists colors in the order they are put in
	 * the constructor; keys are color ints, values are localized names.
	 */
	private Map<Integer, String> colors;

	public ColorMenu()
	{
		colors = new LinkedHashMap<Integer, String>();
		colors.put(new Integer(0xFF000000), I18N.get(R.string.black));
		colors.put(new Integer(0xFF444444), I18N.get(R.string.darkGray));
		colors.put(new Integer(0xFF888888), I18N.get(R.string.gray));
		colors.put(new Integer(0xFFBBBBBB), I18N.get(R.string.lightGray));
		colors.put(new Integer(0xFFFFFFFF), I18N.get(R.string.white));
		colors.put(new Integer(0xFF415519), I18N.get(R.string.darkGreen));
		colors.put(new Integer(0xFF3E9B2C), I18N.get(R.string.green));
		colors.put(new Integer(0xFF8CD622), I18N.get(R.string.lime));
		colors.put(new Integer(0xFF0B0E36), I18N.get(R.string.darkBlue));
		colors.put(new Integer(0xFF415279), I18N.get(R.string.blue));
		colors.put(new Integer(0xFF98B1CD), I18N.get(R.string.lightBlue));
		colors.put(new Integer(0xFF9D0101), I18N.get(R.string.red));
		colors.put(new Integer(0xFFF8A8EC), I18N.get(R.string.pink));
		colors.put(new Integer(0xFFEDB419), I18N.get(R.string.orange));
		colors.put(new Integer(0xFFFEF3A9), I18N.get(R.string.yellow));
	}

	public int getSelectedColor()
	{
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor)
	{
		this.selectedColor = selectedColor;
	}
	
	
	/**
	 * Builds one label per palette entry with a color box; each color is copied to a final local
	 * so every click handler captures its own value.
	 */
	public Menu getColorMenu(Event colorSelected, final Event backEvent, MenuView mv, int currentColor)
	{
		Menu m = new Menu(mv);
		m.setBackEvent(backEvent);
		m.setTitle(I18N.get(R.string.selectColor));
		Set<Integer> elements = colors.keySet();
		
		for(Integer element : elements)
		{
			String name = colors.get(element);
			final int color = element;
			Label l = new Label();
			l.setText(name);
			l.setColorBox(color);
			l.setClickEvent(new Event()
			{
				public void execute() throws Exception
				{
					// The selection is stored first so colorSelected can read it through
					// getSelectedColor. Only when colorSelected is non-null do the callback and
					// then backEvent run; with null the choice is recorded and the menu stays
					// open.
					setSelectedColor(color);
					if(colorSelected!=null)
					{
						colorSelected.execute();
						backEvent.execute();
					}
				}
			});
			
			m.addMenuItem(l);
		}
		
		return m;
	}
}
