/*
 * Displays an alliance's details read-only, filling its labels from a JSON object and the
 * Alliance's level; its only button closes it.
 */
package de.belrivex.urland.view.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.view.AllianceActivity;

import org.json.JSONObject;

public class AllianceInfoDialog extends CustomDialogClass {

	private final AllianceActivity aact;
	private final Alliance alliance;
	private final JSONObject json;

	public AllianceInfoDialog(final AllianceActivity context, final Alliance alliance,
		final JSONObject obj) {
		super(context, R.layout.dialog_allianceinfo);
		this.aact = context;
		this.alliance = alliance;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
		json = obj;
	}

	public static void show(final AllianceActivity activity, final Alliance alliance,
		final JSONObject jsonObj) {
		AllianceInfoDialog dialog = new AllianceInfoDialog(activity, alliance, jsonObj);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = (TextView) findViewById(R.id.detailName);
		// optString without a default returns an empty string for a missing key, so absent fields
		// show as blank.
		name.setText(json.optString("name"));

		TextView shortdesc = (TextView) findViewById(R.id.detailShort);
		shortdesc.setText(json.optString("owner"));

		TextView minLevel = (TextView) findViewById(R.id.minLevel);
		minLevel.setText(json.optString("min"));

		TextView members = (TextView) findViewById(R.id.members);
		// Capacity is five members per alliance level, so level 4 shows "/20".
		members.setText(json.optString("members") + "/" + alliance.getLevel() * 5);

		TextView desc = (TextView) findViewById(R.id.detailtext);
		desc.setText(json.optString("description"));

		// An empty description hides the whole description section instead of leaving a blank
		// block.
		if (desc.getText().toString().equals("")) {
			findViewById(R.id.detaildesc).setVisibility(View.GONE);
		}

		TextView level = (TextView) findViewById(R.id.allianceLevel);
		// The level is converted to a string because setText with an int would be read as a
		// resource id.
		level.setText(Integer.toString(alliance.getLevel()));

		Button no_button = (Button) findViewById(R.id.no_button);
		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				dismiss();
			}
		});
	}

}
