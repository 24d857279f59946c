/*
 * Shows one wearable piece of equipment and lets the player strengthen it ("enforce") or reset it
 * ("reforge") by using up an inventory item. The wearable is looked up once in onCreate and kept
 * in wear; refreshData draws its stats, and refreshProbability animates the success chance for the
 * chosen item. Inventory is loaded from the server, then refreshItems filters it into
 * enforceItems, which the horizontal adapter displays. Picking an item goes through selectItem.
 * performEnforce sends the request and gets success or failure callbacks. Those callbacks change
 * the local wear and item counts on the UI thread and then redraw everything.
 */
package de.belrivex.urland.view;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.listdata.ItemAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.ProgressBarAnimation;

import java.util.LinkedList;
import java.util.List;

public class ForgeActivity extends CoreActivity {

    /**
     * Adapter over enforceItems. It also tracks which item is highlighted as selected.
     */
    private ItemAdapter itemAdapter;
    /**
     * The item used for the next enforce or reforge. It is null when nothing is picked, or when
     * the last pick had no owned copies left.
     */
    private InventoryItem selectedItem;
    /**
     * The animation drawable taken from the effect ImageView. It is replayed from its first frame
     * after each successful enforce or reforge.
     */
    private AnimationDrawable effect;
    /**
     * The list instance the adapter was built with. refreshItems refills it in place rather than
     * replacing it, so the adapter keeps seeing the current contents.
     */
    private LinkedList<InventoryItem> enforceItems;
    /**
     * The wearable being forged. Every refresh method and every callback in this class reads and
     * changes this same object.
     */
    private WearableInventory wear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_forge);
        updateTexts();

        // Stays 0 when the activity was started without extras.
        long wearid = 0;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                wearid = extras.getLong("wearid");
            }
        } else {
            // Read back as the Long that onSaveInstanceState stored under the same key. This keeps
            // the same wearable after the activity is recreated.
            wearid = (Long) savedInstanceState.getSerializable("wearid");
        }

        wear = AndroidLauncher.getInstance().getPlayerData().findWearableInventory(wearid);
        TextView detailName = (TextView) findViewById(R.id.detailName);
        detailName.setText(wear.getWearable().getName());
        TextView detailShort = (TextView) findViewById(R.id.detailShort);
        detailShort.setText(wear.getWearable().getDesc());

        // With no item selected yet, refreshProbability animates the bar to 0.
        refreshData();
        refreshProbability();

        // Add listeners to all Buttons
        Button detailBack = (Button) findViewById(R.id.back_button);
        detailBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button enforce = (Button) findViewById(R.id.enforce);
        enforce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performEnforce();
            }
        });

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.winventory);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(llm);

        // Must exist before the adapter is built, because the adapter is given this exact list.
        enforceItems = new LinkedList<>();
        itemAdapter = new ItemAdapter(this, enforceItems);
        recyclerview.setAdapter(itemAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());

        itemAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(itemAdapter.getItemAt(position));
            }
        });

        ImageView backgroundImage = (ImageView) findViewById(R.id.effect);
        // The cast requires the effect image's drawable to be an AnimationDrawable.
        effect = (AnimationDrawable) backgroundImage.getDrawable();
        // Once the inventory arrives, refreshItems filters it. refreshItems posts its view changes
        // to the UI thread itself.
        CommFactory.loadInventory(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        }, AndroidLauncher.getInstance().getServerId());
    }

    @Override
    public void onBackPressed() {
        finish();
        Log.i("Urland", "Closing Forge");
    }

    /**
     * Draws three values for each stat: the wearable's base value, the current bonus on this
     * instance, and a preview of that bonus after one more successful enforce. The preview uses
     * the same 1.5 factor that the success handler applies.
     */
    public void refreshData() {
        // Image
        ImageView img = (ImageView) findViewById(R.id.detailimg);
        // The image is decoded only when an image name is set and non-empty. Otherwise the
        // layout's default image stays.
        if (wear.getWearable().getImg() != null && !"".equals(wear.getWearable().getImg())) {
            img.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(wear.getWearable().getImg())));
        }

        // Required Item
        TextView required = (TextView) findViewById(R.id.required);
        // Shows how many enforce steps this wearable already has.
        required.setText(Integer.toString(wear.getEnforced()));

        // STR
        TextView str = (TextView) findViewById(R.id.wear_str);
        str.setText(Integer.toString(wear.getWearable().getStr()));
        TextView strbonus = (TextView) findViewById(R.id.bonus_str);
        // The bonus and its preview are left blank when the bonus is 0 or negative.
        strbonus.setText(wear.getStr() > 0 ? Integer.toString(wear.getStr()) : "");
        TextView strnext = (TextView) findViewById(R.id.bonus_strnext);
        // The cast truncates, for example a bonus of 5 gives a preview of 7 (7.5 cut down to 7).
        strnext.setText(wear.getStr() > 0 ? Integer.toString((int)(wear.getStr() * 1.5)) : "");

        // DEX
        TextView dex = (TextView) findViewById(R.id.wear_dex);
        dex.setText(Integer.toString(wear.getWearable().getDex()));
        TextView dexbonus = (TextView) findViewById(R.id.bonus_dex);
        dexbonus.setText(wear.getDex() > 0 ? Integer.toString(wear.getDex()) : "");
        TextView dexnext = (TextView) findViewById(R.id.bonus_dexnext);
        dexnext.setText(wear.getDex() > 0 ? Integer.toString((int)(wear.getDex() * 1.5)) : "");

        // LIFE
        TextView life = (TextView) findViewById(R.id.wear_life);
        life.setText(Integer.toString(wear.getWearable().getLife()));
        TextView lifebonus = (TextView) findViewById(R.id.bonus_life);
        lifebonus.setText(wear.getLife() > 0 ? Integer.toString(wear.getLife()) : "");
        TextView lifenext = (TextView) findViewById(R.id.bonus_lifenext);
        lifenext.setText(wear.getLife() > 0 ? Integer.toString((int)(wear.getLife() * 1.5)) : "");

        // DEF (DEFENSE)
        TextView def = (TextView) findViewById(R.id.wear_def);
        // The defense row is fed from the rec values.
        def.setText(Integer.toString(wear.getWearable().getRec()));
        TextView defbonus = (TextView) findViewById(R.id.bonus_def);
        defbonus.setText(wear.getRec() > 0 ? Integer.toString(wear.getRec()) : "");
        TextView defnext = (TextView) findViewById(R.id.bonus_defnext);
        defnext.setText(wear.getRec() > 0 ? Integer.toString((int)(wear.getRec() * 1.5)) : "");

        // SPEED
        TextView speed = (TextView) findViewById(R.id.wear_speed);
        speed.setText(Integer.toString(wear.getWearable().getSpeed()));
        TextView speedbonus = (TextView) findViewById(R.id.bonus_speed);
        speedbonus.setText(wear.getSpeed() > 0 ? Integer.toString(wear.getSpeed()) : "");
        TextView speednext = (TextView) findViewById(R.id.bonus_speednext);
        speednext.setText(wear.getSpeed() > 0 ? Integer.toString((int)(wear.getSpeed() * 1.5)) : "");

        // CARRY
        TextView carry = (TextView) findViewById(R.id.wear_carry);
        carry.setText(Integer.toString(wear.getWearable().getCarry()));
        TextView carrybonus = (TextView) findViewById(R.id.bonus_carry);
        carrybonus.setText(wear.getCarry() > 0 ? Integer.toString(wear.getCarry()) : "");
        TextView carrynext = (TextView) findViewById(R.id.bonus_carrynext);
        carrynext.setText(wear.getCarry() > 0 ? Integer.toString((int)(wear.getCarry() * 1.5)) : "");

        // TROOPS
        TextView troops = (TextView) findViewById(R.id.wear_troop);
        troops.setText(Integer.toString(wear.getWearable().getTroops()));
        TextView troopsbonus = (TextView) findViewById(R.id.bonus_troop);
        troopsbonus.setText(wear.getTroops() > 0 ? Integer.toString(wear.getTroops()) : "");
        TextView troopsnext = (TextView) findViewById(R.id.bonus_troopnext);
        troopsnext.setText(wear.getTroops() > 0 ? Integer.toString((int)(wear.getTroops() * 1.5)) : "");
    }

    /**
     * Chance in percent: 100 times the selected item's amount, halved once for each enforce step
     * already done, then kept between 1 and 100. For example, amount 1 with 2 steps gives 100,
     * then 50, then 25. Amount 3 with no steps gives 300, which is capped to 100. With no
     * selection the target is 0.
     */
    public void refreshProbability() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
        progress.setMax(100);
        int amount = 0;
        if (selectedItem != null) {
            // Multiplying as a long avoids int overflow in the product, but the result is still
            // cast back to int.
            amount = (int) (100L * selectedItem.getAmount());
            // Integer halving rounds down, so 25 halved twice gives 12 and then 6.
            for (int i = 0; i < wear.getEnforced(); i++) {
                amount /= 2;
            }
            amount = amount > 100 ? 100 : amount;
            // The floor of 1 applies only when an item is selected, so a selected item never shows
            // 0%.
            amount = amount < 1 ? 1 : amount;
        }
        // Animates from the bar's current value to the new one over one second, not from zero.
        ProgressBarAnimation anim = new ProgressBarAnimation(progress, (float) progress.getProgress(), (float) amount);
        anim.setDuration(1000);

        progress.startAnimation(anim);
    }

    public void selectItem(InventoryItem item) {
        // Items with no owned copies clear the selection. This is how a used-up item is dropped
        // after a forge callback calls selectItem again.
        if (item != null && item.getOwns() > 0) {
            selectedItem = item;
            itemAdapter.setSelectedItem(item);
        } else {
            selectedItem = null;
            itemAdapter.setSelectedItem(null);
        }
        // Redraws the list so the selection highlight follows the new choice.
        itemAdapter.notifyDataSetChanged();

        refreshProbability();
    }

    /**
     * Needs a selected item with copies owned. An "enforce" item is sent straight to the server. A
     * "reforge" item is allowed only if no hero wears this wearable, and the player must confirm
     * it first. An action other than these two does nothing.
     */
    public void performEnforce() {
        // check if an item is selected
        if (selectedItem != null && selectedItem.getOwns() != 0) {
            // Final copy so the callbacks can decrement the item that was actually used.
            final InventoryItem usedItem = selectedItem;
            Runnable success = new Runnable() {
                @Override
                public void run() {
                    // The callback may come from a non-UI thread, so all view and data changes are
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stopping and rewinding to frame 0 makes the effect replay from the
                            // start even if it is still running.
                            if (effect.isRunning()) {
                                effect.stop();
                            }
                            effect.selectDrawable(0);
                            effect.start();
                            CustomToast.showToast(ForgeActivity.this, getString(R.string.successfullyEnforced));

                            // The item is used up. Selecting it again clears the selection when
                            // this was the last copy.
                            usedItem.setOwns(usedItem.getOwns() - 1);
                            selectItem(selectedItem);
                            itemAdapter.notifyDataSetChanged();

                            // Every bonus is multiplied by 1.5 and truncated, which matches the
                            // preview in refreshData. A bonus of 0 stays 0.
                            wear.setStr((int) (wear.getStr() * 1.5));
                            wear.setDex((int) (wear.getDex() * 1.5));
                            wear.setLife((int) (wear.getLife() * 1.5));
                            wear.setRec((int) (wear.getRec() * 1.5));
                            wear.setCarry((int) (wear.getCarry() * 1.5));
                            wear.setSpeed((int) (wear.getSpeed() * 1.5));
                            wear.setTroops((int) (wear.getTroops() * 1.5));
                            wear.setMulti((int) (wear.getMulti() * 1.5));
                            // The level goes up before refreshProbability, so the next chance is
                            // halved once more.
                            wear.setEnforced(wear.getEnforced() + 1);
                            refreshProbability();
                            refreshData();

                            // Further enforcing is blocked once the level reaches the city's
                            // blacksmith level.
                            if (wear.getEnforced() >= AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel("blacksmith")) {
                                Button button = (Button) findViewById(R.id.enforce);
                                button.setEnabled(false);
                            }
                        }
                    });
                }
            };
            // A failed enforce still uses up one copy of the item, but the wearable stays the
            // same.
            Runnable failed = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(ForgeActivity.this, getString(R.string.enforcementFailed));
                            usedItem.setOwns(usedItem.getOwns() - 1);
                            selectItem(selectedItem);
                            itemAdapter.notifyDataSetChanged();
                            refreshProbability();
                            refreshData();
                        }
                    });

                }
            };
            if ("enforce".equals(selectedItem.getAction())) {
                // perform enforce here
                CommFactory.enforceWear(this, AndroidLauncher.getInstance().getServerId(), selectedItem, wear, success, failed);
            } else if ("reforge".equals(selectedItem.getAction())) {
                // figure out who wears the wearable
                Hero hero = null;
                // Checks every hero's list of worn wearable ids. If more than one hero matches,
                // the last one found is named.
                for (Hero singleHero : AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
                    for (Long wearableId : singleHero.getWear()) {
                        if (wearableId.equals(wear.getId())) {
                            hero = singleHero;
                        }
                    }
                }
                // A wearable that is currently worn cannot be reforged; the dialog names the
                // wearer.
                if (hero != null) {
                    InfoDialog.show(this, getString(R.string.cannotEnforce, hero.getName()));
                } else {
                    final Runnable success2 = new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (effect.isRunning()) {
                                        effect.stop();
                                    }
                                    effect.selectDrawable(0);
                                    effect.start();
                                    CustomToast.showToast(ForgeActivity.this, getString(R.string.successfullyRemat));

                                    usedItem.setOwns(usedItem.getOwns() - 1);
                                    selectItem(selectedItem);

                                    // Reforging only resets the enforce level to 0. The bonus
                                    // values are left as they were.
                                    wear.setEnforced(0);

                                    itemAdapter.notifyDataSetChanged();
                                    refreshProbability();
                                    refreshData();
                                }
                            });
                        }
                    };
                    // The server request is sent only after the player confirms. No failure
                    // callback is passed for reforging.
                    ConfirmationDialog.confirm(this, R.string.reallyRematerialize, new Runnable() {
                        @Override
                        public void run() {
                            CommFactory.rematWear(ForgeActivity.this, AndroidLauncher.getInstance().getServerId(), selectedItem, wear, success2);
                        }
                    });
                }
            }
        } else {
            // Shown when nothing is selected or the selection has no owned copies.
            CustomToast.showToast(this, getString(R.string.enforcementItemNeeded));
        }
    }

    /**
     * Builds the list of items the forge can use from the launcher's inventory. The list is built
     * on the calling thread, and the view is updated on the UI thread.
     */
    public void refreshItems() {
        // add all available items into the adapter
        final List<InventoryItem> items = new LinkedList<>();
        for (InventoryItem item : AndroidLauncher.getInstance().getInventory()) {
            // "enforce" items are listed even with 0 owned, so they stay visible, but selectItem
            // will not select them. "reforge" items are listed only when at least one is owned.
            if ("enforce".equals(item.getAction()) || ("reforge".equals(item.getAction()) && item.getOwns() > 0)) {
                items.add(item);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refills the shared list in place so the adapter's reference stays valid.
                enforceItems.clear();
                enforceItems.addAll(items);
                itemAdapter.notifyDataSetChanged();
                // With nothing usable, a warning replaces the list and the enforce button is
                // turned off. The other branch does not turn the button back on.
                if (enforceItems.isEmpty()) {
                    View warning = findViewById(R.id.noEnforce);
                    warning.setVisibility(View.VISIBLE);
                    View recycler = findViewById(R.id.winventory);
                    recycler.setVisibility(View.GONE);

                    Button button = (Button) findViewById(R.id.enforce);
                    button.setEnabled(false);
                } else {
                    View warning = findViewById(R.id.noEnforce);
                    warning.setVisibility(View.GONE);
                    View recycler = findViewById(R.id.winventory);
                    recycler.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Saves the wearable id that onCreate reads back after the activity is recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("wearid", wear.getId());
    }
}
