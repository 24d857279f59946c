/*
 * Message of type "ds" that tells which unit shows which skill at what level, stamped with a time.
 * Objects are built from JSON, taking the time from "s", or built directly, taking the clock at
 * construction. getJsonObject builds the JSON and toJson turns it into a string.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpDisplaySkill extends PvpBaseMessage {

    protected long unitid;
    protected long skillId;
    protected long level;
    /**
     * This stored time is what toJson writes; it is not refreshed at serialization.
     */
    private long serverTime;

    PvpDisplaySkill(JSONObject jo) {
        try {
            this.skillId = jo.getLong("si");
            // "lv" is read as an int and widened into the long field.
            this.level = jo.getInt("lv");
            this.unitid = jo.getLong("ui");
            this.serverTime = jo.getLong("s");
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpDisplaySkill() {

    }

    public PvpDisplaySkill(long unitid, long skillId) {
        this.unitid = unitid;
        this.skillId = skillId;
        this.level = 0;
        this.serverTime = System.currentTimeMillis();
    }

    public PvpDisplaySkill(long unitid, long skillId, long level) {
        this.unitid = unitid;
        this.skillId = skillId;
        // Negative levels are clamped to zero, so a level of -3 becomes 0; zero and positive
        // values pass unchanged.
        this.level = level < 0 ? 0 : level;
        this.serverTime = System.currentTimeMillis();
    }

    JSONObject getJsonObject() {
        JSONObject j = new JSONObject();
        try {
            j.put("t", "ds");
            j.put("ui", this.unitid);
            j.put("si", this.skillId);
            j.put("lv", this.level);
            j.put("s", serverTime);
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If a put fails, the partly filled object is still returned instead of null.
        return j;
    }

    @Override
    public String toJson() {
        return this.getJsonObject().toString();
    }

    public long getSkillId() {
        return skillId;
    }

    public long getLevel() {
        return level;
    }

    public long getUnitid() {
        return unitid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

}
