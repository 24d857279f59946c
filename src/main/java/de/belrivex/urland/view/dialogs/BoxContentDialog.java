/*
 * Shows a grid of inventory items with a header describing where they came from. The three
 * factories choose one of three views. With no box, the header is hidden and a generic "received"
 * line is shown. An opened box shows how many were opened; in content-only mode, a box shows what
 * it can contain. onCreate reads item, amount and contentOnly once, so the content-only flag must
 * be set before show.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.listdata.BoxContentAdapter;

import java.util.List;

public class BoxContentDialog extends CustomDialogClass {

    /**
     * Box content
     */
    private final List<InventoryItem> list;

    /**
     * Box
     */
    private final Item item;

    /**
     * Amount of opened boxes
     */
    private final long amount;

    /**
     * Dialog content only flag
     */
    private boolean contentOnly = false;

    public BoxContentDialog(Activity activity, long amount, Item item, List<InventoryItem> list) {
        super(activity, R.layout.dialog_boxcontent);
        this.amount = amount;
        this.item = item;
        this.list = list;
        useBackground = false;
        fullScreen = true;
    }

    /**
     * Show dialog
     */
    public static void showDialog(Activity activity, List<InventoryItem> list) {
        // Without a box there is no count to show, so amount is 0 and onCreate hides the header.
        BoxContentDialog result = new BoxContentDialog(activity, 0, null, list);
        result.setCancelable(true);
        result.show();
    }

    /**
     * Show dialog
     */
    public static void showDialog(Activity activity, long amount, Item item, List<InventoryItem> list) {
        BoxContentDialog result = new BoxContentDialog(activity, amount, item, list);
        result.setCancelable(true);
        result.show();
    }

    /**
     * Show dialog
     */
    public static void showContentDialog(Activity activity, Item item, List<InventoryItem> list) {
        // amount stays 0 here because the content-only text does not use it; the flag is set
        // before show so onCreate sees it.
        BoxContentDialog result = new BoxContentDialog(activity, 0, item, list);
        result.setCancelable(true);
        result.setContentOnly(true);
        result.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new BoxContentAdapter(getContext(), list));
        TextView detailName = findViewById(R.id.detailName);
        // A null item means no box: the header layout is hidden and the youOpenendN view is reused
        // as the title with the "received" text.
        if (item == null) {
            final LinearLayout contentHeaderLayout = findViewById(R.id.br_txtHeader);
            contentHeaderLayout.setVisibility(View.GONE);
            // detailName is redirected to youOpenendN, so the detailName view found above is left
            // untouched in this case.
            detailName = findViewById(R.id.youOpenendN);
            detailName.setText(getContext().getString(R.string.youReceived));
        } else {

            detailName.setText(item.getName());
            final TextView detailShort = findViewById(R.id.detailShort);
            detailShort.setText(item.getShortDesc());
            final ImageView detailImage = findViewById(R.id.detailimg);
            // The image is decoded only for a non-null, non-empty name; otherwise the layout's own
            // image stays.
            if (item.getImg() != null && !"".equals(item.getImg())) {
                detailImage.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
            }

            final TextView youOpenedN = findViewById(R.id.youOpenendN);
            if (contentOnly) {
                youOpenedN.setText(R.string.canContain);
            } else {
                // The count fills the string resource's placeholder; for example, an amount of 3
                // is inserted as 3.
                youOpenedN.setText(getContext().getString(R.string.youOpenendN, amount));
            }
        }
        final Button noButton = findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Set dialog content only flag
     */
    public void setContentOnly(boolean contentOnly) {
        // Only has an effect before onCreate, which reads the flag once.
        this.contentOnly = contentOnly;
    }

    /**
     * Get dialog content only flag
     */
    public boolean isContentOnly() {
        return contentOnly;
    }

}
