/*
 * A two-page building picker. Page 0 lists housings and page 1 shows one housing's details, costs
 * and requirements with a build button. onCreate inflates both pages, places them in a pager whose
 * swiping is disabled, and fills the list through updateAdapter. Unless the toggle asks for all
 * housings, updateAdapter keeps only those whose level-1 requirements are met. A row click fills
 * the detail page with CostHolder rows, moves to page 1 and shows the build button only when every
 * cost is met, citizen room allows it and the city is not already building. Build sends a request
 * whose callback refreshes the city view and closes the dialog; back steps from page 1 to page 0
 * before closing.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.BuildingAdapter;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectBuilding extends CustomDialogClass {

    private BuildingAdapter adapter;
    private CostAdapter costAdapter;
    private TextView constTime;
    private TextView isbuilding;
    /**
     * Mirrors the toggle button; when true, updateAdapter lists every housing without filtering.
     */
    protected boolean showAll = false;
    /**
     * The full list from the caller; updateAdapter copies from it into the adapter's data and
     * never changes it.
     */
    private final List<Housing> housings;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private CustomViewPager mPager;
    protected Button okButton;
    protected Button backButton;
    private ImageView detailImg;
    private TextView detailName;
    /**
     * Set by a row click and read by the build button, which is only reachable on page 1 after
     * such a click.
     */
    private Housing selectedHousing;
    private TextView detailText;
    private TextView detailShort;
    /**
     * mAScene is the chooser page (index 0) and mBScene the confirmer page (index 1); their tags
     * let the pager look the pages up.
     */
    private View mAScene;
    private View mBScene;
    private ToggleButton toggleButton;
    private ListView sdlistView;
    ListView listView;

    public SelectBuilding(Activity parent, List<Housing> housings) {
        super(parent, R.layout.scenecontainer);
        this.housings = housings;
    }

    /**
     * Returns the shown dialog so the caller can keep a reference to it.
     */
    public static SelectBuilding showDialog(CityViewActivity cityViewActivity, List<Housing> list) {
        SelectBuilding result = new SelectBuilding(cityViewActivity, list);

        result.setCancelable(true);
        result.show();
        return result;
    }

    @Override
    public void onCreate(Bundle discardBg) {
        super.onCreate(discardBg);
        adapter = new BuildingAdapter(getContext(), R.layout.building_row, new ArrayList<Housing>());
        LayoutInflater factory = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        costAdapter = new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());
        mAScene = factory.inflate(R.layout.choosebuilding, mPager);
        mAScene.setTag("chooser");

        mBScene = factory.inflate(R.layout.showdetails, mPager);
        mBScene.setTag("confirmer");

        try {
            Button relocateButton = (Button) mAScene.findViewById(R.id.relocate);
            // The relocate button starts hidden and becomes visible if the player holds a positive
            // amount of any inventory item of type "relocate". Any exception in this block is
            // swallowed and leaves the button as it was.
            List<InventoryItem> li = AndroidLauncher.getInstance().findInventoryType("relocate");

            relocateButton.setVisibility(View.GONE);

            for (InventoryItem ii : li) {
                if (AndroidLauncher.getInstance().getInventoryAmount(ii.getId()) > 0) {
                    relocateButton.setVisibility(View.VISIBLE);
                }
            }

            relocateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    relocateClicked();
                }
            });
        } catch (Exception e) {
        }

        toggleButton = (ToggleButton) mAScene.findViewById(R.id.toggleButton);
        toggleButton.setChecked(showAll);
        // Reads the new checked state first, so updateAdapter filters with the toggle's current
        // value.
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAll = toggleButton.isChecked();
                updateAdapter();
            }
        });
        listView = (ListView) mAScene.findViewById(R.id.racelist);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes the adapter's filtered data, not `housings`, so the clicked row
                // maps to the housing shown there.
                selectedHousing = adapter.getData().get(position);
                selectedHousing.getName();
                detailText = (TextView) mBScene.findViewById(R.id.detailtext);
                detailImg = (ImageView) mBScene.findViewById(R.id.detailimg);
                detailShort = (TextView) mBScene.findViewById(R.id.detailShort);
                detailName = (TextView) mBScene.findViewById(R.id.detailName);
                ArrayList<CostHolder> list = new ArrayList<CostHolder>();

                try {
                    detailText.setText(selectedHousing.getLongDesc());
                    detailName.setText(selectedHousing.getName());
                    // Construction time is the world's minutes for level 1 for the player's race,
                    // formatted for display.
                    constTime.setText(ValueFormatter.formatTime(new Float(AndroidLauncher.getInstance().getWorld()
                            .calculateMinutesForBuild(selectedHousing, 1,
                            AndroidLauncher.getInstance().getPlayerData().getRaceId()).floatValue())));
                    detailShort.setText(selectedHousing.getShortDesc());
                    if (selectedHousing.getImg() != null && !"".equals(selectedHousing.getImg())) {
                        detailImg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance()
                                .getImage(selectedHousing.getImg())));
                    }
                    // Each resource with a positive cost adds a row with icon, label, required
                    // amount (the cost times level 1) and the amount the city holds; zero-cost
                    // resources are left out. The two rune rows use icon 0.
                    if (selectedHousing.getResources().getFlesh() > 0) {
                        list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), selectedHousing
                                .getResources().getFlesh() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getFlesh()));
                    }
                    if (selectedHousing.getResources().getGold() > 0) {
                        list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), selectedHousing
                                .getResources().getGold() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getGold()));
                    }
                    if (selectedHousing.getResources().getOre() > 0) {
                        list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), selectedHousing.getResources()
                                .getOre() * 1, AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
                    }
                    if (selectedHousing.getResources().getPlant() > 0) {
                        list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), selectedHousing
                                .getResources().getPlant() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getPlant()));
                    }
                    if (selectedHousing.getResources().getStone() > 0) {
                        list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), selectedHousing
                                .getResources().getStone() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getStone()));
                    }
                    if (selectedHousing.getResources().getWood() > 0) {
                        list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), selectedHousing
                                .getResources().getWood() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getWood()));
                    }
                    if (selectedHousing.getResources().getWater() > 0) {
                        list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), selectedHousing
                                .getResources().getWater() * 1, AndroidLauncher.getInstance().getCurrentCity()
                                .getResources().getWater()));
                    }
                    if (selectedHousing.getResources().getRune1() > 0) {
                        list.add(new CostHolder(0, c.getString(R.string.rune1), selectedHousing.getResources().getRune1()
                                * 1, AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
                    }
                    if (selectedHousing.getResources().getRune2() > 0) {
                        list.add(new CostHolder(0, c.getString(R.string.rune2), selectedHousing.getResources().getRune2()
                                * 1, AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
                    }

                    // Only level-1 requirements become rows: a housing requirement compares the
                    // required level with the city's highest level of that housing, and a research
                    // requirement compares it with the player's research level. Other requirement
                    // kinds are skipped.
                    for (Requirement r : selectedHousing.getRequirements()) {
                        if (r.getForLevel() == 1) {
                            if (r.getWhat() == Requirement.HOUSING) {
                                list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findHousing(r
                                        .getRequireId()).getName(), r.getRequireLevel(), AndroidLauncher.getInstance()
                                        .getCurrentCity().getMaxHouseLevel(r.getRequireId())));
                            } else if (r.getWhat() == Requirement.RESEARCH) {
                                list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findResearch(r.getRequireId())
                                        .getName(), r.getRequireLevel(), AndroidLauncher.getInstance().getPlayerData()
                                        .getResearchLevel(Integer.valueOf(r.getRequireId()))));
                            }
                        }
                    }
                    // The detail page's drawing caches are dropped and the pager adapter notified
                    // so page 1 redraws with the new rows before the pager switches to it.
                    costAdapter.setData(list);
                    mPager.findViewWithTag("confirmer").destroyDrawingCache();
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.destroyDrawingCache();
                    mPager.setCurrentItem(1);
                } catch (Exception e) {
                    Log.w("Urland", e.getMessage(), e);
                }

                boolean canBuild = true;
                TextView constLabel = (TextView) mBScene.findViewById(R.id.constructionlabel);

                // Except for housings that produce "housing", a full city blocks building: with 50
                // maximum citizens and 50 citizens, the red needMoreHousing text replaces the
                // time. Housing producers pass this check regardless of citizen count.
                if (!"housing".equals(selectedHousing.getProduces()) && AndroidLauncher.getInstance().getCurrentCity().getMaxCitizens() <= AndroidLauncher.getInstance().getCurrentCity().getCitizens()) {
                    constLabel.setText(R.string.needMoreHousing);
                    constLabel.setTextColor(getContext().getResources().getColor(R.color.red));
                    constLabel.setVisibility(View.VISIBLE);
                    constTime.setText("");
                    canBuild = false;
                } else {
                    constLabel.setText(R.string.constructiontime);
                }
                // Any unmet cost or requirement row disables building; the loop variable c shadows
                // the dialog's field c here.
                for (CostHolder c : list) {
                    if (!c.isFulfilled()) {
                        canBuild = false;
                    }
                }
                // Even with everything met, a city that is already building cannot start another,
                // so the button stays invisible.
                canBuild = canBuild ? !AndroidLauncher.getInstance().getCurrentCity().isBuilding() : false;
                okButton.setVisibility(canBuild ? View.VISIBLE : View.INVISIBLE);

                // Resizes the cost list to the rows just set.
                setListViewHeightBasedOnItems(sdlistView);
            }
        });
        listView.setAdapter(adapter);

        sdlistView = (ListView) mBScene.findViewById(R.id.sd_listView);
        sdlistView.setAdapter(costAdapter);

        detailText = (TextView) mBScene.findViewById(R.id.detailtext);
        detailImg = (ImageView) mBScene.findViewById(R.id.detailimg);
        detailShort = (TextView) mBScene.findViewById(R.id.detailShort);
        detailName = (TextView) mBScene.findViewById(R.id.detailName);

        okButton = (Button) mBScene.findViewById(R.id.ok_button);
        constTime = (TextView) mBScene.findViewById(R.id.constructiontime);
        isbuilding = (TextView) mBScene.findViewById(R.id.isBuilding);

        okButton.setText(R.string.build);
        // Initial visibility before any selection, recomputed on each row click; the isBuilding
        // label shows in the button's place while the city builds.
        okButton.setVisibility(!AndroidLauncher.getInstance().getCurrentCity().isBuilding() ? View.VISIBLE : View.INVISIBLE);
        isbuilding.setVisibility(AndroidLauncher.getInstance().getCurrentCity().isBuilding() ? View.VISIBLE : View.INVISIBLE);
        backButton = (Button) mBScene.findViewById(R.id.back_button);

        backButton.setText(R.string.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPager = (CustomViewPager) findViewById(R.id.pager);
        // With paging disabled, pages change only in code: a row click goes forward and the back
        // button or onBackPressed goes backward.
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[]{mAScene, mBScene});
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A palace is refused for outposts and for city layout values 0 and 6; a toast is
                // shown and no request is sent.
                if ("palace".equals(selectedHousing.getProduces()) && (AndroidLauncher.getInstance().getCurrentCity().isOutpost() || AndroidLauncher.getInstance().getCurrentCity().getLayout() == 0 || AndroidLauncher.getInstance()
                        .getCurrentCity().getLayout() == 6)
                        ) {
                    Toast.makeText(getContext(), R.string.palaceRestriction, Toast.LENGTH_LONG).show();
                } else {
                    // The request carries the current city id, server id, the position selected in
                    // the city view and the housing id. The runnable passed with it pings the city
                    // view, records the new-building event and dismisses the dialog.
                    CommFactory.createBuildRequest(AndroidLauncher.getInstance().getCurrentCity().getId(), AndroidLauncher.getInstance().getServerId(),
                            CityViewActivity.getInstance().getSelectedPosition(),
                            selectedHousing.getId(), new Runnable() {
                                @Override
                                public void run() {
                                    CityViewActivity.getInstance().immediatePing();
                                    AndroidLauncher.getInstance().event(CityViewActivity.getInstance().getString(R.string.event_created_new_building),
                                            1);
                                    dismiss();
                                }
                            });

                }
            }
        });
        updateAdapter();
    }

    /**
     * call to the city view to ask to relocate the current building
     */
    private void relocateClicked() {
        ((CityViewActivity) c).relocateBuilding();
        // Closes the picker once the city view has been asked to relocate.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // On the detail page back returns to the list; on the list it closes the dialog the normal
        // way.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refills the adapter's data in place. Without showAll a housing is kept only when every
     * level-1 housing and research requirement is fulfilled; for example, needing housing level 2
     * while the city's highest is 1 hides it. Housings with no level-1 requirements are always
     * kept, and resource costs and the city's building state are not checked here.
     */
    public void updateAdapter() {
        adapter.getData().clear();

        if (showAll) {
            adapter.getData().addAll(housings);
        } else {
            for (Housing selectedHousing : housings) {

                boolean canBuild = true;

                for (Requirement r : selectedHousing.getRequirements()) {
                    if (r.getForLevel() == 1) {
                        if (r.getWhat() == Requirement.HOUSING) {
                            CostHolder h = new CostHolder(0, AndroidLauncher.getInstance().getWorld().findHousing(r.getRequireId())
                                    .getName(), r.getRequireLevel(), AndroidLauncher.getInstance().getCurrentCity()
                                            .getMaxHouseLevel(r.getRequireId()));

                            if (!h.isFulfilled()) {
                                canBuild = false;
                            }
                        } else if (r.getWhat() == Requirement.RESEARCH) {
                            CostHolder h = new CostHolder(0, AndroidLauncher.getInstance().getWorld().findResearch(r.getRequireId())
                                    .getName(), r.getRequireLevel(), AndroidLauncher.getInstance().getPlayerData()
                                            .getResearchLevel(r.getRequireId()));

                            if (!h.isFulfilled()) {
                                canBuild = false;
                            }
                        }
                    }
                }
                if (canBuild) {
                    adapter.getData().add(selectedHousing);
                }
            }
        }
        // Notified once after the refill, so the list redraws with the new contents.
        adapter.notifyDataSetChanged();
    }
}
