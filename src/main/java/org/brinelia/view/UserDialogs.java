/*
 * Builds the sign-in, registration and error dialogs on Brinelia.context. The sign-in dialog
 * checks the email format, calls BrineliaServer.loginUser and treats a null reply as success: it
 * closes and then runs the optional success event. Any other reply is shown in an error box with
 * the form left open. Its register button closes it and opens the registration dialog filled with
 * what was typed, passing the same event on. That dialog follows the same steps with registerUser.
 */
package org.brinelia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.lanleren.R;

import java.util.regex.Pattern;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.brinelia.managers.BrineliaServer;
import org.brinelia.menu.Event;

public class UserDialogs {
	private static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
	
    static private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

	public static void showLoginDialog(final Event loginSuccessEvent) {
		final Dialog dialog = new Dialog(Brinelia.context);
		dialog.setContentView(R.layout.login_layout);
		// Full width, and only as tall as the content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		final EditText emailText = (EditText) dialog.findViewById(R.id.emailText);
		final EditText passwordText = (EditText) dialog.findViewById(R.id.passwordText);
		
		
		dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkEmail(emailText.getText().toString())) {
					UserDialogs.showError("Incorrect email address.");
				}
				else {
					// A non-null result is shown as the error text and the dialog stays open for
					// another try.
					String message = BrineliaServer.loginUser(emailText.getText().toString(), passwordText.getText().toString());
					if (message != null) {
						showError(message);
					}
					else {
						// Closed before the event runs; an exception from the event is only
						// printed and does not reopen the dialog.
						dialog.cancel();
						if (loginSuccessEvent != null) {
							try {
								loginSuccessEvent.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		
		dialog.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				showRegisterDialog(emailText.getText().toString(), passwordText.getText().toString(), loginSuccessEvent);
			}
		});

		dialog.setTitle(I18N.get(R.string.signin));
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void showRegisterDialog(String email, String password, final Event loginSuccessEvent) {
		final Dialog dialog = new Dialog(Brinelia.context);
		dialog.setContentView(R.layout.register_layout);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		final EditText emailText = (EditText) dialog.findViewById(R.id.emailText);
		final EditText passwordText = (EditText) dialog.findViewById(R.id.passwordText);
		// Prefilled with what the sign-in dialog held, so nothing typed there is lost.
		emailText.setText(email);
		passwordText.setText(password);
		
		dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// This layout's confirm button uses the loginButton id but calls registerUser.
		dialog.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkEmail(emailText.getText().toString())) {
					UserDialogs.showError("Incorrect email address.");
				}
				else {
					String message = BrineliaServer.registerUser(emailText.getText().toString(), passwordText.getText().toString());
					if (message != null) {
						showError(message);
					}
					else {
						dialog.cancel();
						if (loginSuccessEvent != null) {
							try {
								loginSuccessEvent.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		
		dialog.setTitle(I18N.get(R.string.register));
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void showError(String message) {
		
		@SuppressWarnings("deprecation")
		final AlertDialog alertDialog = new AlertDialog.Builder(Brinelia.context).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);


		// OK only hides the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.hide();
				return;
			}
		});


		alertDialog.show();
	}
}
