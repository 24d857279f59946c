/*
 * Shows a full-screen, two-page dialog for one hero task. The first page shows the task's name,
 * description, image, costs and rewards. The second page lists the current city's available
 * heroes. Swipe paging is disabled, so only the OK button moves forward, and onBackPressed steps
 * back one page before closing the dialog. The cost rows decide whether OK is shown at all.
 * Picking a hero first opens a stamina dialog when no moves are left; otherwise it sends the
 * acceptance through CommFactory, and on success it records a local action, refreshes the build
 * screen's task and hero lists and dismisses.
 */
package de.belrivex.urland.view.dialogs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ActionTask;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.HeroTask;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.ArrayList;
import java.util.Date;

public class TaskDialog extends CustomDialogClass {

    /**
     * Task being shown; its costs, rewards and assigned hero are read while building the pages,
     * and its name is copied into the local action after acceptance.
     */
    private final HeroTask task;
    private final Runnable onAccept;
    private View mAScene, mHScene;
    private HeroListAdapter heroAdapter;
    /**
     * Id of the most recently picked hero; it is set before the stamina check, and the acceptance
     * callback reads this field when it runs.
     */
    private long hero;
    private ListView heroList;
    /**
     * Two-page pager: index 0 is the task page and index 1 is the hero chooser, and onBackPressed
     * relies on this order.
     */
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;

    public TaskDialog(BuildActivity a, HeroTask task, Runnable onAccept) {
        // Uses the dialog_task layout, which must contain the view with id pager that onCreate
        // looks up at the end.
        super(a, R.layout.dialog_task);
        this.task = task;
        this.onAccept = onAccept;
        useBackground = false;
        fullScreen = true;
    }

