/*
 * A SkillType together with the level a hero has reached in it. The copy constructor fills a new
 * HeroSkill from an existing SkillType's fields, and the level starts at 0.
 */
package de.belrivex.urland.pojo;

public class HeroSkill extends SkillType{
    public HeroSkill() {

    }

    /**
     * Copies each listed field from origSkill through its setter. Any other SkillType state stays
     * at its default.
     */
    public HeroSkill(SkillType origSkill) {
        setUpgradeEffect(origSkill.upgradeEffect);
        setSkillFor(origSkill.skillFor);
        setEffectRange(origSkill.effectRange);
        setEffectPercent(origSkill.effectPercent);
        setEffectDuration(origSkill.effectDuration);
        setCoolDownSec(origSkill.coolDownSec);
        setMaxLevel(origSkill.maxLevel);
        setName(origSkill.name);
        setId(origSkill.id);
        setImg(origSkill.img);
        setDescription(origSkill.description);
        setEffect(origSkill.effect);
        // Creates a new ResourceCost and passes origSkill's cost into its add, instead of
        // assigning origSkill's ResourceCost object to this skill.
        setResources(new ResourceCost());
        getResources().add(origSkill.getResources());
    }

    protected int currentLevel;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
