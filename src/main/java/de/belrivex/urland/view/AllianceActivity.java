/*
 * Shows the player's alliance screen: a list of all alliances ranked by level and, when the player
 * belongs to one, its name, leader, member list sorted by rank and buff list with levels. onCreate
 * picks a panel from the player's alliance id, wires the buttons and lists, then starts server
 * loads through CommFactory. The callbacks of those loads are posted to the UI thread before they
 * touch views. updateAlliances resolves the player's alliance into the alliance field, which
 * editAlliance, openBuff and the buff load depend on; until it runs, that field is null. Member
 * data arrives through the static members list and buff levels through skillset, and updateMembers
 * and updateSkills copy them into their adapters.
 */
package de.belrivex.urland.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.pojo.AllianceBuff;
import de.belrivex.urland.pojo.AllianceMember;
import de.belrivex.urland.ui.ExpandableHeightListView;
import de.belrivex.urland.view.dialogs.AllianceBuffDialog;
import de.belrivex.urland.view.dialogs.AllianceMemberDialog;
import de.belrivex.urland.view.dialogs.ApplicationsDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.CreateAllianceDialog;
import de.belrivex.urland.view.dialogs.DonateDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.listdata.AllianceAdapter;
import de.belrivex.urland.view.listdata.AllianceBuffAdapter;
import de.belrivex.urland.view.listdata.AllianceMemberAdapter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllianceActivity extends CoreActivity {

    private AllianceAdapter allianceAdapter;

    /**
     * Static, so it is shared by every instance and outlives the activity. It is assigned through
     * setMembers and read by updateMembers and leaveAllianceButton, where null means members are
     * not loaded yet.
     */
    protected static List<AllianceMember> members;
    private AllianceMemberAdapter memberAdapter;
    private AllianceBuffAdapter skillAdapter;

    private TextView allianceName;
    private TextView allianceBoss;
    private TextView allianceMembers;
    public Alliance alliance;
    /**
     * Copy of the member count taken in updateMembers; it is 0 until the first member load.
     */
    public int membercount;
    /**
     * openBuff treats an object with no keys as alliance info not yet loaded, and loads that info
     * before it opens the buff dialog.
     */
    public JSONObject json = new JSONObject();
    private ExpandableHeightListView skillList;
    /**
     * Maps a buff id to the alliance's level for that buff. It is filled through clearBuffLevel
     * and setBuffLevel and applied to the buff list in updateSkills.
     */
    protected Map<Long,Integer> skillset = new HashMap<Long, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_alliance);
        initTabs();
        updateTexts();
        LinearLayout unregisteredPanel = (LinearLayout)findViewById(R.id.unregistered);
        // An alliance id above 0 means the player is in an alliance. In that case this
        // join-or-create panel is hidden and the registered panel below is shown, so exactly one
        // of the two is visible.
        unregisteredPanel.setVisibility(AndroidLauncher.getInstance().getPlayerData().getAlliance() > 0 ? View.GONE : View.VISIBLE);

        LinearLayout registeredPanel = (LinearLayout)findViewById(R.id.registered);
        registeredPanel.setVisibility(AndroidLauncher.getInstance().getPlayerData().getAlliance() > 0 ? View.VISIBLE : View.GONE);

        Button createAlliance = (Button)findViewById(R.id.createAlliance);
        createAlliance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewAlliance();
            }
        });
        Button donateButton = (Button)findViewById(R.id.donate);
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donate();
            }
        });
        Button applicancesButton = (Button)findViewById(R.id.applicances);
        applicancesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showApplicances();
            }
        });

        // Leader tools are shown only for alliance ranks 1 and 2; rank 0 and ranks 3 and up see
        // nothing. openMember uses the same test.
        findViewById(R.id.leaderpanel).setVisibility(
                AndroidLauncher.getInstance().getPlayerData().getAllianceRank() < 3 && AndroidLauncher.getInstance().getPlayerData().getAllianceRank() > 0 ? View.VISIBLE:View.GONE);

        Button editButton = (Button)findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAlliance();
            }
        });

        allianceName = (TextView)findViewById(R.id.allianceName);
        allianceBoss = (TextView)findViewById(R.id.allianceBoss);
        allianceMembers = (TextView)findViewById(R.id.allianceMembers);

        ListView memberList = (ListView)findViewById(R.id.memberlist);
        // The adapters start empty and are filled later by updateMembers, updateSkills and
        // updateAlliances once the server answers.
        memberAdapter = new AllianceMemberAdapter(this, (List<AllianceMember>)new LinkedList<AllianceMember>());
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllianceMember m = memberAdapter.getItem(position);
                openMember(m);
            }

        });
        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AllianceMember m = memberAdapter.getItem(position);
                showInfo(m);
                return true;
            }
        });

        skillList = (ExpandableHeightListView) findViewById(R.id.skillList);
        // Expanded so the list takes its full height instead of scrolling on its own inside the
        // registered panel.
        skillList.setExpanded(true);

        skillAdapter = new AllianceBuffAdapter(this, (List<AllianceBuff>)new LinkedList<AllianceBuff>());
        skillList.setAdapter(skillAdapter);
        skillList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllianceBuff m = skillAdapter.getItem(position);
                openBuff(m);
            }

        });

        ListView allianceList = (ListView)findViewById(R.id.alliancelist);
        allianceAdapter = new AllianceAdapter(this, (List<Alliance>)new LinkedList<Alliance>());
        allianceList.setAdapter(allianceAdapter);
        // A selection and a tap both open the alliance info, so the two listeners do the same
        // thing.
        allianceList.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        showAllianceInfo(allianceAdapter.getItem(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        allianceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAllianceInfo(allianceAdapter.getItem(position));
            }

        });

        Button leaveButton = (Button)findViewById(R.id.leaveAlliance);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveAllianceButton();
            }
        });

        // Cached alliances are shown at once when present. The guard is needed because
        // updateAlliances copies the list with addAll, which would fail on null. reloadAlliances
        // then fetches a fresh list and redraws it.
        if (AndroidLauncher.getInstance().getWorld().getAlliances() != null)
            updateAlliances();
        reloadAlliances();

        // Members are requested only for a player who has an alliance. For other players, members
        // keeps whatever value it had and the member list stays empty.
        if (AndroidLauncher.getInstance().getPlayerData().getAlliance() > 0) {
            CommFactory.loadAllianceMembers(
                    new Runnable() {
                        @Override
                        public void run() {
                            AllianceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateMembers();
                                }
                            });
                        }
                    }, AndroidLauncher.getInstance().getPlayerData().getAlliance());
        }

        Button mailButton = (Button)findViewById(R.id.allianceMail);
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allianceMail();
            }
        });

    }

    private void openBuff(final AllianceBuff m) {
        // When json has no keys, the info is fetched first and the dialog is shown from the
        // callback on the UI thread; otherwise it opens at once. Both paths rely on the alliance
        // field set in updateAlliances.
        if (!json.keys().hasNext()) {
            CommFactory.loadAllianceInfoOnly(this, AndroidLauncher.getInstance().getServerId(), alliance, new Runnable() {
                @Override
                public void run() {
                    AllianceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AllianceBuffDialog.show(AllianceActivity.this, m);
                        }
                    });
                }
            });
        } else {
            AllianceBuffDialog.show(this, m);
        }
    }

    /**
     * Called from updateAlliances and refresh; the callback rebuilds the buff list on the UI
     * thread.
     */
    public void loadAllianceBuffs() {
        CommFactory.loadAllianceBuffs(this, alliance, new Runnable() {
            @Override
            public void run() {
                AllianceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSkills();
                    }
                });
            }
        });
    }

    private void updateSkills() {
        List<AllianceBuff> list = new LinkedList<AllianceBuff>();
        // Walks the shared buff list held by AndroidLauncher and sets each known buff's level from
        // skillset in place, so the shared objects change too. A buff with no entry in skillset
        // keeps its earlier level. For example, after clearBuffLevel and setBuffLevel(7, 2), only
        // the buff with id 7 is set, to level 2.
        for (AllianceBuff ab : AndroidLauncher.getInstance().allianceBuffs) {
            if (skillset.containsKey(ab.getId()))
                ab.setCurrentLevel(skillset.get(ab.getId()));
            list.add(ab);
        }
        skillAdapter.clear();
        skillAdapter.addAll(list);
        skillAdapter.notifyDataSetChanged();
        skillAdapter.notifyDataSetInvalidated();

        // The buff list sits at full height inside the registered panel, so the panel is asked to
        // lay out again to fit the new rows. Any exception here is dropped.
        try {
            findViewById(R.id.registered).requestLayout();
        }
        catch (Exception exc) {
            // layout refresh failures are ignored
        }
    }

    private void donate() {
        DonateDialog.show(this);
    }

    public void reloadAlliances() {
        CommFactory.loadAlliances(
            new Runnable() {
                @Override
                public void run() {
                    AllianceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAlliances();
                        }
                    });
                }
            }
        );
    }

    private void editAlliance() {
        CommFactory.editAllianceInfo(this, AndroidLauncher.getInstance().getServerId(), alliance);
    }

    private void showAllianceInfo(Alliance item) {
        CommFactory.loadAllianceInfo(this, AndroidLauncher.getInstance().getServerId(), item);
    }

    private void showInfo(AllianceMember m) {
        CommFactory.showPlayerInfo(this, AndroidLauncher.getInstance().getServerId(), m.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alliance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears and refills the adapter from the world's alliances, then sorts them from highest to
     * lowest level, so levels 3, 5, 1 become 5, 3, 1. Equal levels compare as 0, so the stable
     * sort keeps their loaded order.
     */
    public void updateAlliances() {
        allianceAdapter.data.clear();
        allianceAdapter.data.addAll(AndroidLauncher.getInstance().getWorld().getAlliances());
        Collections.sort(allianceAdapter.data, new Comparator<Alliance>() {
            @Override
            public int compare(Alliance lhs, Alliance rhs) {
                return lhs.getLevel() < rhs.getLevel() ? 1 : (lhs.getLevel() == rhs.getLevel() ? 0 : -1);
            }
        });
        allianceAdapter.notifyDataSetChanged();
        // For a member, this also resolves the player's own alliance, fills in its name and
        // leader, requests its info with no callback and starts the buff load. If the id is not
        // found in the world, all of this is skipped and alliance keeps its previous value.
        if (AndroidLauncher.getInstance().getPlayerData().getAlliance() > 0) {
            alliance = AndroidLauncher.getInstance().getWorld().findAlliance(AndroidLauncher.getInstance().getPlayerData().getAlliance());
            if (alliance != null) {
                allianceName.setText(alliance.getName());
                allianceBoss.setText(alliance.getLeader());
                CommFactory.loadAllianceInfoOnly(this, AndroidLauncher.getInstance().getServerId(), alliance, null);
                loadAllianceBuffs();
            }
        }
    }

    public static void setMembers(List<AllianceMember> list) {
        members = list;
    }

    public void createNewAlliance() {
        // A tavern of level 1 or more in the current city is required; without one, only an info
        // dialog appears. After creation succeeds, the player is reloaded and the screen closes,
        // so it reopens with the new alliance state.
        if (AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel("tavern") < 1) {
            InfoDialog.show(this, R.string.requireTavern);
            return;
        }
        CreateAllianceDialog.showDialog(this, new Runnable() {
            @Override
            public void run() {
                CommFactory.loadPlayer(AllianceActivity.this, null, AndroidLauncher.getInstance().getServerId());
                finish();
            }
        });
    }

    public void updateMembers() {
        if (members != null) {
            // Sorting by ascending rank puts rank 1 first, so ranks 3, 1, 2 show as 1, 2, 3. The
            // sort works in place, so the static members list keeps this order too.
            allianceMembers.setText(Integer.toString(members.size()));
            membercount = members.size();
            memberAdapter.data.clear();
            Collections.sort(members, new Comparator<AllianceMember>() {
                @Override
                public int compare(AllianceMember lhs, AllianceMember rhs) {
                    return lhs.getRank() < rhs.getRank() ? -1 : (lhs.getRank() > rhs.getRank() ? 1 : 0);
                }
            });
            memberAdapter.data.addAll(members);
            memberAdapter.notifyDataSetChanged();
        }
    }

    public void apply(Alliance item) {
        // A player already in an alliance must leave first. Otherwise the application is sent, and
        // the toast appears right after the call rather than after a server answer.
        if (AndroidLauncher.getInstance().getPlayerData().getAlliance() > 0){
            InfoDialog.show(this, R.string.leaveFirst);
        } else {
            CommFactory.applyAlliance(this, item);
            CustomToast.showToast(this, getString(R.string.applicationSent));
        }
    }

    /**
     * Rank 1 counts as leader, and a leader gets the delete-alliance confirmation in place of the
     * leave one. Until members are loaded the tap does nothing.
     */
    public void leaveAllianceButton() {
        if (AllianceActivity.members == null)
            return;
        boolean isLeader = false;
        // Every member is checked; the player counts as leader if any entry with the player's id
        // has rank 1.
        for (AllianceMember m : AllianceActivity.members) {
            if (m.getId() == AndroidLauncher.getInstance().getPlayerId() && m.getRank() == 1)
                isLeader = true;
        }
        if (isLeader) {
            ConfirmationDialog.confirm(this, R.string.deleteAlliance, new Runnable() {
                @Override
                public void run() {
                    performLeave();
                }
            });
        } else {
            ConfirmationDialog.confirm(this, R.string.reallyLeaveAlliance, new Runnable() {
                @Override
                public void run() {
                    performLeave();
                }
            });
        }
    }

    protected void performLeave() {
        // The toast appears before the leave request returns. The request's callback reloads the
        // player and closes the screen.
        CustomToast.showToast(this, getString(R.string.allianceLeft));
        CommFactory.leaveAlliance(new Runnable() {
            @Override
            public void run() {
                CommFactory.loadPlayer(AllianceActivity.this, null, AndroidLauncher.getInstance().getServerId());
                finish();
            }
        });
    }

    public void showApplicances() {
        // Applications for the player's alliance are loaded first, and the dialog opens on the UI
        // thread once they arrive.
        CommFactory.loadApplications(AndroidLauncher.getInstance().getServerId(), AndroidLauncher.getInstance().getPlayerData().getAlliance(), new Runnable() {
            @Override
            public void run() {
                AllianceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationsDialog.showDialog(AllianceActivity.this);
                    }
                });
            }
        });
    }

    public void openMember(AllianceMember m) {
        // Only ranks 1 and 2 may manage members, and only members with a larger rank number. A
        // rank 2 viewer opens a rank 3 member but not a rank 1 or another rank 2; any other tap
        // does nothing.
        if (AndroidLauncher.getInstance().getPlayerData().getAllianceRank() < 3 && AndroidLauncher.getInstance().getPlayerData().getAllianceRank() > 0) {
            if (m.getRank() > AndroidLauncher.getInstance().getPlayerData().getAllianceRank())
                AllianceMemberDialog.showDialog(this, m);
        }
    }

    public void allianceMail () {
        // The message screen receives one extra named action holding a bundle: receiver
        // "[alliance]", receiver id 0 and action create.
        Intent intent = new Intent (this, MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("receiver", "[alliance]");
        bundle.putInt("receiverId", 0);
        bundle.putString("action", "create");
        intent.putExtra("action",bundle);
        startActivity(intent);
    }

    public void refresh() {
        // Reloads only the buffs; members and the alliance list are left as they are.
        loadAllianceBuffs();
    }

    public void clearBuffLevel() {
        skillset.clear();
    }

    public void setBuffLevel(long id, Integer lvl) {
        skillset.put(id, lvl);
    }
}
