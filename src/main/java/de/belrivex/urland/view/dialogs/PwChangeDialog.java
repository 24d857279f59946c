package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.view.util.CustomToast;

/**
 * Lets the player set a new password after length and confirmation checks.
 */
public class PwChangeDialog extends CustomDialogClass {

	private EditText pw1;
	private EditText pw2;

	public PwChangeDialog(Activity c) {
		super(c, R.layout.dialog_pwchange);
		useBackground = false;
		fullScreen = false;
	}
	
	public static void show(Activity c) {
		PwChangeDialog d = new PwChangeDialog(c);
		d.setCancelable(true);
		d.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize password textfields
		pw1 = (EditText) findViewById(R.id.pw1);
		pw2 = (EditText) findViewById(R.id.pw2);

		// button for validating the password
		Button ok = (Button) findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRegister();
			}
		});
	}

	/**
	 * Checks password constraints and password equality. If successful, new
	 * password is sent to server
	 * 
	 */
	public void doRegister() {

		// check conditions on pw, show toast if necessary or send the new pw
		String pw = pw1.getText().toString().trim();
		// Length counts after trimming, so surrounding spaces are dropped and not sent; valid
		// range is 4 to 20.
		if (pw.length() < 4 || pw.length() > 20) {
			CustomToast.showToast(c, c.getString(R.string.invalidPwLength));
		} else if (!pw2.getText().toString().equals(pw)) {
			CustomToast.showToast(c, c.getString(R.string.pwDontMatch));
		} else {
			// The dialog closes right after the request is handed off, without waiting for the
			// server result.
			CommFactory.changePassword(c, pw);
			dismiss();
		}
	}
}
