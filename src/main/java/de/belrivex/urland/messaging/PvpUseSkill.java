/*
 * Encodes a request to use a skill: troop id, skill id, level and an optional target id, tagged
 * "us" when written. The JSON constructor reads the keys "ti", "si", "lv" and "tg", and
 * getJsonObject writes the same keys, which toJson turns into text. JSONException is logged at
 * SEVERE and not thrown.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpUseSkill extends PvpBaseMessage {

    PvpUseSkill(JSONObject jo) {
        // A missing or mistyped "ti", "si" or "lv" stops parsing at that key, leaving it and the
        // later fields at 0.
        try {
            troopId = jo.getLong("ti");
            skillId = jo.getLong("si");
            level = jo.getInt("lv");
            // A missing "tg" key leaves the target at 0.
            targetId = jo.optLong("tg", 0);
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpUseSkill() {
    }

    /**
     * The target id stays 0 unless setTargetId is called before toJson.
     */
    public PvpUseSkill(long id, long skillId, int skillLevel) {
        this.troopId = id;
        this.skillId = skillId;
        this.level = skillLevel;
        
    }
    protected long troopId;
    protected long skillId;
    protected int level;
    protected long targetId;

    JSONObject getJsonObject() {
        JSONObject j = new JSONObject();
        try {
            j.put("t", "us");
            j.put("ti", troopId);
            j.put("si", skillId);
            j.put("lv", level);
            // "tg" is always written, as 0 when no target was set.
            j.put("tg", targetId);
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        return j;
    }

    @Override
    public String toJson() {
        return getJsonObject().toString();
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getTroopId() {
        return troopId;
    }

    public void setTroopId(long troopId) {
        this.troopId = troopId;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
