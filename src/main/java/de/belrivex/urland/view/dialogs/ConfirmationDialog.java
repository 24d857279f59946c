/*
 * Plain yes/no dialog built directly on Dialog with the yesnodlg layout. The constructor inflates
 * the content and looks up the views at once, so the static confirm helpers can wire the yes
 * button and set the text before show(). Yes runs the given Runnable and then dismisses; no only
 * dismisses.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.R;

public class ConfirmationDialog extends Dialog {

	Button yesbutton;
	Button nobutton;
	TextView info;

	/**
	 * This overload takes a string resource id, which TextView.setText(int) resolves to text.
	 */
	public static ConfirmationDialog confirm(Context context, int what, final Runnable onYes) {
		final ConfirmationDialog dialog = new ConfirmationDialog(context);
		dialog.yesbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onYes.run();
				dialog.dismiss();
			}
		});
		dialog.info.setText(what);
		dialog.show();
		return dialog;
	}

	public static ConfirmationDialog confirm(Context context, String what, final Runnable onYes) {
		final ConfirmationDialog dialog = new ConfirmationDialog(context);
		dialog.yesbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onYes.run();
				dialog.dismiss();
			}
		});
		dialog.info.setText(what);
		dialog.show();
		return dialog;
	}

	public ConfirmationDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yesnodlg);

		yesbutton = (Button) findViewById(R.id.yes_button);
		nobutton = (Button) findViewById(R.id.no_button);
		info = (TextView) findViewById(R.id.yesnoinfo);

		// Only the no button is null-checked. The yes button and text view are used unchecked by
		// the confirm helpers.
		if (nobutton != null) {
			nobutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
