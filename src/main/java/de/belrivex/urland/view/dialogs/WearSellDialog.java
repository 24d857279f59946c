/*
 * Shows a wearable's details and lets the player confirm a sale. onCreate fills the name,
 * description, image, optional set section and stat rows. The back button only closes the dialog,
 * while the ok button calls performSell. The caller's onOk is never run here; it is passed on to
 * the sell request, so when it runs is up to CommFactory.sellItem.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.util.WearImageCreator;

public class WearSellDialog extends CustomDialogClass {

    private final WearableInventory wear;
    /**
     * Never invoked by this class; it only travels to CommFactory.sellItem.
     */
    private final Runnable onOk;

    /**
     * Shows a cancelable dialog on dialog_wearsell. Cancelling or pressing back never reaches the
     * sell call, so onOk is not passed on in that case.
     */
    public static void show(final Activity a,
                            final WearableInventory wear,
                            final Runnable onOk) {
        final WearSellDialog result = new WearSellDialog(a, wear, onOk, R.layout.dialog_wearsell);
        result.setCancelable(true);
        result.show();
    }

    /**
     * The layout is a parameter, but onCreate looks up fixed view ids, so any layout passed in
     * must contain all of them.
     */
    public WearSellDialog(final Activity a,
                          final WearableInventory wear,
                          final Runnable onOk,
                          final int layout) {
        super(a, layout);
        this.wear = wear;
        this.onOk = onOk;
        this.useBackground = false;
        this.fullScreen = true;
    }

    @Override
    public void onCreate(final Bundle saved) {
        super.onCreate(saved);

        TextView detailName = findViewById(R.id.detailName);
        detailName.setText(wear.getWearable().getName());

        TextView detailShort = findViewById(R.id.detailShort);
        detailShort.setText(wear.getWearable().getDesc());

        ImageView wearImage = findViewById(R.id.detailimg);
        // Drawing the item image is left to WearImageCreator, the same helper the detail dialog
        // uses.
        WearImageCreator.fillImage(c, wearImage, wear);

        // With no set the whole set block is hidden; with a set but a null or empty image name,
        // the set image keeps its layout default.
        if (wear.getWearableSet() != null) {
            TextView setName = findViewById(R.id.setName);
            setName.setText(wear.getWearableSet().getName());

            TextView setShort = findViewById(R.id.setShort);
            setShort.setText(wear.getWearableSet().getDesc());

            ImageView setimg = findViewById(R.id.setimg);
            if (wear.getWearableSet().getImg() != null && !"".equals(wear.getWearableSet().getImg())) {
                setimg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(wear.getWearableSet().getImg())));
            }

        } else {
            LinearLayout setView = findViewById(R.id.setview);
            setView.setVisibility(View.GONE);
        }

        // Each stat row pairs the base value, which always prints, with the item's own bonus,
        // which prints only when above zero. A str bonus of 2 shows "2", while a bonus of 0 leaves
        // the field empty.
        TextView wearStr = findViewById(R.id.wear_str);
        wearStr.setText(Integer.toString(wear.getWearable().getStr()));
        TextView bonusStr = findViewById(R.id.bonus_str);
        bonusStr.setText(wear.getStr() > 0 ? Integer.toString(wear.getStr()) : "");

        TextView wearDex = findViewById(R.id.wear_dex);
        wearDex.setText(Integer.toString(wear.getWearable().getDex()));
        TextView bonusDex = findViewById(R.id.bonus_dex);
        bonusDex.setText(wear.getDex() > 0 ? Integer.toString(wear.getDex()) : "");

        TextView wearLife = findViewById(R.id.wear_life);
        wearLife.setText(Integer.toString(wear.getWearable().getLife()));
        TextView bonusLife = findViewById(R.id.bonus_life);
        bonusLife.setText(wear.getLife() > 0 ? Integer.toString(wear.getLife()) : "");

        TextView wearDef = findViewById(R.id.wear_def);
        wearDef.setText(Integer.toString(wear.getWearable().getRec()));
        // The field whose id says def is filled from rec.
        TextView bonusRec = findViewById(R.id.bonus_def);
        bonusRec.setText(wear.getRec() > 0 ? Integer.toString(wear.getRec()) : "");

        TextView wearSpeed = findViewById(R.id.wear_speed);
        wearSpeed.setText(Integer.toString(wear.getWearable().getSpeed()));
        TextView bonusSpeed = findViewById(R.id.bonus_speed);
        bonusSpeed.setText(wear.getSpeed() > 0 ? Integer.toString(wear.getSpeed()) : "");

        TextView wearCarry = findViewById(R.id.wear_carry);
        wearCarry.setText(Integer.toString(wear.getWearable().getCarry()));
        TextView bonusCarry = findViewById(R.id.bonus_carry);
        bonusCarry.setText(wear.getCarry() > 0 ? Integer.toString(wear.getCarry()) : "");

        TextView wearTroop = findViewById(R.id.wear_troop);
        wearTroop.setText(Integer.toString(wear.getWearable().getTroops()));
        TextView bonusTroops = findViewById(R.id.bonus_troop);
        bonusTroops.setText(wear.getTroops() > 0 ? Integer.toString(wear.getTroops()) : "");

        TextView lvl = findViewById(R.id.required);
        // Shows the required level for reference only; selling applies no level check.
        lvl.setText(Integer.toString(wear.getWearable().getLvl()));

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                WearSellDialog.this.dismiss();
            }
        });

        Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                WearSellDialog.this.performSell();
            }
        });
    }

    /**
     * Sends the sale and closes at once without waiting for a result. The dialog is gone whatever
     * the outcome, and the only link back to the caller is the onOk passed along.
     */
    private void performSell() {
        CommFactory.sellItem(c, wear, onOk);
        this.dismiss();
    }
}
