/*
 * Single or multiple choice row. Values are added with their names; click builds a submenu of
 * Switch rows, one per value, and choose updates the selection when a row is toggled. After each
 * change, the row's comment is rebuilt from the chosen names in item order and the completion
 * event runs. Values are matched by equals, so two items with equal values check and uncheck
 * together.
 */
package org.brinelia.menu;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.view.MenuView;

/**
 * A row that offers a list of named values. A click opens the values as a menu of their own,
 * each with a check box; the row's comment shows the chosen names.
 */
public class Select extends Label {

	private MenuView view;
	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();
	private List<Object> selected = new ArrayList<Object>();
	private boolean multiselect;
	private Event completeSelectionEvent;

	public Select(MenuView view) {
		super();
		this.view = view;
		// Marks the row as one that opens a further menu.
		setExpandable(true);
	}

	public void addItem(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * Marks the item with this value (equal by equals) as chosen; without multiselect it is the
	 * only one.
	 */
	public void addSelectedItem(Object value) {
		if (!multiselect) {
			// A single-choice row replaces its earlier choice.
			selected.clear();
		}
		if (!selected.contains(value)) {
			selected.add(value);
		}
		updateComment();
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	/**
	 * The first chosen value, or null.
	 */
	public Object getSelectedItem() {
		return selected.isEmpty() ? null : selected.get(0);
	}

	public void setCompleteSelectionEvent(Event completeSelectionEvent) {
		this.completeSelectionEvent = completeSelectionEvent;
	}

	private void updateComment() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			// The names follow the order the items were added, not the order they were chosen.
			if (selected.contains(values.get(i))) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(names.get(i));
			}
		}
		// No choice clears the comment instead of showing an empty string.
		setComment(sb.length() > 0 ? sb.toString() : null);
	}

	/**
	 * Opens the items; Back returns to the menu holding this row.
	 */
	public void click(int x, int y) throws Exception {
		super.click(x, y);
		// Captured before nextMenu, so Back returns to the menu that holds this row.
		final Menu holder = getMenu();
		final Menu menu = new Menu(view);
		menu.setTitle(getText());
		menu.setBackEvent(new Event() {
			public void execute() throws Exception {
				view.previousMenu(holder);
			}
		});
		for (int i = 0; i < values.size(); i++) {
			final Switch item = new Switch();
			final Object value = values.get(i);
			item.setText(names.get(i));
			// Each submenu is built anew, so the checks always show the current selection.
			item.setChecked(selected.contains(value));
			item.setClickEvent(new Event() {
				public void execute() throws Exception {
					choose(menu, item, value);
				}
			});
			menu.addMenuItem(item);
		}
		view.nextMenu(menu);
	}

	/**
	 * The Switch has already flipped its check box when this runs.
	 */
	private void choose(Menu menu, Switch item, Object value) throws Exception {
		if (multiselect) {
			// Remove and then add according to the check box, so the list never holds the value
			// twice.
			selected.remove(value);
			if (item.isChecked()) {
				selected.add(value);
			}
		} else {
			selected.clear();
			selected.add(value);
			// Radio behaviour: every other row is unchecked, so only the clicked row stays
			// checked.
			for (int i = 0; i < menu.getMenuItemsSize(); i++) {
				Switch s = (Switch) menu.getMenuItem(i);
				s.setChecked(s == item);
			}
		}
		updateComment();
		// Every row is redrawn, because in single-choice mode other rows change their checks too.
		for (int i = 0; i < menu.getMenuItemsSize(); i++) {
			view.updateMenuItem(menu.getMenuItem(i));
		}
		// Runs after the selection and comment are updated, so the event sees the new state.
		if (completeSelectionEvent != null) {
			completeSelectionEvent.execute();
		}
	}
}
