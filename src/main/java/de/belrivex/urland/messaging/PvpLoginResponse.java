/*
 * Message of type "lr" that returns a server time and a list of skill entries, each with an id, a
 * level and an "sf" value. Parsing builds one PvpSkillEntry per element of "u". Serializing adds
 * each entry's JSON object and stamps the current time.
 */
package de.belrivex.urland.messaging;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PvpLoginResponse extends PvpBaseMessage {

    /**
     * Returned live by getSkills, so the list can be filled before toJson is called.
     */
    protected List<PvpSkillEntry> skills = new LinkedList<PvpSkillEntry>();
    long serverTime;

    public PvpLoginResponse() {
    }

    PvpLoginResponse(JSONObject j) {
        try {
            this.skills.clear();
            // A failure at "s" leaves serverTime at 0 and no skills. A bad element stops the loop
            // but keeps the entries read before it.
            this.serverTime = j.getLong("s");
            JSONArray arr = j.getJSONArray("u");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                this.skills.add(new PvpSkillEntry(jo));
            }
        } catch (JSONException ex) {
            Logger.getLogger(PvpInitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public List<PvpSkillEntry> getSkills() {
        return this.skills;
    }

    @Override
    public String toJson() {
        String s;
        try {
            JSONObject j = new JSONObject();
            j.put("t", "lr");
            // The timestamp written is the clock at serialization, not the serverTime field.
            j.put("s", System.currentTimeMillis());
            JSONArray arr = new JSONArray();

            for (PvpSkillEntry u : this.skills) {
                // Each array element carries its own "t":"se" besides "id", "lv" and "sf".
                arr.put(u.getJsonObject());
            }

            j.put("u", arr);
            s = j.toString();
        } catch (JSONException ex) {
            Logger.getLogger(PvpLoginMessage.class.getName()).log(Level.SEVERE, null, ex);
            s = "";
        }
        return s;
    }

}
