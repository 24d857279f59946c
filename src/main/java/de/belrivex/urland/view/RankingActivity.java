/*
 * Shows three rankings: two lists of ranking entries (topb and topc) and a hero list whose
 * criterion (XP, PvE or PvP) is chosen with three toggle buttons acting as one single-choice
 * group. onCreate wires the views and click handlers, then asks CommFactory to load each ranking,
 * passing this activity. The public update methods take the loaded lists and copy them into the
 * adapters on the UI thread. The toggles, heroData and rankHeroAdapter must be assigned before
 * selectTopXp runs, which is why the initial XP selection comes last in onCreate.
 */
package de.belrivex.urland.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.pojo.RankingEntry;
import de.belrivex.urland.view.listdata.RankHeroAdapter;
import de.belrivex.urland.view.listdata.RankingAdapter;

import java.util.LinkedList;
import java.util.List;

public class RankingActivity extends CoreActivity {

    private ToggleButton toggle1;

    private ToggleButton toggle2;
    private ToggleButton toggle3;

    private RankHeroAdapter rankHeroAdapter;
    private List<RankHero> heroData;

    private RankingAdapter topcAdapter;
    private RankingAdapter topbAdapter;

    /**
     * The superclass call goes to CoreActivity's two-argument onCreate with the layout, not to the
     * one-argument version, so the lint super-call check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_ranking);

        final ListView topclistView = (ListView) findViewById(R.id.topclist);
        // The adapter starts with an empty list; updateTopc later fills this same list object.
        topcAdapter = new RankingAdapter(this, R.layout.ranking_row, new LinkedList<RankingEntry>());
        topclistView.setAdapter(topcAdapter);

        topclistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final RankingEntry entry = topcAdapter.getItem(position);
                // Rows without a usable id are ignored: a null entry, a null id, or an id of 0 all
                // return before the player info screen would open.
                if (entry == null || entry.getId() == null || entry.getId() == 0) {
                    return;
                }

                // Opens player info for the clicked entry's id on the server currently selected in
                // AndroidLauncher.
                CommFactory.showPlayerInfo(RankingActivity.this, AndroidLauncher.getInstance()
                        .getServerId(), entry.getId());

            }
        });

        final ListView topblistView = (ListView) findViewById(R.id.topblist);
        topbAdapter = new RankingAdapter(this, R.layout.ranking_row, new LinkedList<RankingEntry>());
        topblistView.setAdapter(topbAdapter);

        topblistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Same guard and action as the topc list, but reading from the topb adapter.
                final RankingEntry entry = topbAdapter.getItem(position);
                if (entry == null || entry.getId() == null || entry.getId() == 0) {
                    return;
                }

                CommFactory.showPlayerInfo(RankingActivity.this, AndroidLauncher.getInstance()
                        .getServerId(), entry.getId());

            }
        });

        // Init Tabs
        initTabs();

        // Labels
        updateTexts();

        // Load Data
        CommFactory.loadTopb(this);
        // Both loads are started before the toggle buttons are looked up; the results reach this
        // activity only through the update methods.
        CommFactory.loadTopc(this);

        toggle1 = (ToggleButton) findViewById(R.id.toggle1);
        toggle1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTopXp();
            }
        });

        toggle2 = (ToggleButton) findViewById(R.id.toggle2);
        toggle2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTopPve();
            }
        });

        toggle3 = (ToggleButton) findViewById(R.id.toggle3);
        toggle3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTopPvp();
            }
        });

        final ListView herolistView = (ListView) findViewById(R.id.herolist);
        heroData = new LinkedList<RankHero>();
        // The adapter gets the initial heroData list, but updateData later replaces the heroData
        // field, so updateHeroes copies into the adapter's own list rather than relying on shared
        // identity.
        rankHeroAdapter = new RankHeroAdapter(this, heroData);
        herolistView.setAdapter(rankHeroAdapter);

        // Highlight XP
        selectTopXp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ranking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed with no further action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the list contents in place and then notifies, both on the UI thread. The adapter keeps
     * the same list object, and the ListView only redraws after notifyDataSetChanged.
     */
    public void updateTopb(final List<RankingEntry> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topbAdapter.data.clear();
                topbAdapter.data.addAll(list);
                topbAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same in-place clear, addAll and notify as updateTopb, applied to the topc adapter.
     */
    public void updateTopc(final List<RankingEntry> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topcAdapter.data.clear();
                topcAdapter.data.addAll(list);
                topcAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks toggle1 and unchecks the other two, so exactly one toggle stays checked, then
     * requests the XP hero ranking for the current server.
     */
    public void selectTopXp() {
        toggle1.setChecked(true);
        toggle2.setChecked(false);
        toggle3.setChecked(false);
        CommFactory.loadHeroTopXp(this, AndroidLauncher.getInstance().getServerId());
    }

    /**
     * Same pattern as selectTopXp, with toggle2 checked and the PvE ranking requested.
     */
    public void selectTopPve() {
        toggle2.setChecked(true);
        toggle1.setChecked(false);
        toggle3.setChecked(false);
        CommFactory.loadHeroTopPve(this, AndroidLauncher.getInstance().getServerId());
    }

    /**
     * Same pattern with toggle3 checked and the PvP ranking requested.
     */
    public void selectTopPvp() {
        toggle3.setChecked(true);
        toggle2.setChecked(false);
        toggle1.setChecked(false);
        CommFactory.loadHeroTopPvp(this, AndroidLauncher.getInstance().getServerId());
    }

    public void updateHeroes() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The XP check reads the toggle state when the Runnable runs, not when the data
                // was loaded. In XP mode every hero's value is set to 0 on the RankHero objects
                // themselves before they are shown.
                if (toggle1.isChecked()) {
                    for (RankHero tempHero : heroData) {
                        tempHero.setValue(0L);
                    }
                }
                // The adapter's list is emptied and refilled rather than replaced, so the ListView
                // keeps the same data object and redraws on notify.
                rankHeroAdapter.getData().clear();
                rankHeroAdapter.getData().addAll(heroData);
                rankHeroAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the field is replaced here; the adapter sees the new heroes once updateHeroes copies
     * them in on the UI thread.
     */
    public void updateData(List<RankHero> heroes) {
        heroData = heroes;

        updateHeroes();
    }
}
