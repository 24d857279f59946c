/*
 * Shows two tabs: quests, merged from the locally stored visible quests and the launcher's Google
 * quests, and events filtered from the launcher's event list. updateList rebuilds both adapters
 * and writes their counts into the tab titles. It runs at start, again after the inventory loads
 * if none was cached, and after a local quest is taken. Tapping a quest opens either the
 * launcher's Google quest view or the quest dialog, whose confirm action records when the quest
 * was taken, stores it and asks CommFactory to load quests again.
 */
package de.belrivex.urland.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.GoogleQuest;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.view.dialogs.QuestViewDialog;
import de.belrivex.urland.view.listdata.EventAdapter;
import de.belrivex.urland.view.listdata.QuestListAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestsActivity extends CoreActivity {
    private QuestListAdapter questAdapter;
    private EventAdapter eventAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_quests);

        // Adapters are built before initTabs and updateList, because updateList fills their data
        // lists directly.
        questAdapter = new QuestListAdapter(this,R.layout.questview_row, new ArrayList<>());
        eventAdapter = new EventAdapter(this,R.layout.eventview_row, new ArrayList<>());

        this.initTabs();

        ListView qv = (ListView) findViewById(R.id.shoplist);
        qv.setAdapter(questAdapter);
        qv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                //get selected items
                Quest quest = questAdapter.getItem(position);
                openQuest(quest);
            }
        });

        ListView itemList = (ListView) findViewById(R.id.itemlist);
        itemList.setAdapter(eventAdapter);
        // The noEvents view is shown in place of the list when no event passes the filter.
        itemList.setEmptyView(findViewById(R.id.noEvents));

        updateTexts();


        // Fills the lists with what is already available, so the screen has content while the
        // inventory loads.
        updateList();

        // The inventory is fetched only when none is cached; the callback posts the refresh to the
        // UI thread.
        if(AndroidLauncher.getInstance().getInventory()==null){
            CommFactory.loadInventory(new Runnable() {
                @Override
                public void run() {
                    QuestsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateList();
                        }
                    });
                }
            },AndroidLauncher.getInstance().getServerId());
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quests, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();



        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateList(){
        questAdapter.data.clear();

        //Load current quests stored in android
        List<Quest> quests = AndroidLauncher.getInstance().getQuestDao().findAllVisible();
        // Copied into a new list, so adding the Google quests leaves the DAO's returned list
        // untouched.
        List<Quest> displayedQuests = new ArrayList<>();
        displayedQuests.addAll(quests);

        // Google quests are optional; a null list simply leaves them out.
        if(AndroidLauncher.getInstance().getGoogleQuests()!=null) {
            displayedQuests.addAll(AndroidLauncher.getInstance().getGoogleQuests());
        }

        //Update title
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        // The count covers both sources: 3 stored quests plus 2 Google quests show " (5)".
        tv.setText(getString(R.string.quests)+" ("+displayedQuests.size()+")");

        questAdapter.data.addAll(displayedQuests);
        questAdapter.notifyDataSetChanged();

        eventAdapter.data.clear();

        List<Event> events = AndroidLauncher.getInstance().getEvents();
        if(events!=null) {
            for (Event e : events) {
                // Only events of kind 2 are listed; all others are skipped.
                if (e.getKind() == 2) {
                    eventAdapter.data.add(e);
                }
            }
        }

        //Update title
        TextView eventsTitle = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        // Counted after filtering, so the title matches the rows shown.
        eventsTitle.setText(getString(R.string.events)+" ("+eventAdapter.data.size()+")");

        eventAdapter.notifyDataSetChanged();


    }

    public void openQuest(final Quest q){

        // Google quests are shown by the launcher instead of this screen's dialog, and nothing is
        // stored for them here.
        if(q instanceof GoogleQuest){
             AndroidLauncher.getInstance().showQuest(q);
        }else {
            QuestViewDialog.showDialog(this, q, new Runnable() {
                @Override
                public void run() {
                    // Records the time taken in epoch milliseconds before storing, then refreshes
                    // the list on the UI thread and starts a quest reload.
                    q.setTaken(System.currentTimeMillis());
                    AndroidLauncher.getInstance().getQuestDao().store(q);
                    QuestsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateList();
                        }
                    });
                    CommFactory.loadQuests();
                }
            });
        }
    }

}
