/*
 * Builds the reader settings menu, where each control edits one of two stores and saves it right
 * away. Paging mode, page color and light are kept in SettingsManager's settings object. Font,
 * size, color, weight, alignment, spacing and padding change ProfileManager.style in place and are
 * saved through ProfileManager.saveStyle. After a change, many controls rebuild the whole menu
 * with getSettingsMenu, so every label and comment shows the new values.
 */
package org.brinelia.menu.set;

import android.text.InputType;

import java.io.InputStream;
import java.util.Map;

import org.brinelia.Brinelia;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.FontManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LightManager;
import org.brinelia.managers.MappingManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.xml.AtributeParser;
import org.brinelia.managers.xml.FontSize;
import org.brinelia.managers.xml.ItemParser;
import org.brinelia.menu.Event;
import org.brinelia.menu.Input;
import org.brinelia.menu.Label;
import org.brinelia.menu.Menu;
import org.brinelia.menu.Select;
import org.brinelia.menu.Separator;
import org.brinelia.menu.Switch;
import org.brinelia.objects.BookFont;
import org.brinelia.objects.BookStyle;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class SettingsMenu {
	DataStore ds = new DataStore();
	
	/**
	 * Persists the current settings object through DataStore.saveOrUpdateObject.
	 */
	private void saveSettings() throws Exception {
		DataStore.saveOrUpdateObject(SettingsManager.instance.getSettings());
	}
	
	public Menu getSettingsMenu(final MenuView view, final Event backEvent) throws Exception {
		// Rebuilds this menu and returns to it; used after single selections and as the back event
		// of the color submenus.
		final Event commonBackEvent = new Event() {
			@Override
			public void execute() throws Exception {
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		};		
		// Used by the font-size parser below to turn each size's name attribute into the label
		// shown.
		final MappingManager mm = new MappingManager();
		final Menu menu = new Menu(view);
		menu.setBackEvent(backEvent);
		menu.setTitle(I18N.get(R.string.settings));
		
		final Label l = new Label();
		// Shared with every handler below, which all mutate this same style object before saving.
		final BookStyle style = ProfileManager.style;
		
		final Select scrollMode = new Select(view);
		scrollMode.setMultiselect(false);
		scrollMode.setText(I18N.get(R.string.scrollMode));
		// The values 2 and 3 are what pagingMode stores; the current mode is preselected.
		scrollMode.addItem(I18N.get(R.string.pageBypage), 2);
		scrollMode.addItem(I18N.get(R.string.flipping), 3);
		scrollMode.addSelectedItem(SettingsManager.instance.getSettings().pagingMode);
		scrollMode.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				SettingsManager.instance.getSettings().pagingMode = (Integer)scrollMode.getSelectedItem();
				saveSettings();				
				commonBackEvent.execute();
			}
		});
		menu.addMenuItem(scrollMode);
		
		l.setText(I18N.get(R.string.backgroundColor));
		l.setExpandable(true);
		l.setColorBox(SettingsManager.instance.getSettings().pageColor);
		l.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				final ColorMenu colorMenu = new ColorMenu();				
				// The first event saves the color chosen in the submenu; commonBackEvent brings
				// the user back to a rebuilt settings menu.
				view.nextMenu(colorMenu.getColorMenu(new Event() {
					@Override
					public void execute() throws Exception {
						SettingsManager.instance.getSettings().pageColor = colorMenu.getSelectedColor();
						SettingsManager.instance.saveSettings();
					}
				}, commonBackEvent, view, SettingsManager.instance.getSettings().pageColor));
			}
		});
		menu.addMenuItem(l);
		
		final Select light = new Select(view);
		light.setText(I18N.get(R.string.lightControl));
		light.setMultiselect(false);
		// Adds ten levels from 100% down to 10% in steps of 10, each keyed by its integer.
		for (int i = 100; i >= 10; i -= 10) {
			light.addItem(String.valueOf(i) + "%", i);
		}
		light.addSelectedItem(SettingsManager.instance.getSettings().light);
		light.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				// The level is stored, saved, and applied at once through LightManager.setLight.
				int value = (Integer)light.getSelectedItem();
				SettingsManager.instance.getSettings().light = value;
				SettingsManager.instance.saveSettings();				
				LightManager.setLight(value);
			}
		});
		menu.addMenuItem(light);
		
		final Separator separator = new Separator();
		separator.setText(I18N.get(R.string.font));
		menu.addMenuItem(separator);
		
		final Select fontSwitch = new Select(view);
		fontSwitch.setText(I18N.get(R.string.font));
		fontSwitch.setIcon(UI.getImage("font"));
		fontSwitch.setMultiselect(false);
		// Fonts are keyed by path, so the selection maps back to a font through getFontByKey.
		for (BookFont font : FontManager.instance.getAvailableFonts()) {
			fontSwitch.addItem(font.getName(), font.getPath());
		}
		fontSwitch.addSelectedItem(style.getFont().getPath());
		fontSwitch.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				BookFont font = FontManager.instance.getFontByKey((String)fontSwitch.getSelectedItem());
		        // A copy of the chosen font is passed with the current font to
		        // BookFont.copyProperties before it replaces the style's font, then the style is
		        // saved.
		        BookFont newFont = new BookFont(font);
		        BookFont.copyProperties(newFont, style.getFont());
		        style.setFont(newFont);
		        ProfileManager.saveStyle();		        
				view.previousMenu(getSettingsMenu(view, backEvent));
				
			}
		});
		menu.addMenuItem(fontSwitch);

		final Select fontSize = new Select(view);
		fontSize.setText(I18N.get(R.string.size));
		fontSize.setMultiselect(false);
		// Reads each entry of the font_size raw resource: its name attribute becomes the label and
		// its value attribute is parsed as a double and stored as a float; a non-numeric value
		// throws NumberFormatException.
		ItemParser<FontSize> fontParser = new ItemParser<FontSize>(new AtributeParser<FontSize>() {
			public FontSize parse(Map<String, String> attributes) {
				FontSize font = new FontSize();
				font.name = mm.getSizeByKey(attributes.get("name"));
				font.value = (float)Double.parseDouble(attributes.get("value"));
				return font;
			}
		});
		InputStream inputStream = Brinelia.context.getResources().openRawResource(R.raw.font_size);
		fontParser.parse(inputStream);
		for (FontSize fs : fontParser.getList()) {
			fontSize.addItem(fs.name, fs.value);
		}
		// Sizes are keyed by their float multiplier, so the style's current delta preselects the
		// matching entry.
		fontSize.addSelectedItem(style.getFont().getDelta());
		fontSize.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				float mult = (Float)fontSize.getSelectedItem();
				// Line spacing follows from size: pixels for 0.12 inch times the multiplier
				// divided by 8; if 0.12 inch were 24 pixels, a multiplier of 1.5 gives 4.5, stored
				// as 4.
				float spacing = DensityManager.getPixelsForInch(0.12f)*mult/8.0f;
		        style.getFont().setDelta(mult);
				// Changing the size overwrites any spacing typed into the line-spacing field
				// below.
				style.getStyle().setLineSpacing((int)spacing);
		        ProfileManager.saveStyle();
				view.previousMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(fontSize);
		
		final Label colorLabel = new Label();
		colorLabel.setText(I18N.get(R.string.color));
		colorLabel.setColorBox(style.getFont().getColor());
		colorLabel.setExpandable(true);
		colorLabel.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				final ColorMenu colorMenu = new ColorMenu();
				view.nextMenu(colorMenu.getColorMenu(new Event() {						
					@Override
					public void execute() throws Exception {
						style.getFont().setColor(colorMenu.getSelectedColor());
						ProfileManager.saveStyle();							
					}
				}, commonBackEvent, view, style.getFont().getColor()));
			}
		});
		menu.addMenuItem(colorLabel);
		
		final Switch boldSwitch = new Switch();
		boldSwitch.setText(I18N.get(R.string.fontBold));
		boldSwitch.setChecked(style.getFont().isBold());
		boldSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setBold(boldSwitch.isChecked());
				ProfileManager.saveStyle();
			}
		});
		menu.addMenuItem(boldSwitch);
		
		final Switch italicSwitch = new Switch();
		italicSwitch.setText(I18N.get(R.string.fontItalic));
		italicSwitch.setChecked(style.getFont().isItalic());
		italicSwitch.setClickEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getFont().setItalic(italicSwitch.isChecked());
				ProfileManager.saveStyle();				
			}
		});
		menu.addMenuItem(italicSwitch);
		
		final Separator separator1 = new Separator();
		separator1.setText(I18N.get(R.string.textAlignment));
		menu.addMenuItem(separator1);
		

		final Select select = new Select(view);
		// Alignment values 3 (justify) and 1 (left) are what the style stores; the current one is
		// preselected.
		select.addItem(I18N.get(R.string.justify), 3);
		select.addItem(I18N.get(R.string.left), 1);
		select.addSelectedItem(style.getStyle().getAlignment());
		select.setMultiselect(false);
		select.setText(I18N.get(R.string.alignment));
		select.setCompleteSelectionEvent(new Event() {
			@Override
			public void execute() throws Exception {
				style.getStyle().setAlignment((Integer)select.getSelectedItem());
				ProfileManager.saveStyle();
				commonBackEvent.execute();
			}
		});		
		menu.addMenuItem(select);
		
		final Input lineSpacing = new Input();
		lineSpacing.setText(I18N.get(R.string.lineSpacing));
		lineSpacing.setValue(String.valueOf(style.getStyle().getLineSpacing()));
		lineSpacing.setComment(String.valueOf(style.getStyle().getLineSpacing()) + "px");
		// Restricts the field to numeric entry.
		lineSpacing.setConstraint(InputType.TYPE_CLASS_NUMBER);
		lineSpacing.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// Utils.getInteger gets the typed text with limits 0 and 40; its result goes into
				// both the style and the field.
				int value = Utils.getInteger(lineSpacing.getValue(), 0, 40);
				style.getStyle().setLineSpacing(value);
				lineSpacing.setValue(String.valueOf(value));
				ProfileManager.saveStyle();
				// The menu is replaced in place by a rebuilt one so the "px" comment shows the new
				// value.
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(lineSpacing);

		final Input paddingLeft = new Input();
		paddingLeft.setText(I18N.get(R.string.leftPadding));
		paddingLeft.setValue(String.valueOf(style.getStyle().getPaddingLeft()));
		paddingLeft.setComment(String.valueOf(style.getStyle().getPaddingLeft()) + "px");
		paddingLeft.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingLeft.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// Same flow as line spacing, with limits 0 and 60 for the left padding.
				int value = Utils.getInteger(paddingLeft.getValue(), 0, 60);
				style.getStyle().setPaddingLeft(value);
				paddingLeft.setValue(String.valueOf(value));
				ProfileManager.saveStyle();
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(paddingLeft);
		
		final Input paddingRight = new Input();
		paddingRight.setText(I18N.get(R.string.rightPadding));
		paddingRight.setValue(String.valueOf(style.getStyle().getPaddingRight()));
		paddingRight.setComment(String.valueOf(style.getStyle().getPaddingRight()) + "px");
		paddingRight.setConstraint(InputType.TYPE_CLASS_NUMBER);
		paddingRight.setOnEnter(new Event() {
			@Override
			public void execute() throws Exception {
				// Same flow for the right padding, also with limits 0 and 60.
				int value = Utils.getInteger(paddingRight.getValue(), 0, 60);
				style.getStyle().setPaddingRight(value);
				paddingRight.setValue(String.valueOf(value));
				ProfileManager.saveStyle();
				view.updateMenu(getSettingsMenu(view, backEvent));
			}
		});
		menu.addMenuItem(paddingRight);
		
		return menu;
	}
}
