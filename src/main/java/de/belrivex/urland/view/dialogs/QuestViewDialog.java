/*
 * Shows one quest in a full-screen dialog: its name, description, image, up to three reward items
 * and a list of requirements, each with the player's current progress. The two static entry points
 * differ in layout and in whether an accept callback is passed. A null onAccept marks the finish
 * view, which shows the reward the player picked instead of offering a choice. Reward slots two
 * and three become clickable only when the quest has such a reward and a callback exists. Clicks
 * write the chosen reward id back into the shared Quest through selectReward, and the OK button,
 * when the layout has one, hands that same Quest to CommFactory.acceptQuest, so the selection must
 * be made before accepting.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestViewDialog extends CustomDialogClass {

    /**
     * Held by reference and changed by selectReward, so the caller's Quest object sees the
     * player's reward choice.
     */
    private Quest quest;
    /**
     * Passed on to CommFactory.acceptQuest when the player accepts. When null (the finish view),
     * reward picking is disabled and slots two and three are hidden.
     */
    protected Runnable onAccept;

    /**
     * Opens the accept view. setCancelable(true) lets the back key close it.
     */
    public static void showDialog(Activity c, Quest quest, Runnable onAccept) {
        QuestViewDialog cdd = new QuestViewDialog(c, quest, R.layout.dialog_quest, onAccept);
        cdd.setCancelable(true);
        cdd.show();
    }

    public static void showFinishDialog(Activity c, Quest quest) {
        QuestViewDialog cdd = new QuestViewDialog(c, quest, R.layout.dialog_questfinish, null);
        cdd.setCancelable(true);
        // Records one finished-quest event each time the finish dialog is opened, before it is
        // shown. getString only reads the context, so it works before show.
        AndroidLauncher.getInstance().event(cdd.getString(R.string.event_finished_quest), 1);
        cdd.show();
    }

    public QuestViewDialog(Activity a, Quest quest, int layout, Runnable onAccept) {
        super(a, layout);
        this.quest = quest;
        this.onAccept = onAccept;
        // Set in the constructor so both flags are in place before onCreate runs.
        useBackground = false;
        fullScreen = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each lookup expects the layout to contain the id; a missing view makes findViewById
        // return null and the setText call fails.
        TextView tv = findViewById(R.id.detailName);
        tv.setText(quest.getName());
        tv = findViewById(R.id.detailShort);
        tv.setText(quest.getDescription());

        ImageView iv = findViewById(R.id.detailimg);
        // The image is decoded only for a non-null, non-empty name; otherwise the ImageView keeps
        // whatever the layout gives it.
        if (quest.getImage() != null && !"".equals(quest.getImage())) {
            iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(quest.getImage())));
        }

        // The first reward is loaded even in the finish view, so an invalid reward id is always
        // logged, though item may be replaced just below.
        Item item = AndroidLauncher.getInstance().loadItem(quest.getReward());
        if (item == null) {
            Log.w("Urland", "Invalid quest reward:" + quest.getReward());
        }
        // In the finish view a positive selected reward replaces the first reward in slot one. For
        // example, with reward 10, reward2 11 and selected 11, the slot shows item 11.
        if (onAccept == null && quest.getSelectedReward() > 0) {
            item = AndroidLauncher.getInstance().loadItem(quest.getSelectedReward());
        }
        // A reward id that loads no item leaves the reward views unfilled.
        if (item != null) {
            tv = findViewById(R.id.rewardName);
            tv.setText(item.getName());
            tv = findViewById(R.id.rewardShort);
            tv.setText(item.getShortDesc());
            iv = findViewById(R.id.rewardimg);
            if (item.getImg() != null && !"".equals(item.getImg())) {
                iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
            }
        }

        // A second reward turns the view into a choice. If the stored selection equals reward or
        // reward2, that slot is highlighted on opening.
        if (quest.getReward2() > 0 && onAccept != null) {
            if (quest.getSelectedReward().equals(quest.getReward())) {
                findViewById(R.id.reward1).setBackgroundResource(R.drawable.selectedbordershape);
            } else if (quest.getSelectedReward().equals(quest.getReward2())) {
                findViewById(R.id.reward2).setBackgroundResource(R.drawable.selectedbordershape);
            }
            // Both clicks go through selectReward, which restyles all three slots and updates the
            // quest's selection.
            findViewById(R.id.reward1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectReward(1);
                }
            });
            findViewById(R.id.reward2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectReward(2);
                }
            });
            // Reuses item for the second slot; the first slot's views were already filled, so
            // overwriting is harmless. As for the first slot, an id that loads no item leaves the
            // slot's views unfilled.
            item = AndroidLauncher.getInstance().loadItem(quest.getReward2());
            if (item != null) {
                tv = findViewById(R.id.rewardName2);
                tv.setText(item.getName());
                tv = findViewById(R.id.rewardShort2);
                tv.setText(item.getShortDesc());
                iv = findViewById(R.id.rewardimg2);
                if (item.getImg() != null && !"".equals(item.getImg())) {
                    iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
                }
            }
            // The header switches to the pick prompt only when a second reward offers a choice.
            tv = findViewById(R.id.reward);
            tv.setText(R.string.pickReward);
            findViewById(R.id.reward2).setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also removes the slot's space from the layout.
            findViewById(R.id.reward2).setVisibility(View.GONE);
        }

        // Slot three is handled independently of slot two: it appears whenever reward3 is positive
        // and a callback exists, but the pick prompt is set only in the reward2 branch.
        if (quest.getReward3() > 0 && onAccept != null) {
            item = AndroidLauncher.getInstance().loadItem(quest.getReward3());
            if (item != null) {
                tv = findViewById(R.id.rewardName3);
                tv.setText(item.getName());
                tv = findViewById(R.id.rewardShort3);
                tv.setText(item.getShortDesc());
                iv = findViewById(R.id.rewardimg3);
                if (item.getImg() != null && !"".equals(item.getImg())) {
                    iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
                }
            }
            // Highlights slot three when it already holds the current selection.
            if (quest.getSelectedReward().equals(quest.getReward3())) {
                findViewById(R.id.reward3).setBackgroundResource(R.drawable.selectedbordershape);
            }
            findViewById(R.id.reward3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectReward(3);
                }
            });
            findViewById(R.id.reward3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.reward3).setVisibility(View.GONE);
        }

        ListView lv = (ListView) findViewById(R.id.sd_listView);

        // The adapter starts empty and gets the whole list through setData once parsing ends.
        CostAdapter adapter = new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());

        ArrayList<CostHolder> costs = new ArrayList<CostHolder>();

        try {
            // each requirement entry carries its type in "t"
            JSONArray arr = new JSONArray(quest.getJson());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject j = arr.getJSONObject(i);
                // Type 3 is a resource cost. "l" picks the resource (water through the second
                // rune) and "a" is the required amount, compared with the current city's stock.
                // The two rune kinds get icon 0. An "l" outside 1 to 9 adds no row.
                if (j.getInt("t") == 3) {
                    switch (j.getInt("l")) {
                        case 1:
                            costs.add(new CostHolder(R.drawable.res_water, getString(R.string.water), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
                            break;
                        case 2:
                            costs.add(new CostHolder(R.drawable.res_plant, getString(R.string.plants), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
                            break;
                        case 3:
                            costs.add(new CostHolder(R.drawable.res_flesh, getString(R.string.flesh), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
                            break;
                        case 4:
                            costs.add(new CostHolder(R.drawable.res_stone, getString(R.string.stone), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
                            break;
                        case 5:
                            costs.add(new CostHolder(R.drawable.res_wood, getString(R.string.wood), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
                            break;
                        case 6:
                            costs.add(new CostHolder(R.drawable.res_ore, getString(R.string.ore), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
                            break;
                        case 7:
                            costs.add(new CostHolder(R.drawable.res_gold, getString(R.string.gold), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
                            break;
                        case 8:
                            costs.add(new CostHolder(0, getString(R.string.rune1), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
                            break;
                        case 9:
                            costs.add(new CostHolder(0, getString(R.string.rune2), j.getInt("a"), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
                            break;
                    }
                } else if (j.getInt("t") == 1) {
                    // The name-change goal counts as done (1 of 1) once the username no longer
                    // starts with "NewUser-".
                    costs.add(new CostHolder(0, getString(R.string.namechange), 1, AndroidLauncher.getInstance().getUsername().startsWith("NewUser-")?0:1));
                } else if (j.getInt("t") == 2) {
                    // Type 2: "a" is the house id and "l" the required level. Progress is the
                    // current city's highest level for that house.
                    Housing h = AndroidLauncher.getInstance().getHousingDAO().loadHouse(AndroidLauncher.getInstance().getServerId(), j.getLong("a"));
                    costs.add(new CostHolder(0, h.getName(), j.getInt("l"), AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel(j.getInt("a"))));
                } else if (j.getInt("t") == 12) {
                    // Type 12 sums PvP kills over all heroes; heroes with 3 and 4 kills give 7.
                    long amount = 0;
                    if (AndroidLauncher.getInstance().getPlayerData().getHeroes() != null) {
                        for (Hero hero:AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
                            amount += hero.getPvpKills();
                        }
                    }
                    costs.add(new CostHolder(0, getString(R.string.pvpKills), j.getInt("l"), amount));
                } else if (j.getInt("t") == 13) {
                    // Types 13 to 17 are kill goals for particular monsters. All of them take
                    // their progress from the quest's own finished amount, with "l" as the target.
                    costs.add(new CostHolder(0, getString(R.string.killMobZombie15), j.getInt("l"), quest.getFinishedAmount()));
                } else if (j.getInt("t") == 14) {
                    costs.add(new CostHolder(0, getString(R.string.killMobZombie20), j.getInt("l"), quest.getFinishedAmount()));
                } else if (j.getInt("t") == 15) {
                    costs.add(new CostHolder(0, getString(R.string.killMobSpider), j.getInt("l"), quest.getFinishedAmount()));
                } else if (j.getInt("t") == 16) {
                    costs.add(new CostHolder(0, getString(R.string.killMobBoss20), j.getInt("l"), quest.getFinishedAmount()));
                } else if (j.getInt("t") == 17) {
                    costs.add(new CostHolder(0, getString(R.string.killMobBoss10), j.getInt("l"), quest.getFinishedAmount()));
                } else if (j.getInt("t") == 4) {
                    // Type 4 sums PvE kills over all heroes and shows them under the looters
                    // label.
                    long amount = 0;
                    if (AndroidLauncher.getInstance().getPlayerData().getHeroes() != null) {
                        for (Hero hero:AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
                            amount += hero.getPveKills();
                        }
                    }
                    costs.add(new CostHolder(0, getString(R.string.looters), j.getInt("l"), amount));
                } else if (j.getInt("t") == 5) {
                    // Type 5: "a" is the troop id, and progress is that troop's count in the
                    // current city.
                    Troop h = AndroidLauncher.getInstance().getWorld().findTroop(j.getLong("a"));
                    costs.add(new CostHolder(0, h.getName(), j.getInt("l"), AndroidLauncher.getInstance().getCurrentCity().getTroopCount(j.getInt("a"))));
                } else if (j.getInt("t") == 6) {
                    // Type 6: "a" is the research id, and progress is the player's level in it.
                    Research h = AndroidLauncher.getInstance().getWorld().findResearch(j.getInt("a"));
                    costs.add(new CostHolder(0, h.getName(), j.getInt("l"), AndroidLauncher.getInstance().getPlayerData().getResearchLevel(j.getInt("a"))));
                } else if (j.getInt("t") == 7) {
                    // Type 7 targets a hero level, and progress is the highest level among the
                    // heroes; levels 5, 12 and 8 give 12.
                    int maxLevel = 0;
                    // As for types 12 and 4, with no hero list the progress is 0.
                    if (AndroidLauncher.getInstance().getPlayerData().getHeroes() != null) {
                        for (Hero h:AndroidLauncher.getInstance().getPlayerData().getHeroes()) {
                            if (h.getLevel() > maxLevel) {
                                maxLevel = h.getLevel();
                            }
                        }
                    }
                    costs.add(new CostHolder(0, getString(R.string.minQuestHeroLevel), j.getInt("l"), maxLevel));
                } else if (j.getInt("t") == 8) {
                    // Type 8 compares the number of cities the player owns with "l".
                    costs.add(new CostHolder(0, getString(R.string.citycount), j.getInt("l"), AndroidLauncher.getInstance().getPlayerData().getCities().size()));
                } else if (j.getInt("t") == 9) {
                    // Type 9 has no local progress source, so -1 is passed as the current value.
                    costs.add(new CostHolder(0, getString(R.string.hitcount), j.getInt("l"), -1));
                } else if (j.getInt("t") == 10) {
                    // Type 10: "l" is a campaign id. The row, with required 0 and current 1, is
                    // added only if the campaign is found, so an unknown id adds no row.
                    Campaign cm = AndroidLauncher.getInstance().getWorld().findCampaign(j.getInt("l"));
                    if (cm != null) {
                        costs.add(new CostHolder(0, getString(R.string.masterCampaign)+" "+cm.getName(), 0, 1));
                    }
                } else if (j.getInt("t") == 11) {
                    // Type 11 counts as done once the alliance id is positive.
                    costs.add(new CostHolder(0, getString(R.string.joinAlliance), 1, AndroidLauncher.getInstance().getAllianceId()>0?1:0));
                }
            }
        } catch (JSONException ex) {
            // A malformed entry or a missing key ends the loop. Rows parsed before it stay and are
            // still shown.
            Log.e("Urland", ex.getMessage(), ex);
        }

        // setData replaces the empty starting list, and notifyDataSetChanged refreshes the adapter
        // before it is attached.
        adapter.setData(costs);
        adapter.notifyDataSetChanged();

        lv.setAdapter(adapter);
        setListViewHeightBasedOnItems(lv);


        Button btn = (Button)findViewById(R.id.back_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The null check lets a layout without an OK button skip the accept wiring.
        btn = findViewById(R.id.ok_button);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When there is a reward choice, accepting is blocked while no reward is
                    // selected (below 1), and a toast asks the player to pick one.
                    if (quest.getReward2() > 0 && onAccept != null && quest.getSelectedReward() < 1) {
                        Toast.makeText(getContext(), R.string.needPickReward, Toast.LENGTH_LONG).show();
                    } else {
                        // The quest, including its selected reward, goes to the server call,
                        // together with the callback.
                        CommFactory.acceptQuest(quest, onAccept);
                        // The accepted-quest event is recorded only while getTaken() is below 100.
                        if (quest.getTaken() < 100) {
                            AndroidLauncher.getInstance().event(getString(R.string.event_accepted_quest), 1);
                        }
                        dismiss();
                    }
                }
            });
        }

    }

    /**
     * i is the 1-based slot. All three backgrounds are reset so at most one stays highlighted. An
     * i outside 1 to 3 clears every highlight and leaves the selection as it was.
     */
    private void selectReward(int i) {
        findViewById(R.id.reward1).setBackgroundResource((i==1?R.drawable.selectedbordershape:R.drawable.listviewshape));
        findViewById(R.id.reward2).setBackgroundResource((i==2?R.drawable.selectedbordershape:R.drawable.listviewshape));
        findViewById(R.id.reward3).setBackgroundResource((i==3?R.drawable.selectedbordershape:R.drawable.listviewshape));
        if (i == 1) {
            quest.setSelectedReward(quest.getReward());
        } else if (i == 2) {
            quest.setSelectedReward(quest.getReward2());
        } else if (i == 3) {
            quest.setSelectedReward(quest.getReward3());
        }
    }

    /**
     * Resolves a string resource through the dialog's context. The click handlers and
     * showFinishDialog use it.
     */
    public String getString(int id) {
        return getContext().getString(id);
    }

}
