/*
 * Carries one unit's state as a JSON message. The package-private constructor reads it from a
 * JSONObject, getJsonObject writes the same abbreviated keys back plus a "t" tag of "um", and
 * toJson turns that object into text. Both directions catch JSONException and only log it at
 * SEVERE, so a bad message yields a partly filled object rather than an exception. The key names
 * in the constructor and in getJsonObject must stay in step, or a round trip loses fields.
 */
package de.belrivex.urland.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PvpUnitMessage extends PvpBaseMessage {

    PvpUnitMessage(JSONObject jo) {
        // Keys read with get... are required: the first missing or mistyped one throws, the
        // remaining assignments are skipped, and those fields keep their defaults. Keys read with
        // opt... fall back to a default instead.
        try {
            x = (float) jo.getDouble("x");
            y = (float) jo.getDouble("y");
            // optString with no default returns the empty string for a missing key, so it
            // overwrites the "idle" default declared on the field.
            action = jo.optString("ac");
            actionStart = jo.getLong("as");
            actionEnd = jo.getLong("ae");
            dx = (float) jo.getDouble("dx");
            dy = (float) jo.getDouble("dy");
            player = jo.getLong("p");
            alliance = jo.getLong("a");
            allianceName = jo.optString("an", "");
            playerName = jo.optString("pn", "");
            troopName = jo.optString("tn", "");
            heroName = jo.optString("hn", "");
            portrait = jo.optInt("po", 0);
            id = jo.getLong("id");
            health = jo.getInt("h");
            target = jo.getLong("tg");
            maxHealth = jo.getInt("mh");
            troopType = jo.getInt("tt");
            // optLong with no default gives 0 when "sv" is absent.
            server = jo.optLong("sv");
        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public PvpUnitMessage() {
        super();
    }
    public float x;
    public float y;

    JSONObject getJsonObject() {
        JSONObject j = new JSONObject();
        try {
            // The "t" entry is written for the receiver but is never read back by the constructor.
            j.put("t", "um");
            j.put("x", x);
            j.put("y", y);
            j.put("ac", action);
            j.put("as", actionStart);
            j.put("ae", actionEnd);
            j.put("dx", dx);
            j.put("dy", dy);
            j.put("p", player);
            j.put("a", alliance);
            j.put("an", allianceName);
            j.put("pn", playerName);
            j.put("tn", troopName);
            j.put("id", id);
            j.put("tg", target);
            j.put("h", health);
            j.put("mh", maxHealth);
            j.put("tt", troopType);
            j.put("sv", server);
            j.put("hn", heroName);
            j.put("po", portrait);

        } catch (JSONException ex) {
            Logger.getLogger(PvpUnitMessage.class.getName()).log(Level.SEVERE, null, ex);
        }

        return j;
    }

    /**
     * Keeps "idle" only for objects built with the no-argument constructor, since the JSON
     * constructor always assigns it.
     */
    public String action = "idle";
    public long actionStart;
    public long actionEnd;
    public float dx;
    public float dy;

    public long player;
    public long alliance;
    public String allianceName;
    public String playerName;
    public String troopName;
    public String heroName;
    public int portrait;
    public Long id;
    public int health;
    public long target;
    public int maxHealth;
    public int troopType;

    /**
     * Builds a fresh JSONObject on each call, so field changes made after one call show up in the
     * next.
     */
    @Override
    public String toJson() {
        return getJsonObject().toString();
    }

}
