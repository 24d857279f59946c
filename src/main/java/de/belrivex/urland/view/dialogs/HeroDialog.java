/*
 * Shows one hero's details and lets the player spend skill points and manage worn equipment.
 * onCreate builds the views and computes the free points as level times 5 minus the sum of dex,
 * str, life and rec. It wires a plus/minus pair for each skill, which share the avail field with
 * updateCosts and okClicked. It then starts an inventory load whose callback, refreshWear,
 * rebuilds the worn and free lists and calls updateWear on the UI thread to total equipment stats
 * and fill ten slot buttons. Tapping a worn or free item opens WearDetailDialog, whose callback
 * runs refreshWear again. OK checks the skill values and sends them with CommFactory.skillHero
 * before closing.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Consts;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.StatHolder;
import de.belrivex.urland.pojo.Wearable;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.pojo.WearableSet;
import de.belrivex.urland.view.listdata.HeroWearAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.WearImageCreator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeroDialog extends CustomDialogClass {

    /**
     * Receives the freeWear list itself, so refreshWear must change that list in place for the
     * adapter to see new items.
     */
    private HeroWearAdapter wearAdapter;
    private ImageView portraitImage;
    private WearImageCreator wic;
    private LinkedList<WearableInventory> freeWear;
    /**
     * Skill points still to spend. It is shared by all four plus/minus pairs and recomputed by
     * updateCosts, and goes negative if the entered values exceed level * 5.
     */
    private int avail;
    private TextView availPoints;
    private Button okButton;

    protected Hero hero;

    private TextView wear_str;
    private TextView wear_dex;
    private TextView wear_life;
    private TextView wear_carry;
    private TextView wear_speed;
    private TextView wear_troop;
    private TextView wear_def;
    private TextView strInput;
    private TextView dexInput;

    private TabHost tabHost;

    /**
     * Inventory entries this hero wears, in the order of hero.getWear(); getWearFor and updateWear
     * read it.
     */
    protected List<WearableInventory> wear = new LinkedList<WearableInventory>();
    private Runnable onOk;
    private TextView lifeInput;
    private TextView recInput;

    public HeroDialog(Activity activity, Hero hero) {
        super(activity, R.layout.dialog_heroview);

        useBackground = false;
        fullScreen = true;

        this.setCancelable(true);
        this.hero = hero;
    }

    /**
     * The callback is handed on to CommFactory.skillHero when OK succeeds, so it runs after the
     * skill request, not on cancel or back.
     */
    public static void showDialog(Activity activity, Hero hero, Runnable onOk) {
        HeroDialog result = new HeroDialog(activity, hero);

        result.setOnOk(onOk);
        result.setCancelable(true);
        result.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init wear img creator
        wic = new WearImageCreator(c);

        initTabs();

        okButton = (Button) findViewById(R.id.back_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The same field is reassigned here; the back button keeps the dismiss listener already
        // set on it.
        okButton = (Button) findViewById(R.id.ok_button);
        portraitImage = (ImageView) findViewById(R.id.detailimg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicked();
            }
        });

        updatePortrait();

        ProgressBar progress = (ProgressBar) findViewById(R.id.progressbar);
        // The bar's range is level * 100 XP. For example, level 4 gives max 400, and 250 XP shows
        // as 250/400.
        progress.setMax(hero.getLevel() * 100);
        progress.setProgress(hero.getXp());

        TextView nameView = (TextView) findViewById(R.id.detailName);
        nameView.setText(hero.getName());

        TextView shortView = (TextView) findViewById(R.id.detailShort);
        shortView.setText("Level " + hero.getLevel());

        TextView progressTextView = (TextView) findViewById(R.id.progressText);
        progressTextView.setText(hero.getXp() + "/" + Integer.toString(progress.getMax()));

        availPoints = (TextView) findViewById(R.id.skillPoints);

        int st = 0;
        st += hero.getDex();
        st += hero.getStr();
        st += hero.getLife();
        st += hero.getRec();

        // Example: a level 3 hero with dex 2, str 4, life 3, rec 3 has 15 - 12 = 3 points left.
        avail = hero.getLevel() * 5 - st;


        strInput = (TextView)findViewById(R.id.strInput);
        // avail must be set before these calls, because initButtons reads it to decide whether
        // each plus button starts enabled.
        initButtons(strInput,hero.getStr(),(Button)findViewById(R.id.strminus),(Button)findViewById(R.id.strplus));

        dexInput = (TextView)findViewById(R.id.dexInput);
        initButtons(dexInput,hero.getDex(),(Button)findViewById(R.id.dexminus),(Button)findViewById(R.id.dexplus));

        lifeInput = (TextView)findViewById(R.id.lifeInput);
        initButtons(lifeInput,hero.getLife(),(Button)findViewById(R.id.lifeminus),(Button)findViewById(R.id.lifeplus));

        recInput = (TextView)findViewById(R.id.recInput);
        initButtons(recInput,hero.getRec(),(Button)findViewById(R.id.recminus),(Button)findViewById(R.id.recplus));

        // Runs only after availPoints and all four inputs are found, since it reads and rewrites
        // each of them.
        updateCosts();

        // equip stats
        wear_str = (TextView) findViewById(R.id.wear_str);
        wear_dex = (TextView) findViewById(R.id.wear_dex);
        wear_life = (TextView) findViewById(R.id.wear_life);
        wear_def = (TextView) findViewById(R.id.wear_def);
        wear_carry = (TextView) findViewById(R.id.wear_carry);
        wear_speed = (TextView) findViewById(R.id.wear_speed);
        wear_troop = (TextView) findViewById(R.id.wear_troop);

        // list stuff
        RecyclerView wearList = (RecyclerView) findViewById(R.id.winventory);
        LinearLayoutManager llm = new LinearLayoutManager(c);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        wearList.setLayoutManager(llm);

        freeWear = new LinkedList<WearableInventory>();
        wearAdapter = new HeroWearAdapter(c, freeWear);
        wearList.setAdapter(wearAdapter);
        wearList.setItemAnimator(new DefaultItemAnimator());

        wearAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onWearClick(wearAdapter.getItemAt(position));
            }
        });

        // The view lists start empty; they are filled only when the inventory load calls back into
        // refreshWear.
        CommFactory.loadWearableInventory(new Runnable() {

            @Override
            public void run() {
                refreshWear();
            }
        });

    }

    /**
     * The parameter recInput shadows the field of that name, so each pair edits only the view it
     * was given. rec is the hero's current value and acts as a floor: minus never lowers the text
     * below it, and the text turns yellow only while it is above it. minus starts disabled because
     * the value equals the floor, and a plus click enables it. The plus state comes from avail at
     * setup only; afterwards the avail > 0 check in the click handler stops overspending.
     */
    private void initButtons(final TextView recInput, final int rec, final Button minus, final Button plus) {
        minus.setEnabled(false);
        plus.setEnabled(avail>0);
        recInput.setText(Integer.toString(rec));

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the floor the click changes nothing but still refreshes the points label.
                if (Integer.parseInt(recInput.getText().toString()) > rec) {
                    recInput.setText(Integer.toString(Integer.parseInt(recInput.getText().toString()) - 1));
                    avail++;

                    if (Integer.parseInt(recInput.getText().toString()) <= rec) {
                        recInput.setTextColor(c.getResources().getColor(R.color.white));
                    } else {
                        recInput.setTextColor(c.getResources().getColor(R.color.yellow));
                    }
                }
                // Red marks a negative total, which can only come from updateCosts, since these
                // buttons never push avail below zero.
                availPoints.setText(Integer.toString(avail));
                availPoints.setTextColor(avail<0?Color.RED:Color.BLACK);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avail > 0) {
                    recInput.setText(Integer.toString(Integer.parseInt(recInput.getText().toString()) + 1));
                    avail--;
                    minus.setEnabled(true);

                    if (Integer.parseInt(recInput.getText().toString()) <= rec) {
                        recInput.setTextColor(c.getResources().getColor(R.color.white));
                    } else {
                        recInput.setTextColor(c.getResources().getColor(R.color.yellow));
                    }
                }
                availPoints.setText(Integer.toString(avail));
                availPoints.setTextColor(avail<0?Color.RED:Color.BLACK);
            }
        });
    }

    public void setOnOk(Runnable onOk) {
        this.onOk = onOk;
    }

    /**
     * Checks run in order. Overspent points are rejected first, then any skill lowered below the
     * hero's stored value. The values go to skillHero in the order dex, str, rec, life, and the
     * dialog closes without waiting for the request.
     */
    public void okClicked() {
        if (avail < 0) {
            CustomToast.showToast(c, c.getString(R.string.invalidSkillSetting));
        }
        else if(Integer.parseInt(dexInput.getText().toString()) < hero.getDex() ||
                Integer.parseInt(strInput.getText().toString()) < hero.getStr()||
                Integer.parseInt(recInput.getText().toString()) < hero.getRec()||
                Integer.parseInt(lifeInput.getText().toString()) < hero.getLife()) {
            CustomToast.showToast(c, c.getString(R.string.cannotSkillDown));
        }
        else {
            CommFactory.skillHero(c, hero.getId(), Integer.parseInt(dexInput.getText().toString()),
                    Integer.parseInt(strInput.getText().toString()),
                    Integer.parseInt(recInput.getText().toString()),
                    Integer.parseInt(lifeInput.getText().toString()),
                    onOk);
            dismiss();
        }
    }

    public void updatePortrait() {
        // The portrait number picks a bundled asset, e.g. portrait 3 reads data/hero/hero3.png
        // through libGDX internal files.
        portraitImage.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hero/hero" + hero.getPortrait() + ".png").read()));
    }

    /**
     * Rewrites each input through the lenient parseInt, so empty or non-numeric text becomes "0".
     * It then recomputes avail from the shown values rather than adjusting it. Example: level 2
     * with inputs 3, 2, 1, 5 gives 10 - 11 = -1, shown in red.
     */
    public void updateCosts() {
        int st = 0;
        dexInput.setText(parseInt(dexInput.getText().toString()).toString());
        strInput.setText(parseInt(strInput.getText().toString()).toString());
        lifeInput.setText(parseInt(lifeInput.getText().toString()).toString());
        recInput.setText(parseInt(recInput.getText().toString()).toString());
        st += Integer.parseInt(dexInput.getText().toString());
        st += Integer.parseInt(strInput.getText().toString());
        st += Integer.parseInt(lifeInput.getText().toString());
        st += Integer.parseInt(recInput.getText().toString());

        avail = hero.getLevel() * 5 - st;

        availPoints.setText(Integer.toString(avail));
        availPoints.setTextColor(avail<0?Color.RED:Color.BLACK);
    }

    /**
     * Any parse failure gives 0, e.g. "" or "x" both return 0. The result is boxed so callers can
     * call toString on it.
     */
    private Integer parseInt(String s) {
        Integer res;
        try {
            res = Integer.parseInt(s);
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    /**
     * The bar's range runs from zero to current plus the free points. The listener clamps lower
     * positions to current, so dragging below it shows current. Each move rewrites the text and
     * calls updateCosts, which recalculates avail from all four inputs.
     */
    public void initStep(SeekBar bar, final EditText t, final int current) {
        bar.setMax(avail + current);
        bar.setProgress(hero.getStr());
        t.setText(Integer.toString(current));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int p = progress < current ? current : progress;
                t.setText(Integer.toString(p));
                updateCosts();
            }
        });
    }

    /**
     * Turns the tab labels and content views declared in the layout into TabHost tabs. The i-th
     * TextView in the TabWidget pairs with the i-th child of the content FrameLayout, and its tag
     * becomes the tab id. Each widget child must be a TextView, and the frame needs at least as
     * many children as there are labels.
     */
    protected void initTabs() {

        tabHost = (TabHost) findViewById(R.id.itemsTabHost);
        tabHost.setup();

        TabWidget tw = tabHost.getTabWidget();
        FrameLayout fl = tabHost.getTabContentView();

        // Get the original tab textviews and remove them from the viewgroup.
        TextView[] originalTextViews = new TextView[tw.getTabCount()];
        for (int index = 0; index < tw.getTabCount(); index++) {
            originalTextViews[index] = (TextView) tw.getChildTabViewAt(index);
        }
        // The labels are removed because addTab creates new indicator views; keeping the old ones
        // would show each tab twice.
        tw.removeAllViews();

        // Ensure that all tab content childs are not visible at startup.
        for (int index = 0; index < fl.getChildCount(); index++) {
            // Hidden first so that only the selected tab's content shows; TabHost makes the
            // current tab's view visible.
            fl.getChildAt(index).setVisibility(View.GONE);
        }

        // Create the tabspec based on the textview childs in the xml file.
        for (int index = 0; index < originalTextViews.length; index++) {
            final TextView tabWidgetTextView = originalTextViews[index];
            final View tabContentView = fl.getChildAt(index);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec((String) tabWidgetTextView.getTag());
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return tabContentView;
                }
            });
            // Uses the label's background as the indicator icon when the layout gives one,
            // otherwise a text-only indicator.
            if (tabWidgetTextView.getBackground() == null) {
                tabSpec.setIndicator(tabWidgetTextView.getText());
            } else {
                tabSpec.setIndicator(tabWidgetTextView.getText(), tabWidgetTextView.getBackground());
            }
            tabHost.addTab(tabSpec);
        }

        // Runs after all tabs are added, because addTab creates the indicator views this loop
        // restyles.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
        }
    }

    public void updateWear() {
        // Sums each worn entry's own stats and its wearable's base stats, then adds set bonuses
        // before filling the stat labels.
        StatHolder stats = new StatHolder();

        // number of worn pieces per wearable set
        Map<Long, Integer> ws = new HashMap<Long, Integer>();

        for (WearableInventory w : wear) {
            stats.add(w);
            stats.add(w.getWearable());
            if (w.getWearableSet() != null) {
                if (ws.containsKey(w.getWearableSet().getId())) {
                    // Counts pieces per set id; entries without a set are left out of the count.
                    ws.put(w.getWearableSet().getId(), ws.get(w.getWearableSet().getId()) + 1);
                } else {
                    ws.put(w.getWearableSet().getId(), 1);
                }
            }
        }

        // set bonus only applies when the whole set is worn
        for (Map.Entry<Long, Integer> e : ws.entrySet()) {
            WearableSet w = AndroidLauncher.getInstance().getWsDAO().loadSet(AndroidLauncher.getInstance().getServerId(), e.getKey());
            // The bonus is added once per set when the worn count reaches the set size. For
            // example, a 3-piece set with 2 worn adds nothing, and with 3 worn adds the set's
            // stats.
            if (w.getSize() <= ws.get(e.getKey())) {
                stats.add(w);
            }
        }

        wear_carry.setText(Integer.toString(stats.getCarry()));
        wear_str.setText(Integer.toString(stats.getStr()));
        wear_speed.setText(Integer.toString(stats.getSpeed()));
        // The defence label shows the rec total from StatHolder.
        wear_def.setText(Integer.toString(stats.getRec()));
        wear_dex.setText(Integer.toString(stats.getDex()));
        wear_life.setText(Integer.toString(stats.getLife()));
        wear_troop.setText(Integer.toString(stats.getTroops()));


        ImageButton but = (ImageButton) findViewById(R.id.herowearbtn1);
        // Slots 1 to 10 match wearable locations. getWearFor returns null for an empty slot, and
        // that null goes to fillButton.
        wic.fillButton(but, getWearFor(1));
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_HELMET);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn2);
        wic.fillButton(but, getWearFor(2));
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_TOP);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn3);
        wic.fillButton(but, getWearFor(3));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_PANTS);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn4);
        wic.fillButton(but, getWearFor(4));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_BOOTS);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn5);
        wic.fillButton(but, getWearFor(5));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_HAND);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn6);
        wic.fillButton(but, getWearFor(6));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_WEAPON);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn7);
        wic.fillButton(but, getWearFor(7));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_SHIELD);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn8);
        wic.fillButton(but, getWearFor(8));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_NECKLACE);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn9);
        wic.fillButton(but, getWearFor(9));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_RING);
            }
        });

        but = (ImageButton) findViewById(R.id.herowearbtn10);
        wic.fillButton(but, getWearFor(10));
        but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHeroWear(Consts.WEAR_BRACELET);
            }
        });
    }

    /**
     * Decodes the image of the first worn item at the given location, or returns null when that
     * slot is empty.
     */
    private Bitmap getBitmapFor(int loc) {
        for (WearableInventory wi : wear) {
            if (wi.getWearable().getLoc() == loc) {
                return BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(wi.getWearable().getImg()));
            }
        }

        return null;
    }

    /**
     * Linear search over the worn list; the first item whose wearable location matches wins.
     */
    private WearableInventory getWearFor(int loc) {
        for (WearableInventory wi : wear) {
            if (wi.getWearable().getLoc() == loc) {
                return wi;
            }
        }

        return null;
    }

    /**
     * Rebuilds both lists from the player data. worn collects the wear of all heroes, so items
     * equipped on other heroes never appear as free. Wearables and sets are loaded lazily on the
     * first use of an item. The lists and the UI are updated on the UI thread because this also
     * runs from the inventory load callback.
     */
    public void refreshWear() {
        final List<WearableInventory> newWear = new LinkedList<WearableInventory>();
        final List<WearableInventory> newFreeWear = new LinkedList<WearableInventory>();

        Set<Long> worn = new HashSet<Long>();

        // Collects the wear ids of every hero, this one included, so the free list excludes what
        // this hero wears too.
        for (Hero h : AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
            worn.addAll(h.getWear());
        }

        for (Long l : hero.getWear()) {
            WearableInventory wi = AndroidLauncher.getInstance().getPlayerData().findWearableInventory(l);
            // Ids with no matching inventory entry are skipped and appear in neither list.
            if (wi == null) {
                continue;
            }

            if (wi.getWearable() == null) {
                Wearable w = AndroidLauncher.getInstance().getWearDAO().loadSet(AndroidLauncher.getInstance().getServerId(), wi.getWearId());
                wi.setWearable(w);
                // A set id of zero or less means the wearable belongs to no set, so no set is
                // loaded.
                if (w.getSetId() > 0) {
                    wi.setWearableSet(AndroidLauncher.getInstance().getWsDAO().loadSet(AndroidLauncher.getInstance().getServerId(), w.getSetId()));
                }
            }

            newWear.add(wi);
        }

        for (WearableInventory wi : AndroidLauncher.getInstance().getPlayerData().getWearableInventory()) {
            if (!worn.contains(wi.getId())) {
                newFreeWear.add(wi);
            }
        }

        // The new lists are built first and swapped in within one UI-thread run, so the adapter
        // and the slot buttons never see a half-filled list.
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wear.clear();
                wear.addAll(newWear);
                // Cleared and refilled rather than replaced, because wearAdapter holds this exact
                // list.
                freeWear.clear();
                freeWear.addAll(newFreeWear);
                updateWear();
                wearAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up the worn items again from hero.getWear(); if several match the location, the last
     * one wins. An empty slot does nothing.
     */
    public void clickHeroWear(int loc) {
        WearableInventory wi = null;

        for (Long l : hero.getWear()) {
            WearableInventory w = AndroidLauncher.getInstance().getPlayerData().findWearableInventory(l);
            if (w != null) {
                if (w.getWearable().getLoc() == loc) {
                    wi = w;
                }
            }
        }

        if (wi != null) {
            onWearClick(wi);
        }
    }

    public void onWearClick(WearableInventory wi) {
        // The callback returns to the UI thread before refreshWear so the hero's wear is re-read
        // after the detail dialog reports a change.
        WearDetailDialog.showDialog(c, hero, new Runnable() {

            @Override
            public void run() {
                c.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshWear();
                    }
                });
            }
        }, wi);
    }
}
