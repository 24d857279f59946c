/*
 * Lets the user edit an alliance's minimum level and description, with the fields prefilled from a
 * JSON object, and save them through CommFactory.changeAlliance. A separate button opens the
 * alliance upgrade dialog and closes this one. After a successful save, the activity reloads its
 * alliances and the dialog is dismissed on the UI thread.
 */
package de.belrivex.urland.view.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.view.AllianceActivity;

import org.json.JSONObject;

public class AllianceEditDialog extends CustomDialogClass {

	private final AllianceActivity aact;
	private final Alliance alliance;
	private final JSONObject json;

	private EditText description, minLevel;

	public AllianceEditDialog(final AllianceActivity context, final Alliance alliance,
		final JSONObject obj) {
		super(context, R.layout.dialog_allianceedit);
		this.aact = context;
		this.alliance = alliance;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
		json = obj;
	}

	public static void show(final AllianceActivity activity, final Alliance alliance,
		final JSONObject json) {
		AllianceEditDialog dialog = new AllianceEditDialog(activity, alliance, json);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = (TextView) findViewById(R.id.detailName);
		name.setText(json.optString("name", ""));

		TextView shortdesc = (TextView) findViewById(R.id.detailShort);
		shortdesc.setText(json.optString("owner", ""));

		minLevel = (EditText) findViewById(R.id.minLevel);
		// The minimum level is edited as free text and later sent as the raw string; nothing
		// parses or range-checks it here.
		minLevel.setText(json.optString("min", ""));

		TextView members = (TextView) findViewById(R.id.members);
		// Shows the current members against a capacity of five per alliance level; at level 3 the
		// label ends in "/15".
		members.setText(json.optString("members", "") + "/" + alliance.getLevel() * 5);

		description = (EditText) findViewById(R.id.detailtext);
		try {
			description.setText(json.optString("description", ""));
		} catch (Exception e) {
		}

		TextView level = (TextView) findViewById(R.id.level);
		level.setText(getContext().getString(R.string.allianceLevel, alliance.getLevel()));

		Button no_button = (Button) findViewById(R.id.back_button);
		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				dismiss();
			}
		});

		Button upgrade = (Button) findViewById(R.id.upgradebutton);
		upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// Opens the upgrade dialog first and then closes this one, so the user doesn't
				// return here after upgrading.
				showUpgrade(aact);
				dismiss();
			}
		});

		Button ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current contents of both fields. The dialog stays open until the
				// server callback runs, and the dismiss is posted to the UI thread after the
				// alliances are reloaded.
				CommFactory.changeAlliance(aact, AllianceEditDialog.this.alliance, minLevel
						.getText().toString(), description.getText().toString(), new Runnable() {

					@Override
					public void run() {
						aact.reloadAlliances();
						aact.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismiss();
							}
						});
					}
				});
			}
		});
	}

	private void showUpgrade(final AllianceActivity aact) {
		AllianceUpgradeDialog.showDialog(aact);
	}
}
