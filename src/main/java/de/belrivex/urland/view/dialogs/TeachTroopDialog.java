/*
 * Lets the player teach one skill type to a troop on two pager pages: a chooser listing the
 * troop's skill slots and a page showing what the resulting level costs. onCreate builds both
 * pages and asks CommFactory to load the troop's skills; its callback refreshes the slot list on
 * the UI thread through updateSkills. Picking a slot runs selectPlace, which works out the new
 * level and the slot to replace, fills the cost list from the current city, decides whether the OK
 * button shows and moves to the second page. performLearn then sends the request using the state
 * selectPlace left in newLevel and replaceSkill.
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
import de.belrivex.urland.pojo.LearntSkill;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.LearntSkillAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A dialog for teaching a skill to a troop, choosing the skill slot first and then showing the costs.
 */
public class TeachTroopDialog extends CustomDialogClass {

    /**
     * The skill type being taught, at its base level; selectPlace derives the level-specific
     * version with applyLevel.
     */
    private final SkillType skill;
    /**
     * The troop's learnt skills as read by updateSkills; it is public and only read in this class,
     * and while it is null the chooser shows only empty slots.
     */
    public List<LearntSkill> skills;
    /**
     * Set once updateSkills finds the taught skill among the troop's skills and reset only in
     * onCreate; selectPlace then accepts only the slot that already holds this skill.
     */
    private boolean alreadyLearnt;
    private TroopListAdapter heroAdapter;
    private ListView heroList;
    private LearntSkillAdapter learntSkillAdapter;
    private Troop troop;
    private final BuildActivity act;

    /**
     * Pager holding the chooser page at index 0 and the cost page at index 1; swiping is turned
     * off, so pages change only through selectPlace and onBackPressed.
     */
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private View mAScene;
    private View mHScene;

    /**
     * Creates the dialog and shows it as cancelable; the troop is handed on to the skill load and
     * to the teach request.
     */
    public static void show(BuildActivity activity, SkillType skill, Troop t) {
        TeachTroopDialog result = new TeachTroopDialog(activity, skill, t);
        result.setCancelable(true);
        result.show();
    }

