/*
 * Cancelable dialog for renaming the player's current city. The ok button checks the trimmed name
 * length and either shows a toast or sends the rename through CommFactory, passing onOk on, and
 * then closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.view.util.CustomToast;

public class CityNameChange extends CustomDialogClass {

	private EditText newname;
	private Button okButton;
	/**
	 * onOk is handed on to CommFactory, not run here, and stays null if setOnOk was never called.
	 */
	private Runnable onOk;

	public static void showDialog(Activity activity, Runnable runnable) {
		final CityNameChange result = new CityNameChange(activity);
		result.setOnOk(runnable);
		result.setCancelable(true);
		result.show();
	}
	public CityNameChange(Activity context) {
		super(context, R.layout.dialog_cityrename);
		
		useBackground = false;
		fullScreen = false;
		
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		okButton = (Button) findViewById(R.id.ok_button);
		newname = (EditText) findViewById(R.id.newname);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				okClicked();
			}
		});
	}

	public void setOnOk(Runnable onOk) {
		this.onOk = onOk;
	}

	public void okClicked() {
		// The trimmed name must have 4 to 20 characters. "Abc" (3) and a 21-character name get the
		// toast, while "Mainz" is sent.
		if(newname.getText().toString().trim().length() > 20) {
			CustomToast.showToast(c, c.getString(R.string.invalidNameLength));
		}
		else if(newname.getText().toString().trim().length() > 3) {
			
			// The untrimmed text is sent, so surrounding spaces that the length check ignored
			// still reach the request. The dialog closes without waiting for the reply.
			CommFactory.changeCityName(c, AndroidLauncher.getInstance().getCurrentCity().getId(), newname.getText().toString(), onOk);
			
			dismiss();
		}
		else {
			CustomToast.showToast(c, c.getString(R.string.invalidNameLength));
		}
	}
}
