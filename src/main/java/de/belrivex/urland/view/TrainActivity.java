/*
 * Shows one troop type's details and lets the player choose how many to train, keeping costs,
 * requirements, time and the confirm button in step with that amount. onCreate resolves the troop,
 * sums the city's matching production capacity into caserns, and wires the amount text field and
 * seek bar so that either one drives updateCosts. updateCosts rebuilds the cost and requirement
 * rows, enables the confirm button only when every row is fulfilled, and recalculates the build
 * time. A self-reposting handler task reruns updateCosts every five seconds until onDestroy clears
 * it, and confirming sends a train request before closing the screen.
 */
package de.belrivex.urland.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.UserTroop;
import de.belrivex.urland.ui.ExpandableHeightListView;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;

import java.util.ArrayList;

public class TrainActivity extends CoreActivity {

    private EditText amountInput;
    /**
     * Production capacity of every built house that produces the same thing as the troop's
     * training housing; it feeds each build time calculation.
     */
    private int caserns;
    private SeekBar seekbar;

    private TextView detailText;
    private ImageView detailImg;
    private TextView detailName;
    protected CostAdapter costAdapter;
    /**
     * Troop being trained; it is read by nearly every method, so it must be set before any view is
     * filled.
     */
    protected Troop troop;
    private Button okButton;
    private TextView detailShort;
    private Button ok_button;
    private TextView constTime;
    /**
     * Drives the five second refresh loop; onDestroy clears it.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_train);

        updateTexts();

        final TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.training);

        final Long troopid;
        final Boolean isUserTroop;

        // A fresh start reads the troop from the launching intent, falling back to id 0 and a
        // non-user troop without extras; a recreated activity reads the values onSaveInstanceState
        // stored.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();

            if (extras != null) {
                troopid = extras.getLong("troopid");
                isUserTroop = extras.getBoolean("usertroop");
            } else {
                troopid = 0l;
                isUserTroop = false;
            }
        } else {
            troopid = (Long) savedInstanceState.getSerializable("troopid");
            isUserTroop = (Boolean) savedInstanceState.getSerializable("usertroop");
        }

        // The world lookup runs only for troops that are not user troops.
        if (!isUserTroop)
            troop = AndroidLauncher.getInstance().getWorld().findTroop(troopid);


        detailText = (TextView) findViewById(R.id.detailtext);
        detailImg = (ImageView) findViewById(R.id.detailimg);
        detailShort = (TextView) findViewById(R.id.detailShort);
        detailName = (TextView) findViewById(R.id.detailName);
        okButton = (Button) findViewById(R.id.ok_button);
        constTime = (TextView) findViewById(R.id.constructiontime);

        detailText.setText(troop.getLongDesc());
        detailName.setText(troop.getName());

        amountInput = (EditText) findViewById(R.id.amountInput);
        // Every change to the amount text, typed or set from code, recalculates costs. This
        // watcher is attached before the field is first filled at the bottom of onCreate, so
        // costAdapter, ok_button and constTime must already be assigned when that happens.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCosts();
            }

        });


        // Reset before summing so the total covers this city only.
        caserns = 0;

        BuiltHouse[][] arr = UrlandSingleton.getInstance().getCity().getHouses();
        Housing troopHousing = AndroidLauncher.getInstance().getWorld().findHousing(troop.getBuildAt());

        // sum up the production capacity of all built houses producing the same as the troop's housing
        for (int i = 0; i < arr.length; i++) {
            for (int j = 0; j < arr[i].length; j++) {
                if (arr[i][j] != null) {
                    Housing check = AndroidLauncher.getInstance().getWorld().findHousing(arr[i][j].getHousingId());
                    if (check.getProduces().equals(troopHousing.getProduces()))
                        caserns += arr[i][j].getLevel() * troopHousing.getProduceAmount();
                }
            }
        }

        // Initial time for a single unit; updateCosts soon overwrites it using the entered amount.
        constTime.setText(ValueFormatter.formatTime(new Float(AndroidLauncher.getInstance().getWorld().calculateMinutesForBuild(troop, caserns, 1, AndroidLauncher.getInstance().getPlayerData().getRaceId()).floatValue())));
        detailShort.setText(troop.getShortDesc());

        // Skips the image when the name is null or empty, so no image stream is requested.
        if (troop.getImg() != null && !"".equals(troop.getImg())) {
            detailImg.setImageBitmap(BitmapFactory
                    .decodeStream(AndroidLauncher.getInstance().getImage(troop.getImg())));
        }
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the click to backBtn so both back controls act the same.
                backBtn.performClick();
            }
        });

        ExpandableHeightListView lv = (ExpandableHeightListView) findViewById(R.id.sd_listView);
        // Expanded mode makes the list take its full height instead of scrolling by itself.
        lv.setExpanded(true);

        costAdapter = new CostAdapter(this, R.layout.costitem, new ArrayList<CostHolder>());
        lv.setAdapter(costAdapter);

        ok_button = (Button) findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current city, server, parsed amount and troop id; on completion the
                // city view is pinged at once, result code 3100 is set and the screen closes.
                CommFactory.createTrainRequest(TrainActivity.this, AndroidLauncher.getInstance().getCurrentCity().getId(), AndroidLauncher.getInstance().getServerId(), getAmount(), troop.getId(), new Runnable() {
                    @Override
                    public void run() {
                        CityViewActivity.getInstance().immediatePing();
                        setResult(3100);
                        TrainActivity.this.finish();
                    }
                });
            }
        });

        seekbar = (SeekBar) findViewById(R.id.seekent);
        // The slider range comes from what the city's stock affords; see getMaxAmount.
        seekbar.setMax(getMaxAmount());
        seekbar.setProgress(0);
        // When exactly one unit is affordable it is preselected. This setProgress runs before the
        // slider listener exists, so only the text change triggers the cost update.
        if (getMaxAmount() == 1) {
            amountInput.setText("1");
            seekbar.setProgress(1);
        } else {
            amountInput.setText("0");
        }

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting the text also fires the text watcher, so costs are recalculated through
                // it as well as by the direct call.
                amountInput.setText(Integer.toString(progress));
                updateCosts();
            }
        });

        updateCosts();

        ((RatingBar) findViewById(R.id.rateStr)).setRating(troop.getStr());
        ((RatingBar) findViewById(R.id.rateDex)).setRating(troop.getDex());
        ((RatingBar) findViewById(R.id.rateDef)).setRating(troop.getRec());
        ((RatingBar) findViewById(R.id.rateLife)).setRating(troop.getLife());
        ((RatingBar) findViewById(R.id.rateCarry)).setRating(troop.getCarry());
        ((RatingBar) findViewById(R.id.rateSpeed)).setRating(troop.getSpeed());

        // The Handler is created on the thread running onCreate and posts the first refresh five
        // seconds later.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performRefresh();
            }
        }, 5000);
    }

    /**
     * Each run schedules the next, giving a refresh every five seconds that lasts until onDestroy
     * removes the pending callbacks.
     */
    private void performRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCosts();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performRefresh();
            }
        }, 5000);
    }

    /**
     * Rebuilds the rows on each call, so changes in city stock or the amount show up. A resource
     * appears only when its per-unit cost is positive, showing cost times amount against the
     * city's current stock. Example: a gold cost of 30 and an amount of 4 show 120 next to the
     * city's gold.
     */
    public void updateCosts() {
        ArrayList<CostHolder> list = new ArrayList<>();

        if (troop.getResources().getFlesh() > 0) {
            list.add(new CostHolder(R.drawable.res_flesh, getString(R.string.flesh), troop.getResources().getFlesh() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
        }
        if (troop.getResources().getGold() > 0) {
            list.add(new CostHolder(R.drawable.res_gold, getString(R.string.gold), troop.getResources().getGold() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
        }
        if (troop.getResources().getOre() > 0) {
            list.add(new CostHolder(R.drawable.res_ore, getString(R.string.ore), troop.getResources().getOre() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
        }
        if (troop.getResources().getPlant() > 0) {
            list.add(new CostHolder(R.drawable.res_plant, getString(R.string.plants), troop.getResources().getPlant() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
        }
        if (troop.getResources().getStone() > 0) {
            list.add(new CostHolder(R.drawable.res_stone, getString(R.string.stone), troop.getResources().getStone() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
        }
        if (troop.getResources().getWood() > 0) {
            list.add(new CostHolder(R.drawable.res_wood, getString(R.string.wood), troop.getResources().getWood() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
        }
        if (troop.getResources().getWater() > 0) {
            list.add(new CostHolder(R.drawable.res_water, getString(R.string.water), troop.getResources().getWater() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
        }
        // Rune rows use 0 instead of a drawable resource.
        if (troop.getResources().getRune1() > 0) {
            list.add(new CostHolder(0, getString(R.string.rune1), troop.getResources().getRune1() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
        }
        if (troop.getResources().getRune2() > 0) {
            list.add(new CostHolder(0, getString(R.string.rune2), troop.getResources().getRune2() * getAmount(), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
        }

        boolean canBuild = true;
        // Housing requirements compare the required level with the city's highest level of that
        // housing, and research requirements compare it with the player's research level.
        // Requirement kinds other than these two add no row.
        for (Requirement requirement : troop.getRequirements()) {
            if (requirement.getWhat() == Requirement.HOUSING) {
                list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findHousing(requirement.getRequireId()).getName(), requirement.getRequireLevel(), AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel(requirement.getRequireId())));
            } else if (requirement.getWhat() == Requirement.RESEARCH) {
                list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findResearch(requirement.getRequireId()).getName(), requirement.getRequireLevel(), AndroidLauncher.getInstance().getPlayerData().getResearchLevel(requirement.getRequireId())));

            }
        }


        costAdapter.setData(list);
        costAdapter.notifyDataSetChanged();

        // The button is disabled as soon as any row, cost or requirement, reports isFulfilled
        // false. An empty list leaves it enabled.
        for (CostHolder holder : list) {
            if (!holder.isFulfilled()) {
                canBuild = false;
            }
        }
        if (canBuild == false) {
            ok_button.setEnabled(false);
        } else {
            ok_button.setEnabled(true);
        }

        // Recomputed with the current amount so the time shown matches the quantity.
        constTime.setText(ValueFormatter.formatTime(AndroidLauncher.getInstance().getWorld().calculateMinutesForBuild(troop, caserns, getAmount(), AndroidLauncher.getInstance().getPlayerData().getRaceId())));


    }

    /**
     * Returns 0 for empty or non-numeric text because every parse exception is swallowed, so
     * callers never see a failure.
     */
    public int getAmount() {
        int amount = 0;
        try {
            amount = Integer.parseInt(amountInput.getText().toString());
        } catch (Exception e) {

        }
        return amount;
    }

    public int getMaxAmount() {
        // Hard ceiling, and also the result when the troop has no positive cost among these seven
        // resources.
        int maxAmount = 1000000;


        // Each resource with a positive cost limits the amount to stock divided by cost, using
        // integer division, and the smallest limit wins. Example: 250 wood at 40 each allows 6,
        // and with 90 gold at 30 each the result is 3. Rune costs do not limit the amount.
        if (troop.getResources().getFlesh() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh() / troop.getResources().getFlesh());
        }
        if (troop.getResources().getGold() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getGold() / troop.getResources().getGold());
        }
        if (troop.getResources().getOre() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getOre() / troop.getResources().getOre());
        }
        if (troop.getResources().getPlant() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant() / troop.getResources().getPlant());
        }
        if (troop.getResources().getStone() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getStone() / troop.getResources().getStone());
        }
        if (troop.getResources().getWood() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getWood() / troop.getResources().getWood());
        }
        if (troop.getResources().getWater() > 0) {
            maxAmount = Math.min(maxAmount, AndroidLauncher.getInstance().getCurrentCity().getResources().getWater() / troop.getResources().getWater());
        }

        return maxAmount;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_train, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored as Serializable because onCreate reads them back with
        // getSerializable and casts them.
        outState.putSerializable("troopid", troop.getId());
        outState.putSerializable("usertroop", troop instanceof UserTroop);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending callback, which stops the refresh loop before the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
