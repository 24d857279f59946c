/*
 * Shows one alliance buff with its name, description, optional image and what its next level
 * costs, and lets a member of high enough rank buy that level. The static show builds the dialog.
 * onCreate fills the views and decides whether the confirm button is enabled. performUpgrade sends
 * the request; once the server callback runs, it raises the buff's level locally and refreshes the
 * owning activity. Base costs come from the buff itself and are scaled by its current level.
 */
package de.belrivex.urland.view.dialogs;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.util.CustomToast;

import java.util.ArrayList;

public class AllianceBuffDialog extends CustomDialogClass {

	private final AllianceActivity aact;
	private final Alliance alliance;
	private final AllianceBuff buff;

	private CostAdapter costAdapter;
	private ListView sdlistView;

	/**
	 * The alliance is taken from the activity here, so the level check in onCreate uses the
	 * alliance the activity held when the dialog was built.
	 */
	public AllianceBuffDialog(final AllianceActivity context, final AllianceBuff buff) {
		super(context, R.layout.dialog_alliancebuff);
		this.aact = context;
		this.buff = buff;
		useBackground = false;
		fullScreen = false;
		setCancelable(true);
		this.alliance = context.alliance;
	}

	public static void show(final AllianceActivity activity, final AllianceBuff buff) {
		AllianceBuffDialog dialog = new AllianceBuffDialog(activity, buff);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView name = (TextView) findViewById(R.id.detailName);
		name.setText(buff.getName());

		TextView shortdesc = (TextView) findViewById(R.id.detailShort);
		shortdesc.setText(buff.getDescription());

		ImageView image = (ImageView) findViewById(R.id.detailimg);

		// Only a non-null, non-empty image name is decoded; otherwise the layout's default image
		// stays.
		if (buff.getImg() != null && !"".equals(buff.getImg()))
			image.setImageBitmap(BitmapFactory
				.decodeStream(AndroidLauncher.getInstance().getImage(buff.getImg())));

		// Rows are collected in citems and handed to the adapter only after the list view is
		// bound; the adapter starts with its own empty list.
		ArrayList<CostHolder> citems = new ArrayList<>();
		costAdapter = new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());

		// costs scale with the level the buff is upgraded to
		int multi = buff.getCurrentLevel() + 1;

		// Each resource gets a row only when its base cost is positive. The row pairs the scaled
		// cost with the player's stock from the activity's JSON, which is 0 when the key is
		// missing. Example: a base flesh cost of 100 at current level 2 gives multi 3 and a row
		// asking for 300 flesh.
		if (getResources().getFlesh() > 0)
			citems.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh),
				getResources().getFlesh() * multi, aact.json.optLong("flesh", 0)));

		if (getResources().getGold() > 0)
			citems.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), getResources()
					.getGold() * multi, aact.json.optLong("gold", 0)));

		if (getResources().getOre() > 0)
			citems.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), getResources()
					.getOre() * multi, aact.json.optLong("ore", 0)));

		if (getResources().getPlant() > 0)
			citems.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants),
					getResources().getPlant() * multi, aact.json.optLong("plant", 0)));

		if (getResources().getStone() > 0)
			citems.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone),
					getResources().getStone() * multi, aact.json.optLong("stone", 0)));

		if (getResources().getWood() > 0)
			citems.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
				getResources().getWood() * multi, aact.json.optLong("wood", 0)));

		if (getResources().getWater() > 0)
			citems.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water),
				getResources().getWater() * multi, aact.json.optLong("water", 0)));

		// Rune rows pass 0 as the icon id.
		if (getResources().getRune1() > 0)
			citems.add(new CostHolder(0, c.getString(R.string.rune1), getResources().getRune1()
					* multi, aact.json.optLong("rune1", 0)));

		if (getResources().getRune2() > 0)
			citems.add(new CostHolder(0, c.getString(R.string.rune2), getResources().getRune2()
					* multi, aact.json.optLong("rune2", 0)));

		sdlistView = (ListView) this.findViewById(R.id.sd_listView);

		sdlistView.setAdapter(costAdapter);

		costAdapter.setData(citems);

		// The upgrade is allowed only when every row reports fulfilled and the buff's level is
		// still below the alliance's level. With buff level 3 and alliance level 3 the button
		// stays disabled even if all resources suffice; with no cost rows at all, only the level
		// check applies.
		boolean fulfilled = true;
		for (CostHolder c : citems)
			if (!c.isFulfilled())
				fulfilled = false;
		if (buff.getCurrentLevel() >= alliance.getLevel())
			fulfilled = false;

		Button no_button = (Button) findViewById(R.id.back_button);
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllianceBuffDialog.this.dismiss();
			}
		});

		Button ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setEnabled(fulfilled);
		// Visibility and the enabled state are set separately: alliance rank numbers above 2 hide
		// the button, so rank 3 never sees it and rank 2 sees it, possibly disabled.
		if (AndroidLauncher.getInstance().getPlayerData().getAllianceRank() > 2) {
			ok_button.setVisibility(View.GONE);
		}
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performUpgrade();
			}
		});
	}

	/**
	 * Reads the base cost from the buff on each call; every cost row goes through this.
	 */
	private ResourceCost getResources() {
		return buff.getResources();
	}

	/**
	 * Calls the server with the alliance and buff ids; nothing changes locally until the success
	 * callback runs.
	 */
	private void performUpgrade() {
		CommFactory.extendAlliance(aact, AndroidLauncher.getInstance().getServerId(), aact.alliance
			.getId(), buff.getId(), new Runnable() {

			@Override
			public void run() {
				// The level is raised locally before reloading and refreshing, so the activity
				// shows the new level. Only the toast is posted to the UI thread.
				buff.setCurrentLevel(buff.getCurrentLevel() + 1);
				aact.reloadAlliances();
				aact.refresh();
				aact.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CustomToast.showToast(aact, aact.getString(R.string.upgradeSuccessful));
					}
				});
				dismiss();
			}
		});
	}
}