    public TeachTroopDialog(BuildActivity activity, SkillType skill, Troop t) {
        super(activity, R.layout.dialog_task);
        this.skill = skill;
        this.troop = t;
        this.useBackground = false;
        this.fullScreen = true;
        this.act=activity;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        // Both pages are inflated while mPager is still null, so each inflate call returns the
        // layout root without attaching it anywhere; the pager adapter receives these views at the
        // end of onCreate.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAScene = inflater.inflate(R.layout.fragment_teachskill, mPager);
        mAScene.setTag("chooser");

        mHScene = inflater.inflate(R.layout.fragment_showskill, mPager);
        mHScene.setTag("hero");

        alreadyLearnt = false;
        TextView nameView = (TextView) mAScene.findViewById(R.id.detailName);
        nameView.setText(skill.getName());
        TextView shortView = (TextView) mAScene.findViewById(R.id.detailShort);
        shortView.setText(skill.getDescription());
        ImageView imageView = (ImageView) mAScene.findViewById(R.id.detailimg);
        // The image is decoded only for a non-null, non-empty image name; otherwise the layout's
        // own image stays.
        if (skill.getImg() != null && !"".equals(skill.getImg())) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(skill.getImg())));
        }
        ListView skillList = (ListView) mAScene.findViewById(R.id.sd_listView);
        // Starts empty so the ListView has an adapter before the asynchronous load has delivered
        // any skills.
        learntSkillAdapter = new LearntSkillAdapter(getContext(), new LinkedList<LearntSkill>());
        CommFactory.loadSkillsForTroop(this, act, this.troop, new Runnable() {
            @Override
            public void run() {
                // updateSkills changes adapter data and view heights, which Android allows only on
                // the UI thread, so the callback posts it through runOnUiThread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSkills();
                    }
                });
            }
        });

        skillList.setAdapter(learntSkillAdapter);
        // Measured while the adapter may still be empty; updateSkills measures again after the load.
        setListViewHeightBasedOnItems(skillList);
        // A click hands the slot's entry to selectPlace; padding entries from updateSkills have a
        // null skill and stand for an empty slot.
        skillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPlace(learntSkillAdapter.getItem(position));
            }
        });

        // Cost list on the second page, refilled by selectPlace each time a slot is picked.
        costList = (ListView) mHScene.findViewById(R.id.sd_listView);
        costAdapter = new CostAdapter(getContext(), R.layout.costitem, new ArrayList<CostHolder>());
        costList.setAdapter(costAdapter);

        // No slot has been picked yet, so the OK button starts hidden; selectPlace sets its
        // visibility on every pick.
        canDo = false;

        Button noButton = (Button) mHScene.findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button okButton = (Button) mHScene.findViewById(R.id.ok_button);
        if (!canDo) okButton.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLearn();
            }
        });
        // Skill types whose effect string starts with "buff:" hide the pvpSkill view on the
        // chooser page.
        if (skill.getEffect().startsWith("buff:")) {
            mAScene.findViewById(R.id.pvpSkill).setVisibility(View.GONE);
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        // Page order matters: index 0 is the chooser and index 1 the cost page, the indexes
        // selectPlace and onBackPressed rely on.
        mPagerAdapter.setViews(new View[]{mAScene, mHScene});
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    /**
     * Rebuilds the slot list from skills, copying each entry into a new LearntSkill whose skill is
     * applyLevel at its stored level, so the list shows the level-adjusted values.
     */
    private void updateSkills() {
        learntSkillAdapter.getData().clear();
        if(skills!=null) {
            for (LearntSkill learntSkill : skills) {
                LearntSkill entry = new LearntSkill();
                entry.level = learntSkill.level;
                entry.skill = learntSkill.skill.applyLevel(entry.level);
                learntSkillAdapter.getData().add(entry);
                // Marks the taught skill as already learnt when any slot holds the same id.
                if(entry.skill.getId()==this.skill.getId()){
                    alreadyLearnt=true;
                }
            }
        }
        // Pads the list to at least two entries with empty LearntSkill objects: one learnt skill
        // gets one empty slot added, two or more get none.
        for (int i=learntSkillAdapter.getData().size();i<2;i++){
            LearntSkill entry = new LearntSkill();
            learntSkillAdapter.getData().add(entry);
        }
        learntSkillAdapter.notifyDataSetChanged();
        // Measured again now that the rows exist, since the first measure in onCreate may have
        // seen an empty list.
        setListViewHeightBasedOnItems((ListView) mAScene.findViewById(R.id.sd_listView));
    }

    /**
     * Sends the id of the skill in the chosen slot, or 0 for an empty slot, together with
     * newLevel, then closes the dialog without waiting for a result.
     */
    private void performLearn() {
        CommFactory.teachSkill(act, troop, replaceSkill != null ? replaceSkill.getId() : 0, skill, newLevel);
        this.dismiss();
    }

    /**
     * Decides whether the OK button shows: true only when every listed cost is covered and
     * newLevel does not exceed the city's highest academy level.
     */
    private boolean canDo;
    protected CostAdapter costAdapter;
    private ListView costList;
    /**
     * Level to teach: 1 for an empty slot or one holding another skill, the stored level plus one
     * when the slot already holds this skill.
     */
    private int newLevel;
    /**
     * Skill held by the chosen slot, null for an empty slot; performLearn turns it into its id or
     * 0.
     */
    private SkillType replaceSkill;

    /**
     * If the taught skill is already learnt, any other slot gives a toast. Picking the slot that
     * holds it raises it one level, e.g. level 2 of max 5 gives newLevel 3, while level 5 of max 5
     * shows a toast and stays on the chooser. Any other slot teaches level 1 and replaces what it
     * holds.
     */
    private void selectPlace(LearntSkill item) {
        if(alreadyLearnt&&(item.skill==null||item.skill.getId()!=skill.getId())){
            CustomToast.showToast(act, act.getString(R.string.cannotLearnTwice));
        } else {

            ArrayList<CostHolder> list = new ArrayList<>();
            newLevel=1;
            replaceSkill=item.skill;
            if(item!=null&&item.skill!=null&&item.skill.getId()==skill.getId()){
                if(item.level>=skill.getMaxLevel()){
                    CustomToast.showToast(act, act.getString(R.string.maxSkillLevelReached));
                    return;
                }
                newLevel=item.level+1;
            }
            canDo = true;
            // Costs come from the skill at the new level, and each resource is listed only when
            // its amount is above zero, paired with the current city's stock of it.
            SkillType newSkill = skill.applyLevel(newLevel);
            if (newSkill.getResources().getWater() > 0) {
                list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), newSkill.getResources().getWater(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
            }
            if (newSkill.getResources().getPlant() > 0) {
                list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), newSkill.getResources().getPlant(), AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
            }
            if (newSkill.getResources().getStone() > 0) {
                list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), newSkill.getResources().getStone(), AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
            }
            if (newSkill.getResources().getWood() > 0) {
                list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), newSkill.getResources().getWood(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
            }
            if (newSkill.getResources().getOre() > 0) {
                list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), newSkill.getResources().getOre(), AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
            }
            if (newSkill.getResources().getGold() > 0) {
                list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), newSkill.getResources().getGold(), AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
            }
            if (newSkill.getResources().getRune1() > 0) {
                // Rune rows are given 0 instead of a drawable for their icon.
                list.add(new CostHolder(0, c.getString(R.string.rune1), newSkill.getResources().getRune1(), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
            }
            if (newSkill.getResources().getRune2() > 0) {
                list.add(new CostHolder(0, c.getString(R.string.rune2), newSkill.getResources().getRune2(), AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
            }
            if (newSkill.getResources().getFlesh() > 0) {
                list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), newSkill.getResources().getFlesh(), AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
            }
            costAdapter.setData(list);
            // Any unfulfilled cost turns canDo off; an empty cost list leaves it on.
            for (CostHolder holder : list) {
                if (!holder.isFulfilled()) {
                    canDo = false;
                }
            }
            setListViewHeightBasedOnItems(costList);

            TextView nameView = (TextView) mHScene.findViewById(R.id.detailName);
            nameView.setText(newSkill.getName()+" Lv."+Integer.toString(newLevel));
            TextView coolDownView = (TextView) mHScene.findViewById(R.id.coolDown);
            coolDownView.setText(Integer.toString(newSkill.getCoolDownSec()));
            TextView maxLevelView = (TextView) mHScene.findViewById(R.id.maxLevel);
            maxLevelView.setText(Integer.toString(newSkill.getMaxLevel()));
            TextView shortView = (TextView) mHScene.findViewById(R.id.detailShort);
            shortView.setText(newSkill.getDescription());
            ImageView imageView = (ImageView) mHScene.findViewById(R.id.detailimg);
            // The image comes from the base skill, not from the level-adjusted one.
            if (skill.getImg() != null && !"".equals(skill.getImg())) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(skill.getImg())));
            }
            mPager.setCurrentItem(1);

            Button okButton = (Button) mHScene.findViewById(R.id.ok_button);
            if(canDo){
                // Resources alone are not enough: e.g. newLevel 3 with an academy of maximum level
                // 2 keeps the OK button hidden.
                canDo = newLevel<=AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel("academy");
            }
            // Visibility is set both ways because the same page is reused for every slot picked.
            if (!canDo) okButton.setVisibility(View.GONE);
            else okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // On the cost page back returns to the chooser, and on the chooser it closes the dialog;
        // the cost page's no button uses the same path.
        if(mPager.getCurrentItem() > 0){
            mPager.setCurrentItem(mPager.getCurrentItem()-1);
        } else {
            super.onBackPressed();
        }
    }
}
