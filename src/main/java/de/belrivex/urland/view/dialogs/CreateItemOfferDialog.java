/*
 * Builds an item-for-item market offer in a dialog that steps through three pager pages: pick an
 * inventory item to give, set how many of a fixed wanted item to ask for, then confirm. One
 * MarketOffer is created in onCreate and filled in step by step. performUse, called back from the
 * inventory list, sets the offered item and amount and moves to page 1. onOkPressed reads the
 * wanted amount, fills the confirmation page through updateConfirmation and moves to page 2.
 * onConfirmPressed hands the offer to CommFactory and closes the dialog; swiping is off, so only
 * the buttons and the back key change pages.
 */
package de.belrivex.urland.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.pojo.ShopItem;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.listdata.InventoryAdapter;
import de.belrivex.urland.view.listdata.InventoryUser;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.LinkedList;

/**
 * Implements InventoryUser so the give list's InventoryAdapter can report the picked item back
 * through performUse, which is the only way to leave page 0 forward.
 */
public class CreateItemOfferDialog extends CustomDialogClass implements InventoryUser {

    private final BuildActivity buildActivity;
    /**
     * Pager holding the three scenes in order: 0 chooses the item to give, 1 sets the wanted
     * amount, 2 confirms. onBackPressed and the button handlers rely on these indices.
     */
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private View mAScene;
    private View mBScene;
    private View mCScene;
    /**
     * Adapter over the filtered inventory list on page 0; it receives this dialog as its
     * InventoryUser.
     */
    private InventoryAdapter giveAdapter;
    /**
     * Amount field on page 1, kept as a field because both the seek bar listener and onOkPressed
     * read or write it.
     */
    private EditText et;
    /**
     * The offer under construction; each page writes its part into it before the next page is
     * shown.
     */
    protected MarketOffer offer;

    /**
     * Convenience entry point that builds a cancelable dialog for the activity and shows it at
     * once.
     */
    public static void showDialog(BuildActivity activity) {
        CreateItemOfferDialog result = new CreateItemOfferDialog(activity);
        result.setCancelable(true);
        result.show();
    }

