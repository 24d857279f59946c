/*
 * Shows a full-screen, two-page dialog for teaching one skill type to a hero. The first page shows
 * the skill and the hero's skill slots: the learnt ones, plus empty ones allowed by the hero's
 * level. Clicking a slot runs selectPlace, which fills the second page with the level to be
 * learnt, its resource costs and its requirements, and then moves there. The second page's OK
 * button is shown only when costs, hero level and academy level all allow it; it sends the teach
 * request through CommFactory and dismisses. Swipe paging is disabled, and back steps one page
 * before closing.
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
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.HeroSkill;
import de.belrivex.urland.pojo.LearntSkill;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.LearntSkillAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.ArrayList;
import java.util.LinkedList;

public class TeachHeroDialog extends CustomDialogClass {

    /**
     * Skill type being taught; its id is compared with the hero's learnt skills to detect a repeat
     * and to find the slot to upgrade.
     */
    private final SkillType skill;
    /**
     * The build activity, used for toasts, colors, strings and the teach request.
     */
    private final BuildActivity act;
    protected CostAdapter costAdapter;
    private View mAScene, mHScene;
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ListView costList;
    /**
     * Whether the picked slot's level can be learnt; false until a slot is picked and recomputed
     * on every pick.
     */
    private boolean canDo;
    /**
     * Set in onCreate when the hero already has this skill; from then on, only that skill's own
     * slot may be picked.
     */
    private boolean alreadyLearnt;
    private Hero hero;
    /**
     * Level to be learnt: 1 for a new or replacing skill, or the current level plus one when
     * upgrading.
     */
    private int newLevel;
    private LearntSkillAdapter learntSkillAdapter;
    /**
     * Skill held in the picked slot, or null for an empty slot; its id, or 0 when null, is sent
     * with the teach request.
     */
    private SkillType replaceSkill;

    public static void show(final BuildActivity context, SkillType a, Hero h) {
        TeachHeroDialog result = new TeachHeroDialog(context, a, h);
        result.setCancelable(true);
        result.show();
    }

    public TeachHeroDialog(BuildActivity a, SkillType skill, Hero h) {
        super(a, R.layout.dialog_task);
        this.skill = skill;
        hero = h;
        useBackground = false;
        fullScreen = true;
        act = a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mPager is still null here, so both pages are inflated unattached and handed to the pager
        // adapter at the end.
        mAScene = inflater.inflate(R.layout.fragment_teachskill, mPager);
        mAScene.setTag("chooser");
        mHScene = inflater.inflate(R.layout.fragment_showskill, mPager);
        mHScene.setTag("hero");
        alreadyLearnt = false;

        TextView tv = (TextView) mAScene.findViewById(R.id.detailName);
        tv.setText(skill.getName());
        tv = (TextView) mAScene.findViewById(R.id.detailShort);
        tv.setText(skill.getDescription());

        ImageView iv = (ImageView) mAScene.findViewById(R.id.detailimg);
        if (skill.getImg() != null && !"".equals(skill.getImg())) {
            iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(skill.getImg())));
        }

        ListView lv = (ListView) mAScene.findViewById(R.id.sd_listView);
        this.learntSkillAdapter = new LearntSkillAdapter(getContext(), new LinkedList<>());

        for (HeroSkill s : hero.getSkills()) {
            LearntSkill ls = new LearntSkill();
            ls.level = s.getCurrentLevel();
            // Each learnt skill is stored with the result of applyLevel at its current level, next
            // to that level.
            ls.skill = s.applyLevel(ls.level);
            learntSkillAdapter.getData().add(ls);
            if (ls.skill.getId() == skill.getId()) {
                alreadyLearnt = true;
            }
        }
        // one skill slot per 7 hero levels, empty slots stay selectable
        for (int i = hero.getSkills().size(); i < (hero.getLevel() / 7) + 1; i++) {
            // Each pass adds one empty slot; example: a level 20 hero has 20 / 7 + 1 = 3 slots, so
            // one learnt skill leaves two empty ones, and a hero with at least as many skills as
            // slots gets none.
            LearntSkill ls = new LearntSkill();
            learntSkillAdapter.getData().add(ls);
        }

        lv.setAdapter(learntSkillAdapter);
        setListViewHeightBasedOnItems(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final LearntSkill listItem = learntSkillAdapter.getItem(position);
                selectPlace(listItem);
            }
        });

        costList = (ListView) mHScene.findViewById(R.id.sd_listView);
        costAdapter = new CostAdapter(getContext(), R.layout.costitem,
                new ArrayList<CostHolder>());
        costList.setAdapter(costAdapter);

        // No slot is picked yet, so the OK button below always starts hidden; selectPlace shows it
        // again when allowed.
        canDo = false;

        Button anbtn = (Button) mHScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        anbtn = (Button) mHScene.findViewById(R.id.ok_button);
        if (!canDo) {
            anbtn.setVisibility(View.GONE);
        }

        anbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performLearn();
            }
        });
        // Skills whose effect starts with buff: hide the pvpSkill view on the first page.
        if (skill.getEffect().startsWith("buff:")) {
            mAScene.findViewById(R.id.pvpSkill).setVisibility(View.GONE);
        }

        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[]{mAScene, mHScene});
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    private void performLearn() {
        // Sends the replaced skill's id, or 0 for an empty slot, together with the skill and the
        // level to learn, then dismisses at once without waiting for the result.
        CommFactory.teachSkill(act, hero, replaceSkill != null ? replaceSkill.getId() : 0L,
                skill, newLevel);
        dismiss();
    }

    private void selectPlace(LearntSkill item) {
        // When the hero already knows this skill, any other slot, empty or holding a different
        // skill, is refused with a toast.
        if (alreadyLearnt && (item.skill == null || item.skill.getId() != skill.getId())) {
            CustomToast.showToast(act, act.getString(R.string.cannotLearnTwice));
        } else {
            ArrayList<CostHolder> list = new ArrayList<>();
            newLevel = 1;
            // Outside the repeat case, a slot holding another skill is replaced by the new skill
            // at level 1.
            replaceSkill = item.skill;
            // Picking the slot that holds this same skill upgrades it; example: level 2 of max 5
            // gives newLevel 3, while at level 5 a toast appears and the page does not change.
            if (!(item == null || item.skill == null || item.skill.getId() != skill.getId())) {
                if (item.level >= skill.getMaxLevel()) {
                    CustomToast.showToast(act, act.getString(R.string.maxSkillLevelReached));
                    return;
                }
                newLevel = item.level + 1;
            }
            canDo = true;
            // Costs come from the skill scaled to the new level and are compared with the current
            // city's stock.
            SkillType newSkill = skill.applyLevel(newLevel);
            if (newSkill.getResources().getWater() > 0) {
                list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water),
                        newSkill.getResources().getWater(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
            }
            if (newSkill.getResources().getPlant() > 0) {
                list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants),
                        newSkill.getResources().getPlant(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
            }
            if (newSkill.getResources().getStone() > 0) {
                list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone),
                        newSkill.getResources().getStone(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
            }
            if (newSkill.getResources().getWood() > 0) {
                list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood),
                        newSkill.getResources().getWood(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
            }
            if (newSkill.getResources().getOre() > 0) {
                list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore),
                        newSkill.getResources().getOre(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
            }
            if (newSkill.getResources().getGold() > 0) {
                list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold),
                        newSkill.getResources().getGold(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
            }
            if (newSkill.getResources().getRune1() > 0) {
                list.add(new CostHolder(0, c.getString(R.string.rune1),
                        newSkill.getResources().getRune1(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getRune1()));
            }
            if (newSkill.getResources().getRune2() > 0) {
                list.add(new CostHolder(0, c.getString(R.string.rune2),
                        newSkill.getResources().getRune2(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getRune2()));
            }
            if (newSkill.getResources().getFlesh() > 0) {
                list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh),
                        newSkill.getResources().getFlesh(),
                        AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
            }
            costAdapter.setData(list);
            // Any unmet resource row clears canDo.
            for (CostHolder ch : list) {
                if (!ch.isFulfilled()) {
                    canDo = false;
                }
            }
            setListViewHeightBasedOnItems(costList);

            TextView tv = (TextView) mHScene.findViewById(R.id.detailName);
            tv.setText(newSkill.getName() + " Lv." + Integer.toString(newLevel));
            tv = (TextView) mHScene.findViewById(R.id.coolDown);
            tv.setText(Integer.toString(newSkill.getCoolDownSec()));
            tv = (TextView) mHScene.findViewById(R.id.maxLevel);
            tv.setText(Integer.toString(newSkill.getMaxLevel()));

            tv = (TextView) mHScene.findViewById(R.id.detailShort);
            tv.setText(newSkill.getDescription());

            tv = (TextView) mHScene.findViewById(R.id.minHeroLevel);
            // Minimum hero level is newLevel times 50 / maxLevel in integer division; example: max
            // level 5 gives steps 10, so level 3 needs hero level 30, and max level 7 gives steps
            // 7. Max level must be positive here; above 50 the requirement is 0.
            int steps = 50 / newSkill.getMaxLevel();
            tv.setText(Integer.toString(newLevel * steps));
            // The number turns red when the hero is below it, and the next step also clears canDo.
            if (hero.getLevel() >= newLevel * steps) {
                tv.setTextColor(act.getResources().getColor(R.color.black));
            } else {
                tv.setTextColor(act.getResources().getColor(R.color.red));
            }
            canDo = canDo && hero.getLevel() >= newLevel * steps;

            ImageView iv = (ImageView) mHScene.findViewById(R.id.detailimg);
            if (skill.getImg() != null && !"".equals(skill.getImg())) {
                iv.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(skill.getImg())));
            }
            // Moves to the detail page; the button state is settled right after, on every pick.
            mPager.setCurrentItem(1);

            Button anbtn = (Button) mHScene.findViewById(R.id.ok_button);
            // The new level may also not exceed the value getMaxHouseLevel returns for academy;
            // example: learning level 3 needs a value of at least 3.
            if (canDo) {
                //Check Academy Level
                canDo = newLevel <= AndroidLauncher.getInstance().getCurrentCity().getMaxHouseLevel("academy");
            }

            // Visibility is set both ways because the same button is reused when another slot is
            // picked later.
            if (!canDo) {
                anbtn.setVisibility(View.GONE);
            } else {
                anbtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the detail page returns to the slot list; from the slot list, it closes the
        // dialog.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }
}
