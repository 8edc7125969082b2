/*
 * Shows an AlertDialog with one EditText on the activity held in Brinelia.context, posting the
 * work to the UI thread. OK passes the field's text to the caller's InputDialogEvent, and Cancel
 * only closes the dialog.
 */
package org.brinelia.view.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.lanleren.R;

/**
 * A dialog with one text field. OK hands the text to the event; Cancel closes it.
 */
public class InputDialog {

	/**
	 * inputType is an android.text.InputType value (1 text, 2 number). The dialog is built on the
	 * UI thread, so it can be asked for from any thread.
	 */
	public static void showDialog(final String title, final String message, final String value,
			final int inputType, final InputDialogEvent event) {
		// Views must be built on the UI thread. showDialog returns before the dialog appears, so
		// the result reaches the caller only through the event.
		Brinelia.context.runOnUiThread(new Runnable() {
			public void run() {
				final EditText edit = new EditText(Brinelia.context);
				edit.setInputType(inputType);
				edit.setText(value);
				// The negative button has no listener, so Cancel never calls the event.
				new AlertDialog.Builder(Brinelia.context)
						.setTitle(title)
						.setMessage(message)
						.setView(edit)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A value the event can't take (letters in a number field) is
								// dropped; the app goes on.
								try {
									event.execute(edit.getText().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.setNegativeButton(I18N.get(R.string.cancel), null)
						.show();
			}
		});
	}
}
