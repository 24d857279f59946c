/*
 * Shows what raising the alliance by one level costs, compares each cost with the player's stock,
 * and sends the upgrade when every cost is covered. getResources derives the cost from the
 * alliance's current level. onCreate turns that cost into rows and enables the confirm button
 * accordingly. performUpgrade calls the server and, on success, raises the local alliance level
 * and refreshes the activity.
 */
package de.belrivex.urland.view.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;

import java.util.ArrayList;

public class AllianceUpgradeDialog extends CustomDialogClass {

	private final AllianceActivity aact;

	private CostAdapter costAdapter;
	private ListView sdlistView;

	public AllianceUpgradeDialog(final AllianceActivity context) {
		super(context, R.layout.dialog_allianceupgrade);
		this.aact = context;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
	}

	public static void showDialog(final AllianceActivity context) {
		AllianceUpgradeDialog dialog = new AllianceUpgradeDialog(context);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<CostHolder> citems = new ArrayList<>();
		costAdapter = new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());

		// Rows are built the same way as for buffs but with a fixed factor of 1, because
		// getResources already scales with the level. Each row pairs the cost with the player's
		// stock from the activity's JSON, which is 0 when the key is missing.
		if (getResources().getFlesh() > 0)
			citems.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh),
				getResources().getFlesh() * 1, aact.json.optLong("flesh", 0)));

		if (getResources().getGold() > 0)
			citems.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), getResources()
					.getGold() * 1, aact.json.optLong("gold", 0)));

		if (getResources().getOre() > 0)
			citems.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), getResources()
					.getOre() * 1, aact.json.optLong("ore", 0)));

		if (getResources().getPlant() > 0)
			citems.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants),
					getResources().getPlant() * 1, aact.json.optLong("plant", 0)));

		if (getResources().getStone() > 0)
			citems.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone),
					getResources().getStone() * 1, aact.json.optLong("stone", 0)));

		if (getResources().getWood() > 0)
			citems.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
				getResources().getWood() * 1, aact.json.optLong("wood", 0)));

		if (getResources().getWater() > 0)
			citems.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water),
				getResources().getWater() * 1, aact.json.optLong("water", 0)));

		if (getResources().getRune1() > 0)
			citems.add(new CostHolder(0, c.getString(R.string.rune1), getResources().getRune1()
					* 1, aact.json.optLong("rune1", 0)));

		if (getResources().getRune2() > 0)
			citems.add(new CostHolder(0, c.getString(R.string.rune2), getResources().getRune2()
					* 1, aact.json.optLong("rune2", 0)));

		sdlistView = (ListView) this.findViewById(R.id.sd_listView);

		sdlistView.setAdapter(costAdapter);

		costAdapter.setData(citems);

		// The button is enabled only when every row reports fulfilled. Unlike the buff dialog,
		// neither rank nor level limits it here, and no rank hides the button.
		boolean fulfilled = true;
		for (CostHolder c : citems)
			if (!c.isFulfilled())
				fulfilled = false;

		Button no_button = (Button) findViewById(R.id.back_button);
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllianceUpgradeDialog.this.dismiss();
			}
		});

		Button ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setEnabled(fulfilled);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performUpgrade();
			}
		});
	}

	private void performUpgrade() {
		CommFactory.upgradeAlliance(aact, AndroidLauncher.getInstance().getServerId(), aact.alliance
			.getId(), new Runnable() {

			@Override
			public void run() {
				// The level is raised locally before reloading and refreshing so the activity
				// shows the new level. No toast is shown and nothing is posted to the UI thread
				// here.
				aact.alliance.setLevel(aact.alliance.getLevel() + 1);
				aact.reloadAlliances();
				aact.refresh();
				dismiss();
			}
		});
	}

	/**
	 * Builds a new cost on each call from the level after the upgrade. At level 2 that is 3 ×
	 * 100000 = 300000 each of water, wood, stone and ore, plus 150000 gold. Flesh, plant and runes
	 * are not set, so their rows appear only if ResourceCost itself yields a positive value.
	 */
	public ResourceCost getResources() {
		ResourceCost resourceCost = new ResourceCost();
		resourceCost.setWater((aact.alliance.getLevel() + 1) * 100000);
		resourceCost.setWood((aact.alliance.getLevel() + 1) * 100000);
		resourceCost.setStone((aact.alliance.getLevel() + 1) * 100000);
		resourceCost.setOre((aact.alliance.getLevel() + 1) * 100000);
		resourceCost.setGold(50000 * (aact.alliance.getLevel() + 1));
		return resourceCost;

	}
}
