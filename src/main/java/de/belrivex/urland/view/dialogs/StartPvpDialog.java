/*
 * Runs a three-page dialog that prepares a PvP match on a map definition: an info page, a hero
 * picker and a troop picker. The pages sit in a pager with swiping turned off, so only the buttons
 * and the back key move between them. Choosing a hero checks its level against the map's bounds
 * and sets the troop limit, and the troop adapter writes counts into the shared selectedTroops map
 * and calls updateTexts on each change. Confirming the troops checks moves, presence and limit,
 * then validates the rts.dat pack. After that, startPvp registers a hook that sends the start to
 * the server once the PvP screen reports it has loaded.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StartPvpDialog extends CustomDialogClass {
    private final Runnable onFinish;
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private View mAScene;
    private TextView marchtime;
    private View mBScene;
    private View mCScene;
    private HeroListAdapter heroAdapter;
    private ListView heroList;
    /**
     * Troop limit checked in commitPage2; it stays 0 until selectHero accepts a hero, so any
     * positive troop count fails the limit before then.
     */
    protected long maxTroops = 0;
    /**
     * Maps troop id to chosen count and is filled by the troop adapter. Entries with a count of 0
     * or less are skipped by updateTexts and commitPage2, while the whole map is passed to the
     * server call in startPvp.
     */
    protected HashMap<Integer, Integer> selectedTroops = new HashMap<>();
    private TroopListAdapter troopAdapter;
    private ListView troopList;
    private TextView transportVolume;
    private final PvpMapDefinition mapDef;
    /**
     * Id of the chosen hero, sent with the start request; it is 0 until selectHero accepts a hero.
     */
    private long hero;

    private Hero selectedHero;

    /**
     * Creates a new Pvp start dialog.
     * @param activity       the activity
     * @param mapDef         the map to start
     */
    public StartPvpDialog(Activity activity, PvpMapDefinition mapDef, Runnable onFinish) {
        super(activity, R.layout.dialog_troopaction);
        this.onFinish = onFinish;
        useBackground = false;
        fullScreen = false;
        this.mapDef = mapDef;
    }

    /**
     * Shows a new Pvp start dialog.
     * @param activity       the activity
     * @param mapDef         the map to start
     * @param onFinish       called after the PvP screen has loaded and the PvP start was sent
     */
    public static void showDialog(Activity activity, PvpMapDefinition mapDef, Runnable onFinish) {
        StartPvpDialog result = new StartPvpDialog(activity, mapDef, onFinish);
        result.setCancelable(true);
        result.show();
    }

    /**
     * @see Dialog#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAScene = inflater.inflate(R.layout.fragment_campaininfo, mPager);
        mBScene = inflater.inflate(R.layout.fragment_choosehero, mPager);
        mCScene = inflater.inflate(R.layout.fragment_choosetroops, mPager);

        ((ImageView) mAScene.findViewById(R.id.detailimg)).setImageResource(R.drawable.buffstr);
        TextView detailName = (TextView) mAScene.findViewById(R.id.detailName);
        detailName.setText(mapDef.textId);
        TextView yesNoInfo = (TextView) mAScene.findViewById(R.id.yesnoinfo);
        yesNoInfo.setText(mapDef.infoId);

        Button aNoButton = (Button)mAScene.findViewById(R.id.no_button);
        aNoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }

        });
        // The info page's no button is relabelled and acts as the forward button to the hero page
        // at index 1.
        aNoButton.setText(R.string.startPvp);

        heroList = (ListView) mBScene.findViewById(R.id.trooplist);
        heroAdapter = new HeroListAdapter(getContext(), AndroidLauncher.getInstance().getCurrentCity().getAvailableHeroes());
        heroList.setAdapter(heroAdapter);

        heroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hero hero = heroAdapter.getItem(position);

                selectHero(hero);
            }
        });

        // The view shown in place of the list when no heroes are available.
        heroList.setEmptyView(mBScene.findViewById(R.id.noAvailableHeroes));

        Button bNoButton = (Button) mBScene.findViewById(R.id.no_button);
        bNoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        troopList = (ListView) mCScene.findViewById(R.id.trooplist);
        marchtime = (TextView) mCScene.findViewById(R.id.marchtime);
        transportVolume = (TextView) mCScene.findViewById(R.id.transportVolume);
        troopAdapter = new TroopListAdapter(getContext(), AndroidLauncher.getInstance().getCurrentCity().getTroopList(), selectedTroops, new Runnable() {
            public void run() {
                updateTexts();
            }
        });
        // Mirrors the limit that selectHero puts on maxTroops: 100 on map 0 and 500 elsewhere.
        // Both places must agree, or the adapter and the commit check would allow different
        // counts.
        troopAdapter.maxTroops = 500;
        if (mapDef.mapId == 0) {
            troopAdapter.maxTroops = 100;
        }
        troopList.setAdapter(troopAdapter);
        // Fills the labels before anything is chosen, so they first show a limit of 0 and a
        // transport volume of 0.
        updateTexts();

        Button cNoButton = (Button) mCScene.findViewById(R.id.no_button);
        cNoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button cYesButton = (Button) mCScene.findViewById(R.id.yes_button);
        cYesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitPage2();
            }
        });

        // The pager is bound last, with the pages in info, hero, troop order, so indexes 0, 1 and
        // 2 in setCurrentItem refer to those pages.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[] { mAScene, mBScene, mCScene });
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    /**
     * @see Dialog#onBackPressed()
     */
    public void onBackPressed() {
        // Steps back one page while not on the first, from troops to heroes and then to info; only
        // on the info page does the dialog's own back handling run.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    public void selectHero(Hero hero) {
        // With minLevel 5 and maxLevel 15, a level 16 hero gets the max-level info and a level 3
        // hero the too-low info. In both cases the stored hero and the page stay unchanged.
        if (hero.getLevel() > mapDef.maxLevel) {
            InfoDialog.show(getContext(), getContext().getString(R.string.maxLevel15, mapDef.maxLevel));
            return;
        }
        if (hero.getLevel() < mapDef.minLevel) {
            InfoDialog.show(getContext(), getContext().getString(R.string.heroTooLow));
            return;
        }
        this.hero = hero.getId();
        this.selectedHero = hero;
        this.maxTroops = 500;
        if (mapDef.mapId == 0) {
            this.maxTroops = 100;
        }

        mPager.setCurrentItem(2);
        updateTexts();
    }

    /**
     * Updates the labels for the troop limit and the transport volume.
     */
    public void updateTexts() {
        // Sums carry times count over positive selections: 10 of a troop with carry 5 and 2 of one
        // with carry 20 give 90. The marchtime label is filled with the troop limit.
        float time = 0;
        try {
            Integer amount = 0;
            Float maxSpeed = 100f;
            for (Map.Entry<Integer, Integer> e : selectedTroops.entrySet()) {
                if (e.getValue() > 0) {
                    Troop t = AndroidLauncher.getInstance().getWorld().findTroop(new Long(e.getKey()));
                    if (t.getSpeed() < maxSpeed)
                        maxSpeed = (float) t.getSpeed();
                    amount += t.getCarry() * e.getValue();
                }
            }
            // An exception thrown anywhere in this block, including during a troop lookup, is
            // swallowed and leaves the labels as they were.
            marchtime.setText(getContext().getString(R.string.maxTroops, maxTroops));
            transportVolume.setText(getContext().getString(R.string.transportVolume, ValueFormatter.formatAmount(amount)));
        } catch (Exception e) {
        }
    }
    /**
     * Finishes page two
     */
    public void commitPage2() {
        boolean hasTroops = true;
        // Without moves left, the stamina dialog opens and no troop checks run.
        if (AndroidLauncher.getInstance().getMoves() < 1) {
            StaminaDialog.showDialog(c);
        } else {
            if (selectedTroops.isEmpty())
                hasTroops = false;
            long currTroops = 0;
            // Only positive counts mark troops as present: {1:0, 2:30} gives 30 troops, while
            // {1:0} or an empty map leads to the troops-required toast.
            if (hasTroops) {
                hasTroops = false;
                for (Map.Entry<Integer, Integer> e : selectedTroops.entrySet()) {
                    if (e.getValue() > 0) {
                        hasTroops = true;
                        currTroops += e.getValue();
                    }
                }
            }

            if (!hasTroops) {
                CustomToast.showToast(c, c.getString(R.string.troopsRequired));
            } else if (currTroops > maxTroops) {
                CustomToast.showToast(c, c.getString(R.string.tooManyTroops));
            } else {
                // The byte size of the local rts.dat, or 0 if it is absent, is passed to
                // validatePack as its version. Its callback then runs startPvp on the UI thread.
                File f = Gdx.files.external(FileLogic.getFilename("rts.dat")).file();
                long version = 0;

                if (f.exists())
                    version = f.length();

                CommFactory.validatePack(c, "rts.dat", version, new Runnable() {
                    public void run() {
                        CityViewActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPvp();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Opens the PvP screen and sends the start to the server once it has loaded.
     */
    public void startPvp() {
        // The hook is set before startPvpScreen so that it is in place when the screen reports it
        // has loaded. It then sends the start with the current city, server, hero, troops and map,
        // pings, and runs onFinish if one was given.
        AndroidLauncher.getInstance().onPvpScreenLoaded = new Runnable() {
            @Override
            public void run() {

                Log.i("Urland", "PvP Screen Loaded");
                CityViewActivity.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        CommFactory.startPvp(CityViewActivity.getInstance(), AndroidLauncher.getInstance().getCurrentCity().getId(), AndroidLauncher.getInstance().getServerId(), hero, selectedTroops, mapDef, new Runnable() {
                            public void run() {
                                CityViewActivity.getInstance().immediatePing();

                                if (StartPvpDialog.this.onFinish != null)
                                    StartPvpDialog.this.onFinish.run();
                            }
                        });
                    }
                });
            }
        };

        AndroidLauncher.getInstance().getGame().startPvpScreen(mapDef);

        // The buttons are put into a loading state, then the dialog is dismissed and c is finished
        // when not null.
        Button yesButton = (Button) mCScene.findViewById(R.id.yes_button);
        yesButton.setText(R.string.loading);
        yesButton.setEnabled(false);
        Button noButton = (Button) mCScene.findViewById(R.id.no_button);
        noButton.setVisibility(View.GONE);

        dismiss();
        if (c != null)
            c.finish();
    }

}
