/*
 * Builds the book view's toolbar buttons and the rotation submenu they open. The base set holds
 * flat buttons for search, rotation, font size, font colour and settings, in that order. Font size
 * and font colour each parse their choices from a raw XML resource, show them in a single-choice
 * list inside a dialog, and on a tap write the choice into the shared style in ProfileManager and
 * save it. Every path that changes the style then has the book view re-apply it and redraw. The
 * rotation submenu marks the saved rotation setting as toggled and gives every other choice a
 * handler.
 */
package org.brinelia.view.components;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.managers.DensityManager;
import org.brinelia.managers.I18N;
import org.brinelia.managers.MappingManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.RotateManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.managers.xml.Color;
import org.brinelia.managers.xml.FontSize;
import org.brinelia.managers.xml.ItemParser;
import org.brinelia.menu.Event;
import org.brinelia.menu.Menu;
import org.brinelia.menu.set.SettingsMenu;
import org.brinelia.objects.Button;
import org.brinelia.utils.UI;
import org.brinelia.view.BaseDisplay;
import org.brinelia.view.BookView;
import org.brinelia.view.ColorArrayAdapter;
import org.brinelia.view.FontArrayAdapter;
import org.brinelia.view.MenuView;
import org.lanleren.R;

public class ToolBarSet {

