/*
 * Lists campaigns and PvP maps for the player. Campaigns come from the world; updateCampaigns
 * marks each with the hero currently on it and its finished state, and keeps only those matching
 * the player's race. PvP rows are fixed in onCreate with ids that openPvp maps to a map
 * definition. Choosing a campaign that already has a hero switches to the city view, and starting
 * PvP closes this screen from the dialog's callback.
 */
package de.belrivex.urland.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.PlayerCampaign;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.view.dialogs.ArenaDialog;
import de.belrivex.urland.view.dialogs.CampaignDialog;
import de.belrivex.urland.view.dialogs.StartPvpDialog;
import de.belrivex.urland.view.listdata.CampaignAdapter;
import de.belrivex.urland.view.listdata.PvpAdapter;

import java.util.ArrayList;
import java.util.List;

public class BattleActivity extends CoreActivity {

    private CampaignAdapter campaignAdapter;
    private PvpAdapter pvpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_battle);

        // Both adapters start empty. updateCampaigns fills the campaign adapter, and the fixed
        // rows below fill the PvP adapter.
        campaignAdapter = new CampaignAdapter(this, R.layout.campaign_row, new ArrayList<Campaign>());
        pvpAdapter = new PvpAdapter(this, R.layout.pvp_row, new ArrayList<Campaign>());

        initTabs();
        ListView campaignList = findViewById(R.id.camplist);
        campaignList.setAdapter(campaignAdapter);
        campaignList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Campaign campaign = campaignAdapter.getItem(position);
                openCampaign(campaign);
            }
        });
        ListView pvpList = findViewById(R.id.itemlist);
        pvpList.setAdapter(pvpAdapter);
        pvpList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Campaign campaign = pvpAdapter.getItem(position);
                openPvp(campaign);
            }
        });


        updateTexts();
        updateCampaigns();

        // The ids set here are what openPvp dispatches on: 0 opens the arena, and 1, 2 and 3 each
        // pick a fixed map definition. openPvp does not read the level bounds set on these rows;
        // it sets its own.
        Campaign arena = new Campaign();
        arena.setName("PvP Arena");
        arena.setId(0L);

        pvpAdapter.data.add(arena);
        Campaign p = new Campaign();
        p.setName("PvP Cave 1-10");
        p.setId(3L);
        p.setMaxLevel(10);
        pvpAdapter.data.add(p);


        p = new Campaign();
        p.setName("PvP 1-15");
        p.setId(1L);
        pvpAdapter.data.add(p);

        p = new Campaign();
        p.setName("PvP Dungeon 10-25");
        p.setId(2L);
        p.setMinLevel(10L);
        pvpAdapter.data.add(p);
        pvpAdapter.notifyDataSetChanged();

        p = new Campaign();
        p.setName("PvP 20-30");
        p.setId(3L);
        p.setMinLevel(20L);

        pvpAdapter.notifyDataSetChanged();
    }

    private void openPvp(Campaign campaign) {
        // Id 0 is the arena, which has its own dialog.
        if (campaign.getId() == 0) {
            ArenaDialog.showDialog(this, null);
            return;
        }
        // Each of the following branches builds a definition with a map id, level bounds and text
        // resources, then opens the start dialog, whose callback closes this screen on the UI
        // thread. Id 1 is map 1 with a maximum level of 15.
        if (campaign.getId() == 1) {
            PvpMapDefinition def = new PvpMapDefinition();
            def.maxLevel = 15;
            def.textId = R.string.pvpStory;
            def.infoId = R.string.pvpInfo;
            def.mapId = 1;
            StartPvpDialog.showDialog(this, def, new Runnable() {
                @Override
                public void run() {
                    BattleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
            return;
        }
        // Id 2 is map 2 for levels 10 to 25, marked as a dungeon with its own port value.
        if (campaign.getId() == 2) {
            PvpMapDefinition def = new PvpMapDefinition();
            def.minLevel = 10;
            def.maxLevel = 25;
            def.textId = R.string.pvp20Story;
            def.infoId = R.string.pvp20Info;
            def.mapId = 2;
            def.port = 9012;
            def.dungeon = true;
            StartPvpDialog.showDialog(this, def, new Runnable() {
                @Override
                public void run() {
                    BattleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
            return;
        }
        // Id 3 is map 3 for levels 0 to 10, also a dungeon with its own port value.
        if (campaign.getId() == 3) {
            PvpMapDefinition def = new PvpMapDefinition();
            def.minLevel = 0;
            def.maxLevel = 10;
            def.textId = R.string.pvp10Story;
            def.infoId = R.string.pvp10Info;
            def.mapId = 3;
            def.port = 9013;
            def.dungeon = true;
            StartPvpDialog.showDialog(this, def, new Runnable() {
                @Override
                public void run() {
                    BattleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
            return;
        }
        {
            // Any other id falls through to map 4 for levels 20 to 30, which reuses the map 1
            // texts.
            PvpMapDefinition def = new PvpMapDefinition();
            def.minLevel = 20;
            def.maxLevel = 30;
            def.textId = R.string.pvpStory;
            def.infoId = R.string.pvpInfo;
            def.mapId = 4;
            StartPvpDialog.showDialog(this, def, new Runnable() {
                @Override
                public void run() {
                    BattleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    public void updateCampaigns() {
        List<Campaign> campList = new ArrayList<Campaign>();

        try {
            for (Campaign c : AndroidLauncher.getInstance().getWorld().getCampaigns()) {
                // The hero is reset to 0 and then set from any "campaign" troop action, in any of
                // the player's cities, whose getDx value equals this campaign's id. When several
                // actions match, the last one scanned wins.
                c.setHero(0L);
                for (City city : AndroidLauncher.getInstance().getPlayerData().getCities()) {
                    for (Action a : city.getTroopActions()) {
                        if (a.getAction().equals("campaign") && ((ActionTroop)a).getDx() == c.getId().intValue()) {
                            c.setHero(((ActionTroop)a).getHero());
                        }
                    }
                }
                // A hero id of 0 means no hero and gives an empty name; any other id takes the
                // name of the player's hero with that id.
                if (c.getHero() != 0)
                    c.setHeroName(AndroidLauncher.getInstance().getPlayerData().getHero(c.getHero()).getName());
                else
                    c.setHeroName("");
                // The finished flag is copied from a matching player campaign. If none matches,
                // the flag keeps its earlier value.
                if (AndroidLauncher.getInstance().getPlayerData().getPlayerCampaigns() != null)
                {
                    for (PlayerCampaign pc : AndroidLauncher.getInstance().getPlayerData().getPlayerCampaigns()) {
                        if (pc.getCampaignId() == c.getId())
                            c.setFinished(pc.isFinished());
                    }
                }
                // Race 0 campaigns are shown to everyone; others only to players of that race.
                if (c.getRace() == 0 || c.getRace() == AndroidLauncher.getInstance().getPlayerData().getRaceId())
                    campList.add(c);
            }
            campaignAdapter.setData(campList);
        }
        catch (Exception exc) {
            // An exception ends the whole pass before setData, so the list keeps its previous
            // contents; the exception is logged.
            Log.w("Urland", exc.getMessage(), exc);
        }
    }

    public void openCampaign(Campaign c) {
        // Without a hero, the campaign dialog opens with a callback that does nothing. With a
        // hero, the city view shows the running campaign and this screen closes.
        if (c.getHero() == 0)
            CampaignDialog.showDialog(this, c, new Runnable() {
                @Override
                public void run() {

                }
            });
        else {
            CityViewActivity.getInstance().showCampaign(c);
            finish();
        }
    }

    public void showRanking(Campaign campaign) {
        // Scores for the given campaign on the current server are loaded and shown through
        // CommFactory.
        CommFactory.showCampaignScores(this, AndroidLauncher.getInstance().getServerId(), campaign);
    }
}
