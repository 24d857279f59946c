/*
 * Shows a one-off notice that the player received a quantity of an item. The static show method
 * builds the dialog and displays it only when the item is non-null. onCreate then fills in the
 * name, short description and optional image, and the no_button dismisses it.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.CityViewActivity;

public class RuinGiftNotificationDialog extends CustomDialogClass {

    private final long amount;
    private final Item item;

    /**
     * quantity is unboxed before the item check, so a null quantity throws even when the item is
     * null.
     */
    public static void show(CityViewActivity cva, Integer quantity, Item itemId) {
        RuinGiftNotificationDialog result = new RuinGiftNotificationDialog(cva, quantity.intValue(), itemId);

        result.setCancelable(true);
        if (itemId != null) {
            result.show();
        }
    }

    public RuinGiftNotificationDialog(Activity activity, long quantity, Item itemId) {
        super(activity, R.layout.dialog_ruingiftnotification);
        this.amount = quantity;
        this.item = itemId;
        useBackground = false;
        fullScreen = false;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        TextView text = (TextView) findViewById(R.id.detailName);

        // An amount of 0 or 1 shows the bare name; an amount of 3 shows "3x " followed by the
        // name.
        if (amount < 2) {
            text.setText(item.getName());
        } else {
            text.setText(amount + "x " + item.getName());
        }
        text = (TextView) findViewById(R.id.detailShort);
        text.setText(item.getShortDesc());

        ImageView image = (ImageView) findViewById(R.id.detailimg);

        // The image is decoded only for a non-null, non-empty image name; otherwise the layout's
        // default image stays.
        if (item.getImg() != null && !"".equals(item.getImg())) {
            image.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
        }
        Button anbtn = (Button) findViewById(R.id.no_button);

        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