	/**
	 * Every handler captures bookView, so each button acts on the view the set was built for; the
	 * list order is the order the buttons are added.
	 */
	public static List<Button> getBaseSet(final BookView bookView) throws Exception {
		List<Button> set = new ArrayList<Button>();
		final MappingManager mm = new MappingManager();

		Button button;
		button = new Button();
		button.setImage(UI.getImage(R.drawable.search));
		button.setFlat(true);
		button.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				bookView.search();
			}
		};
		set.add(button);

		button = new Button();
		button.setImage(UI.getImage(R.drawable.rotate));
		button.setFlat(true);
		button.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				// The rotation submenu is rebuilt on every click, so its icons and toggled button
				// follow the rotation and setting current at that moment.
				bookView.newToolbarMenu(getRotateMenu(bookView));
			}
		};
		set.add(button);

		button = new Button();
		button.setImage(UI.getImage(R.drawable.font_size));
		button.setFlat(true);
		button.onClick = new Event() {
			@Override
			public void execute() throws Exception {

				// The choices are parsed from the raw resource each time the button is pressed, so
				// the list shown always matches the packaged file.
				ItemParser<FontSize> parser = new ItemParser<FontSize>(new FontSize());
				InputStream stream = Brinelia.context.getResources().openRawResource(
						R.raw.font_size);
				parser.parse(stream);
				List<FontSize> sizeList = parser.getList();

				AlertDialog.Builder dlg = new AlertDialog.Builder(Brinelia.context);
				final AlertDialog alert = dlg.create();
				alert.setTitle(I18N.get(R.string.size));

				FontArrayAdapter adapter = new FontArrayAdapter(
						android.R.layout.simple_list_item_single_choice, sizeList, ProfileManager.style.getFont()
								.getDelta());

				ListView lv = new ListView(Brinelia.context);
				lv.setAdapter(adapter);
				lv.setBackgroundColor(0xff000000);

				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long id) {
						try {
							FontArrayAdapter adapter = (FontArrayAdapter) parent.getAdapter();
							// The row id is used as the index into the adapter's list.
							float delta = adapter.getItem((int) id).value;
							float lineSpace = DensityManager.getPixelsForInch(0.12f);
							// Line spacing scales with the font delta: if 0.12 inch is 24 px, a
							// delta of 8 gives 24 * 8 / 8 = 24 px and a delta of 12 gives 36 px;
							// the result is truncated to int below.
							lineSpace = (lineSpace * delta) / 8;
							ProfileManager.style.getFont().setDelta(delta);
							ProfileManager.style.getStyle().setLineSpacing((int) lineSpace);
							// The style is saved before the view re-applies it; the dialog is
							// hidden and the display flushed last, so the final frame shows the
							// new style with the toolbar gone.
							ProfileManager.saveStyle();
							bookView.changeStyle();
							bookView.hideToolbar();
							bookView.renderStatusBar();
							alert.hide();
							bookView.getBaseDisplay().flushGraphics();
						} catch (Exception e)
						{
							// onItemClick cannot declare checked exceptions, so any failure is
							// only printed; if it happens before alert.hide(), the dialog stays
							// open.
							e.printStackTrace();
						}
					}
				});

				alert.setView(lv);

				alert.show();

			}
		};
		set.add(button);

		button = new Button();
		button.setImage(UI.getImage(R.drawable.font_color));
		button.setFlat(true);
		button.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				ItemParser<Color> parser = new ItemParser<Color>(new Color());
				InputStream stream = Brinelia.context.getResources().openRawResource(
						R.raw.colors);
				parser.parse(stream);
				List<Color> colorList = parser.getList();

				AlertDialog.Builder dlg = new AlertDialog.Builder(Brinelia.context);
				final AlertDialog alert = dlg.create();
				alert.setTitle(I18N.get(R.string.fontColor));

				ColorArrayAdapter adapter = new ColorArrayAdapter(
						android.R.layout.simple_list_item_single_choice, colorList, ProfileManager.style.getFont()
								.getColor());

				ListView lv = new ListView(Brinelia.context);
				lv.setAdapter(adapter);
				lv.setBackgroundColor(0xff000000);

				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long id) {
						try {
							ColorArrayAdapter adapter = (ColorArrayAdapter) parent.getAdapter();
							// Same sequence as the font size picker, but only the font colour
							// changes and line spacing is left as it was.
							int color = adapter.getItem((int) id).value;
							ProfileManager.style.getFont().setColor(color);
							ProfileManager.saveStyle();
							bookView.changeStyle();
							bookView.hideToolbar();
							bookView.renderStatusBar();
							alert.hide();
							bookView.getBaseDisplay().flushGraphics();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				alert.setView(lv);

				alert.show();
			}
		};
		set.add(button);

		button = new Button();
		button.setImage(UI.getImage(R.drawable.gear));
		button.setFlat(true);
		button.onClick = new Event() {
			@Override
			public void execute() throws Exception {
				// The toolbar is hidden first, then a settings menu view is built on the same
				// display and made viewable in place of the book.
				bookView.hideToolbar();
				final MenuView menuView = new MenuView();
				final BaseDisplay display = bookView.getBaseDisplay();
				menuView.setBaseDispaly(display);
				// This callback is what switches the display back to the book view; after that it
				// re-applies the style and redraws the status bar, so settings changes appear on
				// return.
				Menu menu = (new SettingsMenu()).getSettingsMenu(menuView, new Event() {
					@Override
					public void execute() throws Exception {
						display.setViewable(bookView, true, 500);
						bookView.changeStyle();
						bookView.renderStatusBar();
						bookView.getBaseDisplay().flushGraphics();
					}
				});
				menuView.setMenu(menu);
				display.setViewable(menuView, true, 500);
			}
		};

		set.add(button);
		return set;
	}

	/**
	 * Returns five buttons in order: automatic, then 0, 90, 180 and 270 degrees. currentRotate is
	 * the orientation in effect now and only picks the icons; settingsRotate is the saved choice
	 * and picks which button is toggled.
	 */
	private static List<Button> getRotateMenu(final BookView bookView) throws Exception {
		List<Button> set = new ArrayList<Button>();
		int currentRotate = RotateManager.getCurrentRotate();
		int settingsRotate = SettingsManager.instance.getSettings().rotateBook;

		Button button = new Button();
		button.setFlat(true);
		button.setImage(UI.getImage(R.drawable.rotate));
		// AUTO is a choice of its own, compared and passed to rotate just like the angles.
		if (settingsRotate == RotateManager.AUTO) {
			button.setToggled(true);
		}
		else {
			button.onClick = new Event() {
				@Override
				public void execute() throws Exception {
					bookView.rotate(RotateManager.AUTO);
				}
			};
		}
		set.add(button);

		button = new Button();
		button.setFlat(true);

		// Each angle button's icon shows the turn from the current orientation to its target,
		// (target - current) mod 360: with current 90, the 0-degree button shows rotate_270 and
		// the 180-degree button shows rotate_90. If currentRotate is not one of the four angles,
		// no icon is set.
		if (currentRotate == 0) {
			button.setImage(UI.getImage(R.drawable.rotate_0));
		}
		if (currentRotate == 90) {
			button.setImage(UI.getImage(R.drawable.rotate_270));
		}
		if (currentRotate == 180) {
			button.setImage(UI.getImage(R.drawable.rotate_180));
		}
		if (currentRotate == 270) {
			button.setImage(UI.getImage(R.drawable.rotate_90));
		}

		// The button for the saved setting is toggled and gets no onClick, so pressing it does
		// nothing; every other button calls bookView.rotate with its angle.
		if (settingsRotate == 0) {
			button.setToggled(true);
		}
		else {
			button.onClick = new Event() {
				@Override
				public void execute() throws Exception {
					bookView.rotate(0);
				}
			};
		}
		set.add(button);

		button = new Button();
		button.setFlat(true);

		if (currentRotate == 0) {
			button.setImage(UI.getImage(R.drawable.rotate_90));
		}
		if (currentRotate == 90) {
			button.setImage(UI.getImage(R.drawable.rotate_0));
		}
		if (currentRotate == 180) {
			button.setImage(UI.getImage(R.drawable.rotate_270));
		}
		if (currentRotate == 270) {
			button.setImage(UI.getImage(R.drawable.rotate_180));
		}

		if (settingsRotate == 90) {
			button.setToggled(true);
		}
		else {
			button.onClick = new Event() {
				@Override
				public void execute() throws Exception {
					bookView.rotate(90);
				}
			};
		}
		set.add(button);

		button = new Button();
		button.setFlat(true);
		if (currentRotate == 0) {
			button.setImage(UI.getImage(R.drawable.rotate_180));
		}
		if (currentRotate == 90) {
			button.setImage(UI.getImage(R.drawable.rotate_90));
		}
		if (currentRotate == 180) {
			button.setImage(UI.getImage(R.drawable.rotate_0));
		}
		if (currentRotate == 270) {
			button.setImage(UI.getImage(R.drawable.rotate_270));
		}

		if (settingsRotate == 180) {
			button.setToggled(true);
		}
		else {
			button.onClick = new Event() {
				@Override
				public void execute() throws Exception {
					bookView.rotate(180);
				}
			};
		}
		set.add(button);

		button = new Button();
		button.setFlat(true);
		if (currentRotate == 0) {
			button.setImage(UI.getImage(R.drawable.rotate_270));
		}
		if (currentRotate == 90) {
			button.setImage(UI.getImage(R.drawable.rotate_180));
		}
		if (currentRotate == 180) {
			button.setImage(UI.getImage(R.drawable.rotate_90));
		}
		if (currentRotate == 270) {
			button.setImage(UI.getImage(R.drawable.rotate_0));
		}

		if (settingsRotate == 270) {
			button.setToggled(true);
		}
		else {
			button.onClick = new Event() {
				@Override
				public void execute() throws Exception {
					bookView.rotate(270);
				}
			};
		}
		set.add(button);

		return set;
	}
}