    /**
     * Creates a cancelable dialog and shows it; onCreate then builds both pages.
     */
    public static void showDialog(final BuildActivity context, HeroTask a, Runnable onAccept) {
        TaskDialog result = new TaskDialog(context, a, onAccept);
        result.setCancelable(true);
        result.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mPager is still null here, so inflate returns each page unattached; the pager adapter
        // hosts them once the pager is set up at the end of onCreate.
        mAScene = inflater.inflate(R.layout.fragment_showtask, mPager);
        mAScene.setTag("chooser");
        mHScene = inflater.inflate(R.layout.fragment_choosehero, mPager);
        mHScene.setTag("hero");

        TextView tv = (TextView) mAScene.findViewById(R.id.detailName);
        tv.setText(task.getName());
        tv = (TextView) mAScene.findViewById(R.id.detailShort);
        tv.setText(task.getDescription());

        ImageView iv = (ImageView) mAScene.findViewById(R.id.detailimg);
        // The image is decoded only for a non-null, non-empty image name; otherwise the layout's
        // own image stays.
        if (task.getImage() != null && !"".equals(task.getImage())) {
            iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(task.getImage())));
        }

        ListView lv = (ListView) mAScene.findViewById(R.id.sd_listView);
        CostAdapter costAdapter = new CostAdapter(getContext(), R.layout.costitem,
                new ArrayList<CostHolder>());

        ArrayList<CostHolder> list = new ArrayList<>();
        // The time row passes the task's minutes as both amounts, so it shows the duration
        // alongside the real costs.
        list.add(new CostHolder(0, c.getString(R.string.time),
                task.getMinutes(),
                task.getMinutes()));
        // An item cost needs both a positive amount and a positive item id; if the item cannot be
        // loaded, the row is skipped and so cannot block the task.
        if (task.getRequiredAmount() > 0 && task.getRequiredItem() > 0) {
            Item it = AndroidLauncher.getInstance().loadItem(task.getRequiredItem());
            if (it != null) {
                list.add(new CostHolder(0,
                        it.getName(),
                        task.getRequiredAmount(),
                        AndroidLauncher.getInstance().getInventoryAmount(it.getId())));
            }
        }
        // Starts true and is cleared below if any cost row is unfulfilled; a resource whose
        // requirement is zero or less gets no row and never blocks.
        boolean canDo = true;
        if (task.getRequiredResources().getWater() > 0) {
            list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water),
                    task.getRequiredResources().getWater(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
        }
        if (task.getRequiredResources().getPlant() > 0) {
            list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants),
                    task.getRequiredResources().getPlant(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
        }
        if (task.getRequiredResources().getStone() > 0) {
            list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone),
                    task.getRequiredResources().getStone(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
        }
        if (task.getRequiredResources().getWood() > 0) {
            list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
                    task.getRequiredResources().getWood(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
        }
        if (task.getRequiredResources().getOre() > 0) {
            list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
                    task.getRequiredResources().getOre(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
        }
        if (task.getRequiredResources().getGold() > 0) {
            list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold),
                    task.getRequiredResources().getGold(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
        }
        if (task.getRequiredResources().getRune1() > 0) {
            list.add(new CostHolder(0, c.getString(R.string.rune1),
                    task.getRequiredResources().getRune1(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
        }
        if (task.getRequiredResources().getRune2() > 0) {
            list.add(new CostHolder(0, c.getString(R.string.rune2),
                    task.getRequiredResources().getRune2(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
        }
        if (task.getRequiredResources().getFlesh() > 0) {
            list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh),
                    task.getRequiredResources().getFlesh(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
        }

        lv.setAdapter(costAdapter);
        costAdapter.setData(list);
        // One unfulfilled row, including the time or item row, is enough to hide the OK button
        // further down.
        for (CostHolder ch : list) {
            if (!ch.isFulfilled()) {
                canDo = false;
            }
        }
        setListViewHeightBasedOnItems(lv);

        // The reward list reuses the cost row type: XP is given its amount twice, and each
        // resource row pairs the reward amount with the city's current stock.
        lv = (ListView) mAScene.findViewById(R.id.reward_listView);
        costAdapter = new CostAdapter(getContext(), R.layout.report_resources,
                new ArrayList<CostHolder>());
        list = new ArrayList<>();

        list.add(new CostHolder(0, c.getString(R.string.xp),
                task.getXp(),
                task.getXp()));

        // Like the required item, the reward item row is dropped silently if the item cannot be
        // loaded.
        if (task.getRewardItem() > 0) {
            Item it = AndroidLauncher.getInstance().loadItem(task.getRewardItem());
            if (it != null) {
                list.add(new CostHolder(0, it.getName(),
                        1L,
                        1L));
            }
        }
        if (task.getRewardResources().getWater() > 0) {
            list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water),
                    task.getRewardResources().getWater(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
        }
        if (task.getRewardResources().getPlant() > 0) {
            list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants),
                    task.getRewardResources().getPlant(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
        }
        if (task.getRewardResources().getStone() > 0) {
            list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone),
                    task.getRewardResources().getStone(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
        }
        if (task.getRewardResources().getWood() > 0) {
            list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
                    task.getRewardResources().getWood(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
        }
        if (task.getRewardResources().getOre() > 0) {
            list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
                    task.getRewardResources().getOre(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
        }
        if (task.getRewardResources().getGold() > 0) {
            list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold),
                    task.getRewardResources().getGold(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
        }
        if (task.getRewardResources().getRune1() > 0) {
            list.add(new CostHolder(0, c.getString(R.string.rune1),
                    task.getRewardResources().getRune1(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
        }
        if (task.getRewardResources().getRune2() > 0) {
            list.add(new CostHolder(0, c.getString(R.string.rune2),
                    task.getRewardResources().getRune2(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
        }
        if (task.getRewardResources().getFlesh() > 0) {
            list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh),
                    task.getRewardResources().getFlesh(),
                    AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
        }

        lv.setAdapter(costAdapter);
        costAdapter.setData(list);
        setListViewHeightBasedOnItems(lv);

        tv = (TextView) mHScene.findViewById(R.id.herochoosetext);
        tv.setText(R.string.chooseHeroForTask);
        heroList = (ListView) mHScene.findViewById(R.id.trooplist);
        // The hero list is filled from the city's available heroes at the moment the dialog is
        // created.
        heroAdapter = new HeroListAdapter(getContext(),
                AndroidLauncher.getInstance().getCurrentCity().getAvailableHeroes());
        heroList.setAdapter(heroAdapter);
        heroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final Hero listItem = heroAdapter.getItem(position);
                selectHero(listItem);
            }
        });
        // With no available heroes, the noAvailableHeroes view is shown in place of the list.
        heroList.setEmptyView(mHScene.findViewById(R.id.noAvailableHeroes));

        Button anbtn = (Button) mAScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first page this reaches the default back handling and closes the dialog.
                onBackPressed();
            }
        });
        anbtn = (Button) mAScene.findViewById(R.id.ok_button);
        // OK stays hidden when any cost is unmet or the task already has a hero (hero id above
        // zero); its listener is still attached but cannot be reached.
        if (!canDo || task.getHero() > 0) {
            anbtn.setVisibility(View.GONE);
        }

        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves to the hero chooser; this button is the only way forward, because paging
                // is disabled.
                mPager.setCurrentItem(1);
            }
        });
        anbtn = (Button) mHScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the hero page this returns to the task page instead of closing.
                onBackPressed();
            }
        });
        // The pager is looked up and filled last, after both pages are fully populated.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[]{mAScene, mHScene});
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // Example: on page 1, back goes to page 0; on page 0, the dialog's default back handling
        // runs.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    public void selectHero(final Hero listItem) {
        hero = listItem.getId();
        // With fewer than one move left, the stamina dialog gets a retry that calls selectHero
        // again with the same hero, so the move check repeats before any request is sent.
        if (AndroidLauncher.getInstance().getMoves() < 1) {
            StaminaDialog.showDialog(c, new Runnable() {
                @Override
                public void run() {
                    selectHero(listItem);
                }
            });
        } else {
            // The request carries the task and the chosen hero id; the code below runs only when
            // acceptTask invokes the given callback.
            CommFactory.acceptTask(c, task, hero,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The callback's work is posted to the UI thread because it changes
                            // city state and views.
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A local work action for the current city, with id -1 and
                                    // both dates set to now, is added to the city's action list
                                    // right away.
                                    ActionTask at = new ActionTask(-1L, AndroidLauncher.getInstance().getCurrentCity().getId(),
                                            new Date(), new Date(), "work", hero, task.getName());
                                    try {
                                        // Any exception while adding the local action is ignored,
                                        // so the ping, reloads and dismiss below still run.
                                        AndroidLauncher.getInstance().getCurrentCity().getActions().add(at);
                                    } catch (Exception e) {
                                    }
                                    // The casts below require the dialog's activity to be a
                                    // BuildActivity, whose task and hero lists are reloaded before
                                    // the dialog is dismissed.
                                    CityViewActivity.getInstance().immediatePing();
                                    ((BuildActivity) c).loadTasks();
                                    ((BuildActivity) c).loadHeroes();
                                    dismiss();
                                }
                            });
                        }
                    });

        }
    }
}
