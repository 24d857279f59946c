/*
 * Lets the player donate resources and runes from the current city to an alliance. onCreate lists
 * nine rows, each capped by the city's current stock, in a ResourceTradeAdapter. doDonate reads
 * the rows back by position into a ResourceCost and sends it with CommFactory.donate. The callback
 * passed to donate updates the locally cached resources, shows a toast, reloads the alliance info
 * and closes the dialog.
 */
package de.belrivex.urland.view.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.ResourceTradeAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;

public class DonateDialog extends CustomDialogClass {
	private Button okButton;
	private ListView reslist;
	private ResourceTradeAdapter giveAdapter;
	/**
	 * Supplies both the activity and its alliance to loadAllianceInfoOnly after a donation.
	 */
	private final AllianceActivity aact;

	public static void show(AllianceActivity activity) {
		final DonateDialog result = new DonateDialog(activity);
		result.setCancelable(true);
		result.show();
	}

	public DonateDialog(AllianceActivity activity) {
		super(activity, R.layout.dialog_donate);
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
		aact = activity;
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);

		// The same field is reused for both buttons; "no" just dismisses, and "yes" starts the
		// donation.
		okButton = (Button) findViewById(R.id.no_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okButton = (Button) findViewById(R.id.yes_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDonate();
			}
		});

		reslist = (ListView) findViewById(R.id.reslist);

		// The row order here is a contract with doDonate, which reads the rows by index 0 to 8:
		// flesh, gold, ore, plant, stone, wood, water, rune1, rune2. Adding or reordering a row
		// means changing both places.
		LinkedList<CostHolder> list = new LinkedList<CostHolder>();
		list.add(new CostHolder(R.drawable.res_flesh, c
				.getString(R.string.flesh), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getFlesh()));
		list.add(new CostHolder(R.drawable.res_gold, c
				.getString(R.string.gold), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getGold()));
		list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getResources().getOre()));
		list.add(new CostHolder(R.drawable.res_plant, c
				.getString(R.string.plants), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getPlant()));
		list.add(new CostHolder(R.drawable.res_stone, c
				.getString(R.string.stone), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getStone()));
		list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
				0L, AndroidLauncher.getInstance().getCurrentCity()
						.getResources().getWood()));
		list.add(new CostHolder(R.drawable.res_water, c
				.getString(R.string.water), 0L, AndroidLauncher.getInstance()
				.getCurrentCity().getResources().getWater()));
		// The rune rows pass 0 as the drawable id, unlike the seven resource rows.
		list.add(new CostHolder(0, c.getString(R.string.rune1), 0L,
				AndroidLauncher.getInstance().getCurrentCity().getResources()
						.getRune1()));
		list.add(new CostHolder(0, c.getString(R.string.rune2), 0L,
				AndroidLauncher.getInstance().getCurrentCity().getResources()
						.getRune2()));
		giveAdapter = new ResourceTradeAdapter(this, list);
		giveAdapter.setAmountText(R.string.youhave);
		reslist.setAdapter(giveAdapter);

	}

	/**
	 * Copies each row's getRequired() value into the matching ResourceCost field by position.
	 * intValue narrows the long, so any value above Integer.MAX_VALUE would wrap.
	 */
	private void doDonate() {
		final ResourceCost rc = new ResourceCost();
		// This local shadows the inherited field of the same name, which is why the donate call
		// below has to write this.c.
		int c = 0;
		rc.setFlesh(giveAdapter.getItem(0).getRequired().intValue());
		c += rc.getFlesh();
		rc.setGold(giveAdapter.getItem(1).getRequired().intValue());
		c += rc.getGold();
		rc.setOre(giveAdapter.getItem(2).getRequired().intValue());
		c += rc.getOre();
		rc.setPlant(giveAdapter.getItem(3).getRequired().intValue());
		c += rc.getPlant();
		rc.setStone(giveAdapter.getItem(4).getRequired().intValue());
		c += rc.getStone();
		rc.setWood(giveAdapter.getItem(5).getRequired().intValue());
		c += rc.getWood();
		rc.setWater(giveAdapter.getItem(6).getRequired().intValue());
		c += rc.getWater();
		rc.setRune1(giveAdapter.getItem(7).getRequired().intValue());
		c += rc.getRune1();
		rc.setRune2(giveAdapter.getItem(8).getRequired().intValue());
		c += rc.getRune2();

		CommFactory.donate(this.c, AndroidLauncher.getInstance().getServerId(),
				AndroidLauncher.getInstance().getCurrentCity().getId(), rc,
				new Runnable() {

					// Subtracts the donated amounts from the cached city once (multiplier 1) and
					// asks CityViewActivity for an immediate ping. It then reloads the alliance
					// info for the same activity and dismisses the dialog.
					@Override
					public void run() {
						UrlandSingleton.getInstance().getCity().getResources()
								.reduceByMult(1, rc);
						CityViewActivity.getInstance().immediatePing();
						CustomToast.showToast(DonateDialog.this.c,
								DonateDialog.this.c
										.getString(R.string.donateSuccess));
						CommFactory.loadAllianceInfoOnly(
								aact,
								AndroidLauncher.getInstance().getServerId(),
								aact.alliance, null);
						DonateDialog.this.dismiss();
					}
				});

	}
}
