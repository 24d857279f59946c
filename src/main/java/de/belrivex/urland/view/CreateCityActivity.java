/*
 * Screen for naming and founding a new city at a target given by the dx and dy intent extras.
 * onCreate finds the player's matching "enforced" troop action. pressOk checks the entered name
 * and passes that action and the name to CommFactory.createCity. On success the screen closes and
 * a toast appears on the CityViewActivity instance; if no action matched, pressOk simply closes
 * the screen.
 */
package de.belrivex.urland.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.view.util.CustomToast;

public class CreateCityActivity extends CoreActivity {

	private EditText editName;
	private Button okButton;
	/**
	 * Troop action the city is created from; it stays null when no extras arrive or nothing
	 * matches, and pressOk then only closes the screen.
	 */
	private ActionTroop actionTroop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_create_city);

		initTabs();

		editName = (EditText) findViewById(R.id.namefield);
		okButton = (Button) findViewById(R.id.chnamebutton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressOk();
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key reads as 0 from the Bundle.
			int dx = extras.getInt("dx");
			int dy = extras.getInt("dy");

			actionTroop = null;
			// Scans every troop action of all the player's cities, so if several "enforced" actions
			// match the target offset, the last one wins.
			for (City c : AndroidLauncher.getInstance().getPlayerData().getCities())
			for (Action at : c.getTroopActions()) {
				// The list holds general Action objects, so only ActionTroop entries are compared.
				if ((at instanceof ActionTroop) && (((ActionTroop) at).getDx() == dx) && (((ActionTroop) at).getDy() == dy)
						&& "enforced".equals(((ActionTroop) at).getAction())) {
					actionTroop = (ActionTroop) at;
				}
			}
		}

		updateTexts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_create_city, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void pressOk() {
		if (actionTroop == null) {
			finish();
			return;
		}

		String n = editName.getText().toString();
		// The length check uses the trimmed name, 4 to 20 characters inclusive. For example, "
		// Rome " trims to 4 characters and passes, but the text exactly as typed is what gets
		// sent.
		if ((n.trim().length() < 4) || (n.trim().length() > 20)) {
			CustomToast.showToast(this, getString(R.string.errorNameLength));
		} else {
			try {

				// The callback moves its work to the UI thread, because it shows a toast and
				// finishes this activity.
				CommFactory.createCity(this, actionTroop, n, new Runnable() {

					@Override
					public void run() {
						CreateCityActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The toast is shown on the CityViewActivity instance because this
								// activity finishes right after it.
								CustomToast.showToast(CityViewActivity.getInstance(), CreateCityActivity.this.getString(R.string.cityCreationSuccess));
								CreateCityActivity.this.finish();
							}
						});

					}
				});

			} catch (Exception e) {
				// Any exception thrown while starting the creation goes to
				// CommFactory.sendException with the current server id, and the user sees no
				// message.
				CommFactory.sendException(AndroidLauncher.getInstance().getServerId(), e);
			}
		}
	}

}
