/*
 * Shows one inventory wearable with its base and bonus stats, plus the set's name, description and
 * image when it belongs to a set. The two showDialog entries differ in whether a hero is passed.
 * Without a hero the wear button is hidden and the dialog is view-only. With a hero, onCreate
 * works out whether the item is worn. wearButtonClicked then edits the hero's worn-id list, sends
 * the wear or unwear request, runs the optional onUpdate and closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.WearImageCreator;

public class WearDetailDialog extends CustomDialogClass {

	private final WearableInventory wear;
	private final Hero hero;
	/**
	 * Set in onCreate from the hero's worn ids and read by wearButtonClicked, which is reachable
	 * only after onCreate has wired the button.
	 */
	private boolean isWorn;
	/**
	 * Optional callback, run after the hero's worn list has changed; null is skipped.
	 */
	private Runnable onUpdate;

	public static void showDialog(Activity a, WearableInventory wear) {

		WearDetailDialog result = new WearDetailDialog(a, wear, null,
				R.layout.dialog_weardetail);
		result.setCancelable(true);
		result.show();
	}

	/**
	 * Hero-aware entry; onUpdate is stored before show, so it is in place before the button can be
	 * clicked.
	 */
	public static void showDialog(Activity a, Hero hero, Runnable onUpdate,
			WearableInventory wear) {

		WearDetailDialog result = new WearDetailDialog(a, wear, hero,
				R.layout.dialog_weardetail);
		result.setCancelable(true);
		result.setOnUpdate(onUpdate);
		result.show();
	}

	public WearDetailDialog(Activity a, WearableInventory wear, Hero hero,
			int layout) {
		super(a, layout);
		this.wear = wear;
		this.hero = hero;
		this.useBackground = false;
		this.fullScreen = true;
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);

		TextView detailName = findViewById(R.id.detailName);
		detailName.setText(wear.getWearable().getName());

		TextView detailShort = findViewById(R.id.detailShort);
		detailShort.setText(wear.getWearable().getDesc());

		ImageView wearImage = findViewById(R.id.detailimg);
		WearImageCreator.fillImage(c, wearImage, wear);

		// An item with no set hides the whole set section; with a set, a null or empty image name
		// leaves setimg unchanged.
		if (wear.getWearableSet() != null) {
			TextView setName = findViewById(R.id.setName);
			setName.setText(wear.getWearableSet().getName());

			TextView setShort = findViewById(R.id.setShort);
			setShort.setText(wear.getWearableSet().getDesc());

			ImageView setimg = findViewById(R.id.setimg);
			if (wear.getWearableSet().getImg() != null
					&& !"".equals(wear.getWearableSet().getImg())) {
				setimg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher
						.getInstance().getImage(wear.getWearableSet().getImg())));
			}

		} else {
			LinearLayout setView = findViewById(R.id.setview);
			setView.setVisibility(View.GONE);
		}

		Button wearButton = findViewById(R.id.unwearButton);

		isWorn = false;
		if (hero != null) {
			// The required level is inclusive. A level 5 hero sees the button for a level 5 item,
			// while a level 4 hero gets it hidden.
			if (hero.getLevel() < wear.getWearable().getLvl()) {
				wearButton.setVisibility(View.GONE);
			} else {

				// The loop does not stop at a match; any equal id marks the item as worn.
				for (Long id : hero.getWear()) {
					if (id.equals(wear.getId()))
						isWorn = true;
				}

				// A worn item keeps the layout's button text, and only an unworn one gets the wear
				// label.
				if (!isWorn)
					wearButton.setText(c.getString(R.string.wearButton));

				wearButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						wearButtonClicked();
					}
				});
			}
		} else
			wearButton.setVisibility(View.GONE);

		TextView wearStr = findViewById(R.id.wear_str);
		wearStr.setText(Integer.toString(wear.getWearable().getStr()));
		TextView bonusStr = findViewById(R.id.bonus_str);
		// Base stats always print, but bonus stats print only when positive. A bonus of 3 shows
		// "3", while 0 or a negative bonus leaves the field blank.
		bonusStr.setText(wear.getStr() > 0 ? Integer.toString(wear.getStr()) : "");

		TextView wearDex = findViewById(R.id.wear_dex);
		wearDex.setText(Integer.toString(wear.getWearable().getDex()));
		TextView bonusDex = findViewById(R.id.bonus_dex);
		bonusDex.setText(wear.getDex() > 0 ? Integer.toString(wear.getDex()) : "");

		TextView wearLife = findViewById(R.id.wear_life);
		wearLife.setText(Integer.toString(wear.getWearable().getLife()));
		TextView bonusLife = findViewById(R.id.bonus_life);
		bonusLife.setText(wear.getLife() > 0 ? Integer.toString(wear.getLife())
				: "");

		TextView wearDef = findViewById(R.id.wear_def);
		// The def row is filled from the rec values.
		wearDef.setText(Integer.toString(wear.getWearable().getRec()));
		TextView bonusRec = findViewById(R.id.bonus_def);
		bonusRec.setText(wear.getRec() > 0 ? Integer.toString(wear.getRec()) : "");

		TextView wearSpeed = findViewById(R.id.wear_speed);
		wearSpeed.setText(Integer.toString(wear.getWearable().getSpeed()));
		TextView bonusSpeed = findViewById(R.id.bonus_speed);
		bonusSpeed.setText(wear.getSpeed() > 0 ? Integer.toString(wear
				.getSpeed()) : "");

		TextView wearCarry = findViewById(R.id.wear_carry);
		wearCarry.setText(Integer.toString(wear.getWearable().getCarry()));
		TextView bonusCarry = findViewById(R.id.bonus_carry);
		bonusCarry.setText(wear.getCarry() > 0 ? Integer.toString(wear
				.getCarry()) : "");

		TextView wearTroop = findViewById(R.id.wear_troop);
		wearTroop.setText(Integer.toString(wear.getWearable().getTroops()));
		TextView bonusTroops = findViewById(R.id.bonus_troop);
		bonusTroops.setText(wear.getTroops() > 0 ? Integer.toString(wear
				.getTroops()) : "");

		TextView lvl = findViewById(R.id.required);
		lvl.setText(Integer.toString(wear.getWearable().getLvl()));

		Button backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WearDetailDialog.this.dismiss();
			}
		});

		ImageButton shareButton = findViewById(R.id.btn_share);
		shareButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pressShare();
					}
				});

	}

	/**
	 * Toggles the item on the hero. The unwear branch drops the id locally before sending unwear.
	 * The wear branch first drops a worn item at the same location, so the new item takes that
	 * slot. Both branches run onUpdate before dismissing.
	 */
	public void wearButtonClicked() {
		if (isWorn) {
			hero.getWear().remove(new Long(wear.getId()));
			CommFactory.unwear(hero, wear.getId());
			if (this.onUpdate != null)
				onUpdate.run();
			dismiss();
		} else {
			// A value of 0 means no worn item shares this location.
			Long remove = 0L;
			// an item already worn at the same location gets replaced
			for (final Long id : hero.getWear()) {
				// Ids not found in the player data give null and are skipped. If several worn
				// items share the location, the last one found wins and only that one is removed.
				WearableInventory wi = AndroidLauncher.getInstance()
						.getPlayerData().findWearableInventory(id);
				if (wi != null
						&& wi.getWearable().getLoc() == wear.getWearable()
								.getLoc())
					remove = id;
			}
			// The removal waits until the loop has ended, since changing a standard Java list
			// while a for-each loop walks it throws ConcurrentModificationException; only a
			// positive id counts as a match.
			if (remove > 0)
				hero.getWear().remove(remove);

			hero.getWear().add(new Long(wear.getId()));
			CommFactory.wear(hero, wear.getId());
			if (this.onUpdate != null)
				onUpdate.run();
			dismiss();
		}
	}

	public void setOnUpdate(Runnable onUpdate) {
		this.onUpdate = onUpdate;
	}

	public Runnable getOnUpdate() {
		return onUpdate;
	}

	/**
	 * Shares a screenshot of this dialog together with the item's name through the launcher.
	 */
	private void pressShare() {
		AndroidLauncher.getInstance().facebookShare(
				this.takeScreenShot(null),
				"awesome_equipment",
				"forge", wear.getWearable().getName());
	}

}
