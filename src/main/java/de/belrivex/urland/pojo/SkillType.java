/*
 * Describes a skill with its base numbers, and applyLevel derives a separate SkillType for a given
 * level from them. The levelled copy scales the resource cost by the level and adds per-level
 * increments parsed from upgradeEffect to cooldown, range, percent and duration. It then fills the
 * placeholders in the description with the final values. Plain getters and setters hold the base
 * data.
 */
package de.belrivex.urland.pojo;

public class SkillType extends AbstractDetailable  {
	protected long id;

	protected String effect;
	protected int effectPercent;
	protected int effectRange;
	protected int coolDownSec;
	protected int maxLevel;
	protected int skillFor;
	protected String upgradeEffect;
	protected int effectDuration;
	private ResourceCost resources;

	public int getEffectDuration() {
		return effectDuration;
	}
	
	public void setEffectDuration(int effectDuration) {
		this.effectDuration = effectDuration;
	}
	
	public int getCoolDownSec() {
		return coolDownSec;
	}

	public void setCoolDownSec(int coolDownSec) {
		this.coolDownSec = coolDownSec;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public int getEffectPercent() {
		return effectPercent;
	}

	public void setEffectPercent(int effectPercent) {
		this.effectPercent = effectPercent;
	}

	public int getEffectRange() {
		return effectRange;
	}

	public void setEffectRange(int effectRange) {
		this.effectRange = effectRange;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public ResourceCost getResources() {
		return resources;
	}

	public void setResources(ResourceCost resources) {
		this.resources = resources;
	}

	public int getSkillFor() {
		return skillFor;
	}

	public void setSkillFor(int skillFor) {
		this.skillFor = skillFor;
	}

	public String getUpgradeEffect() {
		return upgradeEffect;
	}

	public void setUpgradeEffect(String upgradeEffect) {
		this.upgradeEffect = upgradeEffect;
	}
	
	/**
	 * Levels below 1 are treated as 1. Resources are cloned and multiplied by the level. Each
	 * upgradeEffect entry of the form key:amount adds amount times (level - 1), so level 1 keeps
	 * the base values. Example: level 3 with upgradeEffect "cd:-2,ep:5" lowers the cooldown by 4,
	 * raises the percent by 10 and triples the cost.
	 */
	public SkillType applyLevel(int level) {
		if(level < 1) {
			level = 1;
		}
		SkillType result = new SkillType();
		result.id = this.id;
		result.setDescription(this.description);
		result.setImg(img);
		result.setName(name);
		result.setResources(this.resources.clone());
		result.setMaxLevel(maxLevel);
		result.setCoolDownSec(coolDownSec);
		result.setEffect(effect);
		result.setEffectPercent(effectPercent);
		result.setEffectRange(effectRange);
		result.setSkillFor(skillFor);
		result.setUpgradeEffect(upgradeEffect);
		result.setEffectDuration(effectDuration);
		result.setResources(result.getResources().mult(level));
		
		level --;
		// Keys other than cd, ef, ep and ed are ignored. Each entry needs an integer after the
		// colon, or parsing throws.
		String[] ups = this.getUpgradeEffect().split(",");
		for(String up : ups) {
			String[] what = up.split(":");
			if(what[0].equals("cd")) {
				result.coolDownSec += Integer.parseInt(what[1]) * level;
			} else if(what[0].equals("ef")) {
				result.effectRange += Integer.parseInt(what[1]) * level;
			} else if(what[0].equals("ep")) {
				result.effectPercent += Integer.parseInt(what[1]) * level;
			} else if(what[0].equals("ed")) {
				result.effectDuration += Integer.parseInt(what[1]) * level;
			}
		}
		
		// Placeholders are filled after the increments, so the text shows the levelled values
		// rather than the base ones.
		result.description = result.description.replace("$PERCENT", Integer.toString(result.getEffectPercent())).replace("$DURATION", Integer.toString(result.getEffectDuration()))
				.replace("$RANGE", Integer.toString(result.getEffectRange()));
		
		return result;
	}
	

}
