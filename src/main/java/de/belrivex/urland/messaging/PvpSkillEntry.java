/*
 * One skill with an id, a level and an "sf" value, used as an element of the login response's "u"
 * array. It extends the base message and can be written on its own with type "se", but
 * MessageFactory.parse has no "se" branch, so such text parses to null.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpSkillEntry extends PvpBaseMessage {

    protected long id;
    protected int lvl;
    protected long skillFor;

    public PvpSkillEntry() {

    }

    /**
     * Takes the values as given, with no range checks.
     */
    public PvpSkillEntry(long id, int lvl, long skillFor) {
        this.id = id;
        this.lvl = lvl;
        this.skillFor = skillFor;
    }

    /**
     * Keys are read in the order id, lv, sf. A missing key is logged and leaves that field and the
     * ones after it at 0.
     */
    PvpSkillEntry(JSONObject jo) {
        try {
            this.id = jo.getLong("id");
            this.lvl = jo.getInt("lv");
            this.skillFor = jo.getLong("sf");
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public long getSkillFor() {
        return skillFor;
    }

    public void setSkillFor(long skillFor) {
        this.skillFor = skillFor;
    }

    JSONObject getJsonObject() {
        // The object is returned even if a put fails, so the caller always gets an object,
        // possibly only partly filled.
        JSONObject j = new JSONObject();
        try {
            j.put("t", "se");
            j.put("id", this.id);
            j.put("lv", this.lvl);
            j.put("sf", this.skillFor);
        } catch (JSONException ex) {
            Logger.getLogger(PvpSkillEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        return j;
    }

    @Override
    public String toJson() {

        return this.getJsonObject().toString();
    }
}
