/*
 * Help screen with two parts: a two-page browser of help groups and their topics, and a list of
 * support tickets. The pager cannot be swiped, so only selectParent changes the page: "" shows the
 * group list, any other id shows that group's topics, and "tut" opens a tutorial page in
 * WebViewActivity instead. updateGroups, updateTopics and setTickets take the loaded data and hand
 * it to the adapters. Opening or creating a ticket shows TicketDialog, which reloads the ticket
 * list when it succeeds.
 */
package de.belrivex.urland.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.HelpGroup;
import de.belrivex.urland.pojo.HelpTopic;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.TicketDialog;
import de.belrivex.urland.view.listdata.HelpGroupAdapter;
import de.belrivex.urland.view.listdata.HelpTopicAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TicketAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HelpActivity extends CoreActivity {

    protected String parentMenu = "";
    /**
     * The two pager pages: group list first, topic list second.
     */
    private View mAScene, mBScene;
    private CustomViewPager mPager;

    private ScreenSlidePagerAdapter mPagerAdapter;
    private HelpTopicAdapter helpTopicAdapter;
    private HelpGroupAdapter helpGroupAdapter;
    private TicketAdapter ticketAdapter;
    /**
     * Id of the group whose topics are shown. "" means the group list is showing.
     */
    private String parent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_help);

        initTabs();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateTexts();

        // mPager is still null at this point, so each call returns the inflated layout without
        // attaching it. The pager adapter shows these views later.
        mAScene = inflater.inflate(R.layout.fragment_list, mPager);
        mAScene.setTag("chooser");
        mBScene = inflater.inflate(R.layout.fragment_list, mPager);
        mBScene.setTag("topic");


        // list of help groups
        ListView helpgroup = (ListView) mAScene.findViewById(R.id.reportlist);
        helpGroupAdapter = new HelpGroupAdapter(this, new LinkedList<HelpGroup>());
        helpgroup.setAdapter(helpGroupAdapter);
        helpgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get the selected item from the adapter
                HelpGroup group = helpGroupAdapter.getItem(position);
                // Selecting a group switches to its topics, or opens the tutorials for the "tut"
                // entry.
                selectParent(group.getId());
            }
        });

        // list of help topics
        ListView helptopic = (ListView) mBScene.findViewById(R.id.reportlist);
        helpTopicAdapter = new HelpTopicAdapter(this, new LinkedList<HelpTopic>());
        helptopic.setAdapter(helpTopicAdapter);
        helptopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get the selected item from the adapter
                HelpTopic topic = helpTopicAdapter.getItem(position);
                // Topics are not opened as a page; their answer is shown in a large dialog.
                InfoDialog.showBig(HelpActivity.this, topic.getAnswer());
            }
        });


        mPager = (CustomViewPager) findViewById(R.id.pager);
        // Swiping is turned off so that parent and the shown page always stay in step.
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[]{mAScene, mBScene});
        mPager.setAdapter(mPagerAdapter);

        // Starts on the group list and sets parent to "", which onBackPressed checks.
        selectParent("");

        CommFactory.loadHelpGroups(this, AndroidLauncher.getInstance().getLanguage());

        // the ticket adapter
        ticketAdapter = new TicketAdapter(this, R.layout.message_row, new ArrayList<Ticket>());
        ListView allmessages = (ListView) findViewById(R.id.msglist);
        allmessages.setAdapter(ticketAdapter);
        allmessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Ticket ticket = ticketAdapter.getItem(position);
                // The ticket is fully loaded before its dialog opens. That is why the dialog is
                // shown from the load callback, on the UI thread.
                CommFactory.loadTicket(HelpActivity.this, ticket, new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // message is only completely loaded by now
                                TicketDialog.showDialog(HelpActivity.this, ticket, new Runnable() {
                                    @Override
                                    public void run() {
                                        // on success update list ...
                                        CommFactory.loadTickets(HelpActivity.this);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        // First load of the ticket list.
        CommFactory.loadTickets(this);

        Button newButton = (Button) findViewById(R.id.createButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new, empty Ticket goes into the same dialog used for existing tickets.
                final Ticket ticket = new Ticket();
                TicketDialog.showDialog(HelpActivity.this, ticket, new Runnable() {
                    @Override
                    public void run() {
                        // on success update list ...
                        CommFactory.loadTickets(HelpActivity.this);
                    }
                });
            }
        });
    }

    public void onBackPressed() {
        // From a topic list, Back returns to the groups. Only on the group list does it leave the
        // activity.
        if (!"".equals(parent)) {
            selectParent("");
        } else {
            super.onBackPressed();
        }
    }

    private void selectParent(String parentGroupId) {
        // The tutorial entry opens a web view and leaves the page and parent unchanged.
        if ("tut".equals(parentGroupId)) {
            Intent browserIntent = new Intent(this, WebViewActivity.class);
            browserIntent.putExtra("url", "http://www.game-portal.example/tutorial.php");
            startActivity(browserIntent);
        } else {
            if ("".equals(parentGroupId)) {
                mPager.setCurrentItem(0);
            } else {
                mPager.setCurrentItem(1);
            }
            this.parent = parentGroupId;
            if (!"".equals(parentGroupId)) {
                // Topics are requested only for a real group. The result comes back through
                // updateTopics.
                CommFactory.loadHelpTopics(this, parentGroupId);
            }
        }
    }

    /**
     * Can be called from any thread, because the adapter update is posted to the UI thread.
     */
    public void updateTopics(final List<HelpTopic> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helpTopicAdapter.setData(list);
            }
        });
    }

    /**
     * Puts a tutorial group with id "tut" before the loaded groups, so it is always the first
     * entry. The loaded list is copied, not changed.
     */
    public void updateGroups(final List<HelpGroup> list) {
        // install the tutorial group
        HelpGroup tuts = new HelpGroup();
        tuts.setName(getString(R.string.tutorials));
        tuts.setId("tut");
        final ArrayList<HelpGroup> groups = new ArrayList<>();
        groups.add(tuts);
        for (HelpGroup group : list) {
            groups.add(group);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helpGroupAdapter.setData(groups);
            }
        });
    }

    /**
     * Unlike the two methods above, this does not post to the UI thread.
     */
    public void setTickets(List<Ticket> msgList) {
        ticketAdapter.setData(msgList);
    }
}
