/*
 * Cancelable dialog for founding an alliance with a name and a minimum level. Back only closes it.
 * Ok checks the name, parses the level and sends both through CommFactory.createAlliance with the
 * onOk callback, then closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.view.util.CustomToast;

public class CreateAllianceDialog extends CustomDialogClass {

	private EditText newname, reqlevel;
	private Button okButton;
	private Runnable onOk;

	public static void showDialog(Activity activity, Runnable runnable) {
		final CreateAllianceDialog result = new CreateAllianceDialog(activity);
		result.setOnOk(runnable);
		result.setCancelable(true);
		result.show();
	}
	public CreateAllianceDialog(Activity context) {
		super(context, R.layout.dialog_createalliance);
		
		useBackground = false;
		fullScreen = false;
		
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// okButton first holds the back button to attach the dismiss listener and is then
		// reassigned to the ok button. The back listener stays on its view.
		okButton = (Button) findViewById(R.id.back_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		okButton = (Button) findViewById(R.id.ok_button);
		
		newname = (EditText) findViewById(R.id.allianceName);
		reqlevel = (EditText) findViewById(R.id.minLevel);
		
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
		// Only a lower bound applies: trimmed names under 4 characters, such as "abc", get the
		// toast. Longer names of any length pass, and the untrimmed text is sent.
		if(newname.getText().toString().trim().length() < 4) {
			CustomToast.showToast(c, c.getString(R.string.invalidNameLength));
		}
		else {
			
			// An empty or non-numeric level field leaves the dialog open.
			int level;
			try {
				// Integer.parseInt does not trim, so " 5" also fails and leaves the dialog open,
				// while "-5" parses and is sent.
				level = Integer.parseInt(reqlevel.getText().toString());
			} catch (NumberFormatException e) {
				return;
			}
			CommFactory.createAlliance(c, newname.getText().toString(), level, onOk);
			
			dismiss();
		}
	}
}