    public CreateItemOfferDialog(BuildActivity activity) {
        super(activity, R.layout.dialog_createoffer);
        this.useBackground = false;
        this.fullScreen = false;
        this.setCancelable(true);
        buildActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh offer per dialog, so nothing chosen in an earlier dialog carries over.
        offer = new MarketOffer();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // mPager is still unassigned at this point, so inflate gets no parent and returns each
        // layout's own detached root view, which is then handed to the pager adapter.
        mAScene = inflater.inflate(R.layout.fragment_tradeitems1, mPager);
        mAScene.setTag("chooser");

        mBScene = inflater.inflate(R.layout.fragment_tradeitems2, mPager);
        mBScene.setTag("wanter");

        mCScene = inflater.inflate(R.layout.fragment_confirmoffer, mPager);
        mCScene.setTag("confirmer");

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        // Paging is disabled so the user cannot swipe past a step before its part of the offer is
        // filled.
        mPager.setPagingEnabled(false); // no swipe
        mPagerAdapter = new ScreenSlidePagerAdapter();
        // The array order fixes the page indices used by setCurrentItem throughout the class.
        mPagerAdapter.setViews(new View[]{mAScene, mBScene, mCScene});
        mPager.setAdapter(mPagerAdapter);

        ListView reslist = (ListView) mAScene.findViewById(R.id.reslist);
        LinkedList<InventoryItem> list = new LinkedList<>();
        for (InventoryItem ii : AndroidLauncher.getInstance().getInventory()) {
            // Only inventory items in the groups speed, boxes, tools and armor can be offered;
            // items in any other group, or with no group, are left out of the list.
            if ("speed".equals(ii.getGroup())
                    || "boxes".equals(ii.getGroup())
                    || "tools".equals(ii.getGroup())
                    || "armor".equals(ii.getGroup())) {
                list.add(ii);
            }
        }
        giveAdapter = new InventoryAdapter(this, R.layout.itemview_row, list);
        reslist.setAdapter(giveAdapter);

        // Picks the wanted item from the current server's item list. The loop does not break, so
        // if several names start with "Ur-" and have an empty or null group, the last one wins.
        for (Item item : AndroidLauncher.getInstance().getItemDAO().findListByServer(AndroidLauncher.getInstance().getServerId())) {
            if (item.getName().startsWith("Ur-") && ("".equals(item.getGroup()) || item.getGroup() == null)) {
                offer.setWantItem(item);
                offer.setWantItemId(item.getId());
            }
        }
        // Page 1 shows the fixed wanted item's name, description and image; the user only chooses
        // how many.
        TextView tv = (TextView) mBScene.findViewById(R.id.tdetailShort);
        tv.setText(offer.getWantItem().getDescription());
        tv = (TextView) mBScene.findViewById(R.id.tdetailName);
        tv.setText(offer.getWantItem().getName());
        ImageView iv = (ImageView) mBScene.findViewById(R.id.detailimg);
        iv.setImageBitmap(AndroidLauncher.getInstance().getBitmap(offer.getWantItem().getImg()));

        SeekBar sb = (SeekBar) mBScene.findViewById(R.id.seekent);
        // The seek bar runs from 0 to 100 and starts at 1, matching the initial "1" in the amount
        // field.
        sb.setMax(100);
        sb.setProgress(1);
        et = (EditText) mBScene.findViewById(R.id.amountInput);
        et.setText("1");
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar move overwrites the amount text. The user may also type in the
                // field directly, and onOkPressed reads whatever the field holds at that moment.
                et.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView title = (TextView) mCScene.findViewById(R.id.detailName);
        title.setText(R.string.createItemOffer);

        // Every page's no button steps back one page through onBackPressed. On page 0 that closes
        // the dialog.
        Button anbtn = (Button) mAScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onBackPressed();
                                     }
                                 }
        );

        anbtn = (Button) mBScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onBackPressed();
                                     }
                                 }
        );

        // The yes button on page 1 moves forward to the confirmation page. Page 0 has no yes
        // handler here, since picking a list item moves forward instead.
        anbtn = (Button) mBScene.findViewById(R.id.yes_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onOkPressed();
                                     }
                                 }
        );

        anbtn = (Button) mCScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onBackPressed();
                                     }
                                 }
        );

        anbtn = (Button) mCScene.findViewById(R.id.yes_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         onConfirmPressed();
                                     }
                                 }
        );

        // Starts on the chooser page.
        mPager.setCurrentItem(0);
    }

    /**
     * Parses the amount field into the wanted amount before building the confirmation view. For
     * example, "12" sets wantAmount to 12 and shows page 2. Text that is not a whole number
     * throws, the exception is swallowed, and the dialog stays on page 1.
     */
    private void onOkPressed() {
        try {
            offer.setWantAmount(Long.parseLong(et.getText().toString()));
            updateConfirmation();
            mPager.setCurrentItem(2);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one page, for example from 2 to 1. Only on page 0 does the default handling
        // run, which closes the dialog.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fills page 2 from the offer: the offered side on the left views and the wanted side on the
     * right views, then both amounts through format strings.
     */
    public void updateConfirmation() {
        TextView tv = (TextView) mCScene.findViewById(R.id.tdetailName);
        ImageView iv = (ImageView) mCScene.findViewById(R.id.tdetailimg);
        TextView tvw = (TextView) mCScene.findViewById(R.id.detailName2);
        ImageView ivw = (ImageView) mCScene.findViewById(R.id.detailimg2);

        // If an item is set, its name and its image (when present) are shown. Otherwise the
        // offer's resource key picks a matching drawable and label. A key outside the seven listed
        // leaves the views unchanged.
        if (offer.getOfferItem() != null) {
            if (offer.getOfferItem() != null) {
                if (offer.getOfferItem().getImg() != null) {
                    iv.setImageBitmap(AndroidLauncher.getInstance().getBitmap(offer.getOfferItem().getImg()));
                }
            }
            tv.setText(offer.getOfferItem().getName());
        } else {
            if (offer.getOfferResource().equals("flesh")) {
                iv.setImageResource(R.drawable.res_flesh);
                tv.setText(c.getString(R.string.flesh));
            } else if (offer.getOfferResource().equals("water")) {
                iv.setImageResource(R.drawable.res_water);
                tv.setText(c.getString(R.string.water));
            } else if (offer.getOfferResource().equals("wood")) {
                iv.setImageResource(R.drawable.res_wood);
                tv.setText(c.getString(R.string.wood));
            } else if (offer.getOfferResource().equals("plant")) {
                iv.setImageResource(R.drawable.res_plant);
                tv.setText(c.getString(R.string.plants));
            } else if (offer.getOfferResource().equals("ore")) {
                iv.setImageResource(R.drawable.res_ore);
                tv.setText(c.getString(R.string.ore));
            } else if (offer.getOfferResource().equals("stone")) {
                iv.setImageResource(R.drawable.res_stone);
                tv.setText(c.getString(R.string.stone));
            } else if (offer.getOfferResource().equals("gold")) {
                iv.setImageResource(R.drawable.res_gold);
                tv.setText(c.getString(R.string.gold));
            }
        }
        if (offer.getWantItem() != null) {
            if (offer.getWantItem() != null) {
                if (offer.getWantItem().getImg() != null) {
                    ivw.setImageBitmap(AndroidLauncher.getInstance().getBitmap(offer.getWantItem().getImg()));
                }
            }
            // The wanted label includes the amount, for example "5x " followed by the item name.
            // The offered label above shows only the name, and its amount appears in the detail
            // line below.
            tvw.setText(offer.getWantAmount() + "x " + offer.getWantItem().getName());
        } else {
            if (offer.getWantResource().equals("flesh")) {
                ivw.setImageResource(R.drawable.res_flesh);
                tvw.setText(c.getString(R.string.flesh));
            } else if (offer.getWantResource().equals("water")) {
                ivw.setImageResource(R.drawable.res_water);
                tvw.setText(c.getString(R.string.water));
            } else if (offer.getWantResource().equals("wood")) {
                ivw.setImageResource(R.drawable.res_wood);
                tvw.setText(c.getString(R.string.wood));
            } else if (offer.getWantResource().equals("plant")) {
                ivw.setImageResource(R.drawable.res_plant);
                tvw.setText(c.getString(R.string.plants));
            } else if (offer.getWantResource().equals("ore")) {
                ivw.setImageResource(R.drawable.res_ore);
                tvw.setText(c.getString(R.string.ore));
            } else if (offer.getWantResource().equals("stone")) {
                ivw.setImageResource(R.drawable.res_stone);
                tvw.setText(c.getString(R.string.stone));
            } else if (offer.getWantResource().equals("gold")) {
                ivw.setImageResource(R.drawable.res_gold);
                tvw.setText(c.getString(R.string.gold));
            }
        }

        tv = (TextView) mCScene.findViewById(R.id.tdetailShort);
        // Both amounts are passed as format arguments to localized strings rather than being
        // concatenated.
        tv.setText(c.getString(R.string.offeredAmount, offer.getOfferAmount()));
        tv = (TextView) mCScene.findViewById(R.id.detailShort2);
        tv.setText(c.getString(R.string.wantedAmount, offer.getWantAmount()));
    }

    /**
     * Sends the completed offer along with the activity through CommFactory, then closes the
     * dialog straight away without waiting on any result.
     */
    public void onConfirmPressed() {
        CommFactory.createMarketOffer(buildActivity, offer);
        dismiss();
    }

    @Override
    public void performUse(String text, InventoryItem item) {
        offer.setOfferItem(item);
        offer.setOfferItemId(item.getId());
        try {
            // Text that does not parse as an int, such as "abc" or an empty string, falls back to
            // an offered amount of 1.
            offer.setOfferAmount(Integer.parseInt(text));
        } catch (Exception e) {
            offer.setOfferAmount(1L);
        }
        mPager.setCurrentItem(1);
    }

    @Override
    public void buyItem(String text, ShopItem item) {
    }

}
