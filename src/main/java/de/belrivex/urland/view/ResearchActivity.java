/*
 * Shows the details of one research item and lets the player start it in the current city. The
 * research id comes from the launching intent, or from the saved instance state after recreation,
 * and is looked up in the world data held by AndroidLauncher. The screen fills in name,
 * descriptions, image, the time for the next level and a cost list. The OK button works only when
 * the city is not already researching and every cost is fulfilled. Confirming sends a research
 * request whose callback refreshes the city view, records an event, sets result 1 and finishes.
 */
package de.belrivex.urland.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;

import java.util.ArrayList;
import java.util.List;

public class ResearchActivity extends CoreActivity {

    private Button okButton;

    private ListView sdlistView;
    private CostAdapter costAdapter;

    private TextView detailShort;
    private TextView detailText;
    private ImageView detailImg;

    private TextView detailName;

    private TextView constTime;

    protected Research research;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_research);

        // Labels
        updateTexts();
        ((TextView) findViewById(android.support.design.R.id.title)).setText(R.string.research);

        Boolean justCreated = false;
        // If neither extras nor saved state supply an id, the lookup runs with 0, because
        // Bundle.getLong also returns 0 for a missing key.
        Long id = 0L;

        //Retrieve data either form the activity call or the instance state
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                id = extras.getLong("researchid");
            }
        } else {
            // Reads back the value written by onSaveInstanceState under the same key.
            id = (Long) savedInstanceState.getSerializable("researchid");
        }

        research = AndroidLauncher.getInstance().getWorld()
                .findResearch(id.intValue());

        detailText = (TextView) findViewById(R.id.detailtext);
        detailImg = (ImageView) findViewById(R.id.detailimg);
        detailShort = (TextView) findViewById(R.id.detailShort);
        detailName = (TextView) findViewById(R.id.detailName);
        okButton = (Button) findViewById(R.id.ok_button);
        constTime = (TextView) findViewById(R.id.constructiontime);

        detailText.setText(research.getLongDesc());
        detailName.setText(research.getName());
        // The time is computed for the level after the player's current one. For example, current
        // level 2 gives the minutes for level 3, adjusted by race and the current city's houses,
        // then formatted.
        constTime.setText(ValueFormatter.formatTime(new Float(AndroidLauncher.getInstance()
                .getWorld().calculateMinutesForResearch(research,
                        AndroidLauncher.getInstance().getPlayerData().getResearchLevel(Integer.valueOf(id.intValue())) + 1,
                        AndroidLauncher.getInstance().getPlayerData().getRaceId(),
                        AndroidLauncher.getInstance().getCurrentCity().getHouses()))));

        detailShort.setText(research.getShortDesc());

        // The image is decoded only for a non-null, non-empty image name; otherwise the view keeps
        // its layout default.
        if (research.getImg() != null && !""
                .equals(research.getImg())) {

            detailImg.setImageBitmap(BitmapFactory
                    .decodeStream(AndroidLauncher.getInstance().getImage(
                            research.getImg())));
        }

        // allRight gathers two conditions: no research already running in the city, and, checked
        // further down, every cost holder fulfilled.
        boolean allRight = true;

        if (AndroidLauncher.getInstance().getCurrentCity().isResearching()) {
            allRight = false;
        }

        // The isBuilding indicator is shown only for the running-research case, before the cost
        // check can also clear allRight.
        if (!allRight) {
            findViewById(R.id.isBuilding).setVisibility(
                    View.VISIBLE);

        }

        costAdapter = new CostAdapter(this,
                R.layout.costitem, new ArrayList<CostHolder>());
        List<CostHolder> woodstill = new ArrayList<CostHolder>();
        // The cost holders are requested with the player's current research level, unlike the time
        // above, which uses level plus one.
        List<CostHolder> holders = AndroidLauncher.getInstance().getResearchCostHolders(research,
                AndroidLauncher.getInstance().getPlayerData().getResearchLevel(id.intValue()));
        costAdapter.setData(holders);
        costAdapter.notifyDataSetChanged();
        sdlistView = (ListView) findViewById(R.id.sd_listView);
        sdlistView.setAdapter(costAdapter);
        setListViewHeightBasedOnItems(sdlistView);

        // Only if we have all requirements...
        for (CostHolder holder : holders) {
            if (!holder.isFulfilled()) {
                allRight = false;
            }
        }

        if (!allRight) {
            // When disabled, no click listener is attached at all.
            okButton.setEnabled(false);
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The request sends the current city id, the server id and this research's id;
                    // the Runnable holds the follow-up steps.
                    CommFactory.createResearchRequest(AndroidLauncher.getInstance().getCurrentCity().getId(), AndroidLauncher.getInstance().getServerId(),
                            getResearchId(), new Runnable() {

                                @Override
                                public void run() {
                                    // Refreshes the city view through its static instance, then
                                    // records the event with a count of 1 before setting the
                                    // result and finishing.
                                    CityViewActivity.getInstance().immediatePing();
                                    AndroidLauncher.getInstance().event(getString(R.string.event_researched_something), 1);

                                    // .. set result..
                                    setResult(1);

                                    // ... and finish.
                                    finish();
                                }
                            });
                }
            });
        }

        Button back = (Button) findViewById(R.id.back_button);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the id from the research looked up in onCreate, so it is valid only after onCreate has
     * run.
     */
    public long getResearchId() {
        return research.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_research, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed with no action, as in the other activities' menus.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the research id so that onCreate can restore the same research when the activity
        // is recreated.
        outState.putSerializable("researchid", research.getId());
    }
}
