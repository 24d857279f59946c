package de.belrivex.urland.pojo;

/**
 * Skill and the level learned, as public fields.
 */
public class LearntSkill {
    public int level;
    public SkillType skill;
}
