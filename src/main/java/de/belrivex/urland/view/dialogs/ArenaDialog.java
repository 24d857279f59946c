/*
 * Arena screen with three tabbed lists: schedule entries (t1), challenge requests (t2) and history
 * entries (t3). onCreate builds the tabs from the layout, binds an empty adapter to each list and
 * wires the back and enter buttons. Only then does it start the three loads through CommFactory,
 * passing this dialog. The public setters replace a list's data and resize it on the UI thread, so
 * they may be called from any thread, but they depend on the adapters created in onCreate. Picking
 * a request opens ArenaChallengeDialog, which calls updateSchedule and updateRequests back on this
 * dialog after an answer is sent.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.PvpArenaChallenge;
import de.belrivex.urland.pojo.PvpArenaEntry;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.view.listdata.PvpArenaChallengeAdapter;
import de.belrivex.urland.view.listdata.PvpArenaEntryAdapter;

import java.util.LinkedList;
import java.util.List;

public class ArenaDialog extends CustomDialogClass {

    /**
     * The three adapters are null until onCreate runs; setSchedule, setRequests and setHistory
     * write to t1adapter, t2adapter and t3adapter respectively.
     */
    private PvpArenaEntryAdapter t1adapter;

    private PvpArenaChallengeAdapter t2adapter;

    private PvpArenaEntryAdapter t3adapter;

    private final Activity activity;

    private final Runnable onFinish;

    public static void showDialog(Activity activity, Runnable onFinish) {
        ArenaDialog result = new ArenaDialog(activity, onFinish);
        result.setCancelable(true);
        result.show();
    }

    public ArenaDialog(Activity activity, Runnable onFinish) {
        super(activity, R.layout.dialog_arena);
        this.activity = activity;
        this.onFinish = onFinish;
        useBackground = false;
        fullScreen = true;
    }

    private TabHost itemsTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTabs();

        ListView t1list = findViewById(R.id.t1list);
        t1list.setEmptyView(findViewById(R.id.t1none));
        // Each list starts with an empty adapter, so its empty view (t1none, t2none, t3none) shows
        // until a setter supplies data.
        t1adapter = new PvpArenaEntryAdapter(getContext(), R.layout.arenahistory_row, new LinkedList<>());
        t1list.setAdapter(t1adapter);
        t1list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final PvpArenaEntry item = t1adapter.getItem(position);
            }

        });

        ListView t2list = findViewById(R.id.t2list);
        t2list.setEmptyView(findViewById(R.id.t2none));
        t2adapter = new PvpArenaChallengeAdapter(getContext(), R.layout.arenachallenge_row, new LinkedList<>());
        t2list.setAdapter(t2adapter);
        t2list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped row's position selects the challenge, which is then answered in
                // ArenaChallengeDialog with this dialog as its parent.
                final PvpArenaChallenge challenge = t2adapter.getItem(position);
                showChallenge(challenge);
            }

        });

        ListView t3list = findViewById(R.id.t3list);
        t3list.setEmptyView(findViewById(R.id.t3none));
        t3adapter = new PvpArenaEntryAdapter(getContext(), R.layout.arenahistory_row, new LinkedList<>());
        t3list.setAdapter(t3adapter);


        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button pvpButton = findViewById(R.id.ok_button);
        pvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });

        // The loads start only here, after all three adapters exist, because the setters write
        // into them.
        updateRequests();
        updateSchedule();
        updateHistory();
    }

    private void showChallenge(final PvpArenaChallenge challenge) {
        ArenaChallengeDialog.show(activity, this, challenge);
    }

    public void updateHistory() {
        CommFactory.arenaLoadHistory(this, AndroidLauncher.getInstance().getServerId());
    }

    public void updateSchedule() {
        CommFactory.arenaLoadSchedule(this, AndroidLauncher.getInstance().getServerId());
    }

    public void updateRequests() {
        CommFactory.arenaLoadRequests(this, AndroidLauncher.getInstance().getServerId());
    }

    private void enter() {
        // enter builds a fixed map definition for the arena and opens the start dialog with it. It
        // then closes this dialog right away, without waiting for the start dialog to finish.
        PvpMapDefinition def = new PvpMapDefinition();
        def.mapId = 0;
        def.maxLevel = 100;
        def.textId = R.string.pvpArenaStory;
        def.infoId = R.string.pvpArenaHint;
        def.port = 9011;
        StartPvpDialog.showDialog(c, def, new Runnable() {
            @Override
            public void run() {
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        dismiss();
    }

    protected void initTabs() {
        itemsTab = findViewById(R.id.itemsTabHost);
        // TabHost.setup must be called on a TabHost found with findViewById before any tab is
        // added.
        itemsTab.setup();

        TextView[] originalTextViews = null;

        TabWidget tabWidget = itemsTab.getTabWidget();
        FrameLayout tabContent = itemsTab.getTabContentView();

        // The layout's TabWidget children are captured before being removed; every child must be a
        // TextView or the cast fails.
        originalTextViews = new TextView[tabWidget.getTabCount()];
        for (int index = 0; index < tabWidget.getTabCount(); index++) {
            originalTextViews[index] = (TextView) tabWidget.getChildTabViewAt(index);
        }
        // Removing the original children leaves the widget empty, so the only indicators are the
        // ones addTab creates below.
        tabWidget.removeAllViews();

        // Ensure that all tab content childs are not visible at startup.
        for (int index = 0; index < tabContent.getChildCount(); index++) {
            tabContent.getChildAt(index).setVisibility(View.GONE);
        }

        // Create the tabspec based on the textview childs in the xml file.
        for (int index = 0; index < originalTextViews.length; index++) {
            // The index-th indicator TextView is paired with the index-th content child. The
            // layout must therefore list tabs and contents in the same order and have at least as
            // many content children as tabs.
            final TextView tabWidgetTextView = originalTextViews[index];
            final View tabContentView = tabContent.getChildAt(index);
            // Each tab's tag is taken from its TextView's tag, which must be a String or the cast
            // throws.
            TabHost.TabSpec tabSpec = itemsTab.newTabSpec((String) tabWidgetTextView.getTag());
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    // The factory hands back the existing content view from the layout rather than
                    // creating a new one.
                    return tabContentView;
                }
            });
            // Check if icon is set as background.
            if (tabWidgetTextView.getBackground() == null) {
                tabSpec.setIndicator(tabWidgetTextView.getText());
            } else {
                tabSpec.setIndicator(tabWidgetTextView.getText(), tabWidgetTextView.getBackground());
            }
            itemsTab.addTab(tabSpec);
        }

        // After addTab the widget's children are the newly created indicators, and each one gets
        // the tab_bg drawable.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tab = tabWidget.getChildAt(i);
            tab.setBackgroundResource(R.drawable.tab_bg);
        }

    }

    public void setRequests(final List<PvpArenaChallenge> list) {
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Data is replaced before the height is recomputed, so the height is based on the
                // new items.
                t2adapter.setData(list);
                setListViewHeightBasedOnItems(findViewById(R.id.t2list));
            }
        });
    }

    public void setSchedule(final List<PvpArenaEntry> list) {
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as setRequests, for the schedule list.
                t1adapter.setData(list);
                setListViewHeightBasedOnItems(findViewById(R.id.t1list));
            }
        });
    }

    public void setHistory(final List<PvpArenaEntry> list) {
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as setRequests, for the history list.
                t3adapter.setData(list);
                setListViewHeightBasedOnItems(findViewById(R.id.t3list));
            }
        });
    }

}
